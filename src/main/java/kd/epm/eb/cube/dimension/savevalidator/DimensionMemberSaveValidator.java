/*
 * Validates a dimension member before save, working only on the first entity of the batch.
 * validate stores that entity in dataEntities and sets isedit from whether its id already exists
 * in entityKey, and the later checks read these fields. The steps run in order: name uniqueness, a
 * view-aware name check, show-number uniqueness, parent existence and the MemberValidator number
 * rules. For new members it then either assigns a coded number or checks number uniqueness. A
 * false from nameCheck or checkNumberOnly, or an exception in the number rules, ends validation
 * early; the other failures only add an error message.
 */
package kd.epm.eb.cube.dimension.savevalidator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.pojo.NumberTipTypeEnum;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.ModelUtils;
import kd.epm.eb.common.utils.NameCheckUtils;
import kd.epm.eb.common.utils.NewEbAppUtil;
import kd.epm.eb.common.utils.NumberCheckUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.param.BgParamUtils;
import kd.epm.eb.model.utils.DimMemberNumberUtil;
import kd.epm.eb.olap.service.view.bean.vo.MemberVO;
import kd.epm.eb.olap.service.view.valid.MemberValidator;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class DimensionMemberSaveValidator extends AbstractValidator {
	    public static final Log log = LogFactory.getLog(DimensionMemberSaveValidator.class);
	    /**
	     * True when the member's id already exists in entityKey, so the save updates a row. It
	     * skips the new-only checks and makes the duplicate queries exclude the member's own row.
	     */
	    protected boolean isedit = false;
	    protected ExtendedDataEntity dataEntities;

	    public void validate() {
	    	this.dataEntities = super.getDataEntities()[0];
		    DynamicObject dataObject = this.dataEntities.getDataEntity();
		    long memberId = dataObject.getLong("id");
		    this.isedit = QueryServiceHelper.exists(this.entityKey, memberId);
		    String name = dataObject.getString("name");
		    String number = dataObject.getString("number");
		    String showNumber = dataObject.getString("shownumber");
		    List<QFilter> qFilters = new ArrayList<>(10);
		    long modelId = dataObject.getLong("model.id");
		    long dimensionId = dataObject.getLong("dimension.id");
		    // These two filters scope every duplicate query to the member's model and dimension.
		    // Each check gets a copy, so its extra filters do not leak into later checks.
		    qFilters.add(new QFilter("model", "=", modelId));
		    qFilters.add(new QFilter("dimension", "=", dimensionId));
		    // A false here ends validation before any other check runs. The base checkNameOnly
		    // always returns true, so only an override can stop it.
		    if(!this.nameCheck(qFilters, dataObject)) {
			    return;
		    }
		    Long viewIdLong = IDUtils.toLong(getOption().getVariableValue("viewId", "0"));
		    IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
		    Dimension dimension = modelCacheHelper.getDimension(dimensionId);
		    String dimensionNumber = dimension.getNumber();
		    Long datasetId = null;
		    // Only the Account dimension reads a dataset; for other dimensions datasetId stays
		    // null when passed to the view name check.
		    if (SysDimensionEnum.Account.getNumber().equals(dimensionNumber)) {
	            datasetId = dataObject.getLong("dataset.id");
	        }
	        final String nameMessage = NameCheckUtils.getCheckViewExistNameBooleanMessageString(modelCacheHelper, dimensionId, viewIdLong, memberId, name, datasetId);
	        // A view name clash only records an error; unlike nameCheck, it does not stop the
	        // remaining checks.
	        if (StringUtils.isNotBlank(nameMessage)) {
	            this.addErrorMessage(this.dataEntities, nameMessage);
	        }
		    // Show-number uniqueness runs only for non-EB models, and only while the
		    // MEMBER_CHECK_SHOW_NUMBER_ONLY_ONE parameter, defaulting to true, is on.
		    if (!modelCacheHelper.getModelobj().isModelByEB() && this.isCheckShowNumber()) {
	            /*检查代码查重*/
	            this.showNumberCheck(modelCacheHelper, dimension, viewIdLong, new ArrayList<>(qFilters), dataObject);
	        }
		    this.checkParent();
		    try {
		    	
			    String viewIdString = getOption().getVariableValue("viewId", "0");
			    // An empty viewId becomes 0. A non-numeric one makes parseLong throw, and the
			    // catch below turns that into an error message.
			    long viewId = kd.epm.eb.common.utils.StringUtils.isEmpty(viewIdString)?0:Long.parseLong(viewIdString);
			    MemberValidator validator = MemberValidator.getValidator(modelCacheHelper, dimensionNumber,viewId);
		    
			    MemberVO memberVO = new MemberVO();
			    /*不适用以下维度:单据等 ，对应视图直接取 dimension上的 memberModel*/
			    if (!View.NoViewDimNums.contains(dimensionNumber) && !modelCacheHelper.getModelobj().isModelByEB()) {
			        long viewMemberId = IDUtils.toLong(getOption().getVariableValue("viewMemberId", "0"));
			        memberVO.setId(viewMemberId);
				    }
			    memberVO.setMemberId(memberId);
			    memberVO.setNumber(number);
			    memberVO.setShowNumber(showNumber);
			    validator.validNumber(memberVO);
			    
		    }catch (Exception e) {
				log.error(e);
				this.addErrorMessage(this.dataEntities, e.getMessage());
				return;
			}
		    
		    // Number assignment and uniqueness apply only to new members; an edited member's
		    // number is not checked for duplicates here.
		    if (!this.isedit) {
	            DynamicObject parent = dataObject.getDynamicObject("parent");
	            String codeNumber = DimMemberNumberUtil.getCodeNumber(modelCacheHelper, dimensionNumber, parent, false);
	            // When the coding rule yields a number, it replaces the entered one and the
	            // uniqueness check is skipped. Otherwise the entered number must be unique in the
	            // dimension, so "acc01" fails if "ACC01" exists.
	            if (kd.epm.eb.common.utils.StringUtils.isNotEmpty(codeNumber)) {
	                dataObject.set("number", codeNumber);
	            }
	            else if (!this.checkNumberOnly(new ArrayList<>(qFilters), modelId, dimension.getId(), number)) {
	                return;
	            }
	            this.dataEntities.setBillNo(ResManager.loadResFormat("编码 %s", "DimensionMemberSaveValidator_0", "epm-eb-cube", number));
	        }
	    }
	    
	    /**
	     * Labels the bill with the entered number, then requires a new member to pass both the
	     * coding rules and uniqueness. Uniqueness is not queried when the rules fail, and edits
	     * always pass.
	     */
	    protected boolean numberCheck(List<QFilter> qFilters, DynamicObject member) {
	        Long modelId = member.getLong("model.id");
	        Long dimensionId = member.getLong("dimension.id");
	        final String number = member.getString("number");
	        this.dataEntities.setBillNo(ResManager.loadResFormat("编码 %s", "DimensionMemberSaveValidator_0", "epm-eb-cube", number));
	        if (!this.isedit) {
	            return this.codingRuleCheck(number) && this.checkNumberOnly(new ArrayList<>(qFilters), modelId, dimensionId, number);
	        }
	        return true;
	    }

	    protected boolean codingRuleCheck(final String newnumber) {
	    	boolean check = true;
		    if (!this.isedit) {
	            check = this.doCheck(newnumber);
	        }
		    // The suffix test also runs for edits and rejects, for example, "x._INV" regardless of
		    // case. It returns before afterCodingRuleCheck, so only the suffix error is added.
		    if(newnumber != null && StringUtils.endsWithIgnoreCase(newnumber, "._inv")) {
	            this.addErrorMessage(this.dataEntities, ResManager.loadKDString("编码不能以'_inv'结尾。", "DimensionMemberSaveValidator_21", "epm-eb-cube"));
			   return false;
		    }
		    
		    // With a null tip type, afterCodingRuleCheck picks the CODE message only for EB models
		    // that are not new EB models.
		    this.afterCodingRuleCheck(check,null);
		    return check;
	    }
	    
	    protected void afterCodingRuleCheck(boolean passed,NumberTipTypeEnum numberTipTypeEnum) {
	        if (passed) {
		    	return;
		    }
		    final DynamicObject dataObject = this.dataEntities.getDataEntity();
		    long modelId = dataObject.getLong("model.id");
		    // The offset-entry hint is requested only outside EB, and only when entityKey equals
		    // the Entity dimension number.
		    boolean needOffsetentryTip = !this.isEB() && SysDimensionEnum.Entity.getNumber().equals(this.getEntityKey());
		    // A CODE tip type forces the CODE message. EB models that NewEbAppUtil does not report
		    // as new also get it, and every other case gets the INTERNAL_CODE message.
		    if(NumberTipTypeEnum.CODE == numberTipTypeEnum || (this.isEB() && !NewEbAppUtil.isNewEbModel(modelId))) {
		    	this.addErrorMessage(this.dataEntities, NumberCheckUtils.getNumberTipString(NumberTipTypeEnum.CODE,false,needOffsetentryTip));
		    }else {
		    	this.addErrorMessage(this.dataEntities, NumberCheckUtils.getNumberTipString(NumberTipTypeEnum.INTERNAL_CODE,false,needOffsetentryTip));
		    }
		       

	    }
	    
	    protected boolean doCheck(final String newnumber) {
		    // A number passes only if NumberCheckUtils accepts its format and it is not a reserved
		    // word.
		    if (NumberCheckUtils.checkNumber(newnumber) && !NumberCheckUtils.checkReservedWordNumber(newnumber)) {
				return true;
			}
		    return false;
	    }
	    
	    
	    protected boolean validateShowNumber(Dimension dimension,String showNumber) {
	    	boolean passed = true;

		    // Same shape as codingRuleCheck, but a failure is always reported with the CODE tip
		    // type.
		    if (!this.isedit) {
	            passed = this.checkShowNumberBoolean(dimension,showNumber);
	        }
		    if(showNumber != null && StringUtils.endsWithIgnoreCase(showNumber, "._inv")) {
	            this.addErrorMessage(this.dataEntities, ResManager.loadKDString("编码不能以'_inv'结尾。", "DimensionMemberSaveValidator_21", "epm-eb-cube"));
			   return false;
		    }
		    
		    this.afterCodingRuleCheck(passed,NumberTipTypeEnum.CODE);
		    return passed;
	    }

		
	    protected boolean isCheckShowNumber() {
	    	return BgParamUtils.loadBooleanParam("MEMBER_CHECK_SHOW_NUMBER_ONLY_ONE",true);
	    }

	    
	    protected void showNumberCheck(@NotNull IModelCacheHelper modelCache,@NotNull Dimension dimension,Long viewId,List<QFilter> filters, final DynamicObject member) {
	        final String showNumber = member.getString("showNumber");
	  
	        // filters already holds the model and dimension conditions, so a match means another
	        // member of this dimension has the same show number.
	        filters.add(new QFilter("showNumber", "=", showNumber));
	        // For non-EB models and dimensions outside View.NoViewDimNums, the search runs in
	        // eb_viewmember within the given view and excludes rows whose memberid is this member.
	        // Otherwise it searches the dimension's member model, excluding this id.
	        if (!modelCache.getModelobj().isModelByEB() && !View.NoViewDimNums.contains(dimension.getNumber())) {
	        	filters.add(new QFilter("view", "=", viewId));
	            /*自身代码可与自身相同*/
	            filters.add(new QFilter("memberid", "!=", member.getLong("id")));
	            // A clash only adds an error; the method returns nothing, so validate carries on.
	            if (QueryServiceHelper.exists("eb_viewmember", filters.toArray(new QFilter[0]))) {
	            	this.addErrorMessage(this.dataEntities, ResManager.loadResFormat("编码“%1”已存在于该体系中。", "DimensionMemberSaveValidator_24", "epm-eb-cube", showNumber));
	            	
	            }
	        }else {
	            /*自身代码可与自身相同*/
	        	filters.add(new QFilter("id", "!=", member.getLong("id")));
	            if (QueryServiceHelper.exists(dimension.getMemberModel(), filters.toArray(new QFilter[0]))) {
	            	this.addErrorMessage(this.dataEntities, ResManager.loadResFormat("编码“%1”已存在于该体系中。", "DimensionMemberSaveValidator_24", "epm-eb-cube", showNumber));
	            }
	        }

	    }

	    protected boolean checkShowNumberBoolean(Dimension dimension, final String showNumber) {
	    	if (NumberCheckUtils.checkShowNumberBoolean(dimension,showNumber) && !NumberCheckUtils.checkReservedWordNumber(showNumber)) {
				return true;
			}
		    return false;
	    }
	    
	    

	    protected boolean checkNumberOnly(List<QFilter> qFilters, Long modelId, Long dimensionId, final String newNumber) {
	    	// The member tree table comes from the enum entry matching entityKey, or
	    	// t_eb_structofdefined when none matches. The model and dimension ids are bound as SQL
	    	// parameters.
	    	SysDimensionEnum dimensionEnum = SysDimensionEnum.getEnumByMemberTreemodel(this.entityKey);
		    String table = dimensionEnum != null ? dimensionEnum.getMemberTreetable() : "t_eb_structofdefined";
		    SqlBuilder sql = new SqlBuilder();
		    // Both sides are lower-cased, so "Acc01" matches a stored "ACC01".
		    sql.append("select fid, fnumber from " + table + " where fmodelid = ? and fdimensionid = ? and lower(fnumber) = ?", new Object[] { modelId, dimensionId, newNumber.toLowerCase() });
		    
		    final DataSet ds = DB.queryDataSet("queryMemberNumber", BgBaseConstant.epm, sql);
		    Throwable primaryError = null;
		    try {
			    
			    // No rows means the number is free; the finally block still closes the dataset.
			    if (ds == null || !ds.hasNext()) {
		            return true;
		        }
		    /*
		     *   应对旧ceb模型出现该提示，新ceb取消提示
		     */
		    boolean isOldEb = this.isEB() && NewEbAppUtil.isOldEbModel(modelId);
		    if (isOldEb) { 
	            this.addErrorMessage(this.dataEntities, ResManager.loadResFormat("编码“%1”已存在于该体系中。", "DimensionMemberSaveValidator_24", "epm-eb-cube", newNumber));
	        }
		    else {
		    	this.addErrorMessage(this.dataEntities, ResManager.loadResFormat("内码“%1”已存在于该体系中。", "DimensionMemberSaveValidator_23", "epm-eb-cube", newNumber));
		        }
		    
		    return false;
		    	  
		    }catch(Throwable e1) {
		    	primaryError = e1;
			    throw e1;
		    }finally {
		    if (ds != null) {
			    if (primaryError != null) {
				    try {
					    ds.close();
				    }
				    catch (Throwable e2) {
					    primaryError.addSuppressed(e2);
				    }
			    }
			    else {
			    	ds.close();
			    }
		    }
		    	
		    }

	    }
	    
	    /**
	     *名称唯一性校验，并以名称设置单据编号
	     * @param qFilters
	     * @param member
	     * @return
	     */
	    protected boolean nameCheck(List<QFilter> qFilters, DynamicObject member) {
	        this.dataEntities.setBillNo(ResManager.loadResFormat("名称 %s", "DimensionMemberSaveValidator_11", "epm-eb-cube", member.getString("name")));
	        // A copy is passed so that name filters added by checkNameOnly stay out of the list
	        // validate reuses for later checks.
	        return this.checkNameOnly(new ArrayList<>(qFilters), member);
	    }
	    
	    /**
	     *名称唯一性校验：默认只追加名称过滤条件并通过
	     * @param qFilters
	     * @param member
	     * @return
	     */
	    protected boolean checkNameOnly(List<QFilter> qFilters, DynamicObject member) {
	        final String name = member.getString("name");
	        // Entity and account member trees get no name filter. For other trees, the trimmed
	        // name and, when editing, the own-id exclusion are added to the caller's copy.
	        if (this.checkSpcialDemension(this.entityKey) && kd.epm.eb.common.utils.StringUtils.isNotEmpty(name)) {
	            qFilters.add(new QFilter("name", "=", name.trim()));
	            if (this.isedit) {
	                qFilters.add(new QFilter("id", "!=", member.getLong("id")));
	            }
	        }
	        return true;
	    }

	    protected void checkParent() {
	    	// Reads the first entity again instead of relying on validate having set dataEntities.
	    	this.dataEntities = super.getDataEntities()[0];
	        if (this.dataEntities != null) {
	            DynamicObject member = this.dataEntities.getDataEntity();
	            if (member != null) {
	                DynamicObject parent = member.getDynamicObject("parent");
	                // Only a set parent is checked. Its id must exist in entityKey, otherwise an
	                // error is added and validation continues.
	                if (parent != null) {
	                    final QFBuilder builder = new QFBuilder();
	                    builder.add("id", "=", member.getLong("parent.id"));
	                    if (!QueryServiceHelper.exists(this.entityKey, builder.toArrays())) {
	                        this.addErrorMessage(this.dataEntities, ResManager.loadKDString("上级成员不存在，请检查。", "DimensionMemberSaveValidator_12", "epm-eb-cube"));
	                    }
	                }
	            }
	        }
	    }

	    protected boolean checkSpcialDemension(String treeModelType) {
	        // Returns true for every tree model except the entity and account member trees.
	        return !"epm_entitymembertree".equals(treeModelType) && !"epm_accountmembertree".equals(treeModelType);
	    }
	    
	    protected boolean isEB() {
	        String appNumber = getValidateContext().getOption().getVariableValue("appnumber", "");
	        // Without an appnumber option, the answer comes from the model of the first entity.
	        if (!kd.epm.eb.common.utils.StringUtils.isNotEmpty(appNumber)) {
	            boolean isEb = false;
	            ExtendedDataEntity[] dataEntities = getDataEntities();
	            long modelId = 0;
	            if (dataEntities != null && dataEntities.length > 0) {
	                ExtendedDataEntity dataEntity = dataEntities[0];
	                if (dataEntity != null) {
	                    DynamicObject member = dataEntity.getDataEntity();
	                    if (member != null) {
							try {
								DataEntityPropertyCollection properties = member.getDataEntityType().getProperties();
								if (properties.containsKey("model")) {
									Object model = member.get("model");
									// The model field may hold a loaded object or a raw id; any
									// other value leaves modelId at 0.
									if (model instanceof DynamicObject) {
										modelId = ((DynamicObject) model).getLong("id");
									} else if (model instanceof Long) {
										modelId = ((Long) model).longValue();
									}
									if (IDUtils.isNotNull(modelId)) {
										isEb = ModelUtils.isEbModel(modelId);
									}
								}
							} catch (Exception e) {
								log.warn(CommonServiceHelper.getStackTraceStr(e));
							}
	                    }
	                }
	            }
	            return isEb;
	        }
	        else {
	            // With an appnumber option, only the EB application number counts as EB.
	            return ApplicationTypeEnum.EB.getAppnum().equals(appNumber);
	        }
	    }
	    

}
