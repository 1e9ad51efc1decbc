/*
 * Runs the member save checks of DimensionMemberSaveValidator, and replaces the number and name
 * duplicate checks for models that isEB reports as not EB. Those replacements use ORM queries
 * against entityKey, and their error names the view that holds the clash. For EB models both
 * overrides hand off to the base class. On the first duplicate, each override adds an error to
 * dataEntities and returns false, which makes the base validate stop.
 */
package kd.epm.eb.cube.dimension.savevalidator;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.StringUtils;

public class ChangeTypeMemberSaveValidator extends DimensionMemberSaveValidator {
	
	
	
    

    

    public void validate() {
        super.validate();
        }


	@Override
	protected boolean checkNumberOnly(List<QFilter> qFilters, Long modelId, Long dimensionId, String number) {
		if(isEB()) {
			return super.checkNumberOnly(qFilters,modelId,dimensionId,number);
		}else {
			// qFilters holds only the caller's model and dimension filters. Every member of the
			// dimension is read and compared in memory, ignoring case, so "A01" clashes with an
			// existing "a01".
			DynamicObjectCollection query = QueryServiceHelper.query(entityKey, "number,view.name", qFilters.toArray(new QFilter[0]));
			for(DynamicObject item : query) {
				final String itemNumber = item.getString("number");
				if(number.equalsIgnoreCase(itemNumber)) {
					String tips = ResManager.loadResFormat("编码 %1 在该体系下已存在。", "ChangeTypeMemberSaveValidator_0", "epm-eb-cube", number);
					String viewName = item.getString("view.name");
					if(StringUtils.isNotEmpty(viewName)) {
						tips = ResManager.loadResFormat("编码 %1 在该体系的 %2 视图下已存在。", "ChangeTypeMemberSaveValidator_1", "epm-eb-cube", number,viewName);
					}					
					this.addErrorMessage(dataEntities, tips);
					return false;
				}
			}
		}
		return true;
	}
	

	
	@Override
	protected boolean checkNameOnly(List<QFilter> qFilters, DynamicObject member) {
		String name = member.getString("name");
		if(isEB()) {
			return super.checkNameOnly(qFilters,member);
		}else {
			if (StringUtils.isNotEmpty(name)) {
	            qFilters.add(new QFilter("name", "=", name.trim()));
	            // When editing, the member's own row would match its unchanged name, so it is
	            // excluded by id.
	            if (isedit) {
	            	/*映射 ，特殊情况，编辑是查重*/
	                qFilters.add(new QFilter("id", "!=",member.getLong("id")));
	            }
	            DynamicObject exist = QueryServiceHelper.queryOne(entityKey, "view.name", qFilters.toArray(new QFilter[0]));
	            if(exist != null) {
	            	String tips = ResManager.loadResFormat("名称“%1”在该体系下已存在。", "ChangeTypeMemberSaveValidator_2", "epm-eb-cube", name);
	            	String viewName = exist.getString("view.name");
					if(StringUtils.isNotEmpty(viewName)) {
						tips = ResManager.loadResFormat("名称 %1 在该体系的 %2 视图下已存在。", "ChangeTypeMemberSaveValidator_3", "epm-eb-cube", name,viewName);
					}	
					this.addErrorMessage(dataEntities, tips);
	                return false;
	            }
	        }
		}
		return true;
	}

}
