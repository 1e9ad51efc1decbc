/*
 * Handles saving one dimension member, carrying state from the transaction start to its end
 * through instance fields. At the start it decides between add and update by looking for the
 * stored row, and recomputes the long number and level from the parent. On update it snapshots the
 * old property values and passes a disable down to enabled children and their view members. For
 * dimensions that have views in non-EB models, it also builds and saves a view member. At
 * transaction end it uses the recorded flags to bump the model cache version, push the member to
 * OLAP, compare custom property values and post change events. beginOperationTransaction must
 * therefore run before endOperationTransaction and afterExecuteOperationTransaction.
 */
package kd.epm.eb.cube.dimension.saveop;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.form.MessageType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.servicehelper.DimensionPropertyServiceHelper;
import kd.epm.eb.common.cache.DimMembPermVerHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.cache.impl.ViewMember;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.dimension.property.PropertyEnum;
import kd.epm.eb.common.entity.property.CustomPropertyUtils;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.eventbus.EventBusUtil;
import kd.epm.eb.common.eventbus.event.FactoryChangeEvent;
import kd.epm.eb.common.eventbus.event.PropValueChangeEvent;
import kd.epm.eb.common.shrek.controller.EbShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.utils.CubeUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.OperationLogUtil;
import kd.epm.eb.common.utils.SimpleNameUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.common.utils.obj.ObjectUtils;
import kd.epm.eb.cube.dimension.savevalidator.DimensionMemberSaveValidator;
import kd.epm.eb.olap.service.view.ViewMemberManager;
import kd.epm.eb.olap.service.view.bean.DimensionViewMember;

import org.apache.commons.collections4.CollectionUtils;

public class DimensionMemberSaveOp extends AbstractOperationServicePlugIn {

    /**
     * Overwritten in beginOperationTransaction from whether a stored row exists;
     * endOperationTransaction reads it to choose between adding the member to OLAP and updating it
     * there.
     */
    protected boolean isAdd=true;
    /**
     * Set when model.reporttype equals the EB application index; when true, view members are not
     * built, OLAP is updated directly at transaction end, and the custom property and tree cache
     * steps are skipped.
     */
    protected boolean isEb = false;
    /**
     * Maps property value id to property id for the stored member's list-type values. It stays
     * null on add, or when the entity has no propertyentry.
     */
    protected Map<Long, Long> oldPropertyIds = null;
    /**
     * Result of saveViewMemberOnlyDb; afterExecuteOperationTransaction syncs OLAP data only when
     * it is true.
     */
    private boolean needSyncOlapMeta;

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new DimensionMemberSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        String viewIdString = getOption().getVariableValue("viewId", "0");
        // A missing or empty option falls back to 0, so viewId 0 means no view was passed.
        long viewId = StringUtils.isEmpty(viewIdString) ? 0L : Long.parseLong(viewIdString);

        String viewMemberIdString = getOption().getVariableValue("viewMemberId", "0");
        long parentViewMemberId = StringUtils.isEmpty(viewMemberIdString) ? 0L : Long.parseLong(viewMemberIdString);

        // Only the first data entity is read, so every step below acts on a single member.
        DynamicObject dyTree=e.getDataEntities()[0];
        String entityNumber=dyTree.getDynamicObjectType().getName();
        long modelId=dyTree.getLong("model_id");
        long dimensionId=dyTree.getLong("dimension.id");
        boolean hasSimpleName = SimpleNameUtils.hasSimpleName(entityNumber);

        Long memberId=dyTree.getLong("id");
        String dimNumber=dyTree.getString("dimension.number");
        isEb=ApplicationTypeEnum.EB.getIndex().equals(dyTree.getString("model.reporttype"));
        String fields = "id,name,disable";
        if(hasSimpleName){
            fields += ",simplename";
        }
        // A null result means no row with this id is stored yet, which makes the save an add.
        DynamicObject oldMember = QueryServiceHelper.queryOne(entityNumber, fields,
                new QFilter[] { new QFilter("id","=",memberId)});

        isAdd=null==oldMember;
        // Recomputed on both add and update, so a member moved under a new parent gets fresh
        // values; e.g. parent longnumber "A!B" and number "C" give "A!B!C", and parent level 2
        // gives level 3.
        dyTree.set("longnumber", dyTree.get("parent.longnumber") + "!" + dyTree.get("number"));
        dyTree.set("level", dyTree.getInt("parent.level") + 1);
        // Every add marks the model cache version for a bump at transaction end.
        if(isAdd) {// 新增
            setUpModelCacheVersion();
            // Checks the parent snapshot held on the new member; if that parent is still a leaf,
            // it is loaded and saved with isleaf 0 because it now has a child.
            boolean isleaf=dyTree.getDynamicObject("parent").getBoolean("isleaf");
            if(isleaf) {
                DynamicObject parent=BusinessDataServiceHelper.loadSingle(dyTree.getLong("parent.id"), entityNumber);
                parent.set("isleaf", 0);
                SaveServiceHelper.save(new DynamicObject[]{parent});
            }
            // New members start with status "C" and enable "1".
            dyTree.set("status", "C");
            dyTree.set("enable", "1");
        }else {
            // 触发缓存更新
            DynamicObject dyTreeOld = this.getOldMember(memberId,entityNumber);
            // 如果是自定义属性，则属性变更后，需要判断是否需要更新模型自定义属性的版本, 获取属性的oldProps
            if (dyTreeOld.getDynamicObjectType().getProperties().containsKey("propertyentry")) {
                // The snapshot skips rows without a property value, and for a duplicate value id
                // the later row wins; it is filtered the same way as the map built at transaction
                // end, so the two can be compared.
                DynamicObjectCollection properties = dyTreeOld.getDynamicObjectCollection("propertyentry");
                oldPropertyIds = properties.stream().filter(pv -> pv.get("propertyvalue") != null )
                        .collect(Collectors.toMap(p -> p.getLong("propertyvalue.id"), p -> p.getLong("propertyvalue.property.id"),(o1, o2) -> o2 ));
                // 过滤text和date类型属性
                filterListTypeProperty(modelId, dimensionId, oldPropertyIds);
            }
            // Only the fields listed in equalsProp can trigger the version bump here; changing any
            // other field alone leaves the flag as it is.
            if (!equalDynamicObject(dyTree, dyTreeOld))
                setUpModelCacheVersion();
            // 判断是否已被禁用
            boolean disable=dyTree.getBoolean("disable");
            // The old flag comes from the stored row, so this detects a change in the disable
            // state; only disabling is passed down, and re-enabling changes no children.
            boolean oldDisable=dyTreeOld.getBoolean("disable");
            if(disable!=oldDisable) {
                // The member is looked up in the model cache under the viewId taken from the
                // operation options.
                IModelCacheHelper modelCacheHelper= ModelCacheContext.getOrCreate(modelId);
                Member member = modelCacheHelper.getMember(dimNumber,viewId,memberId);
                if(disable) {
                    List<Member> children = modelCacheHelper.getChildren(member,false);
                    // 禁用文件夹时，禁用其未禁用的子成员
                    children = children.stream().filter(o -> !o.isDisable()).collect(Collectors.toList());
                    List<Long> ids = children.stream().map(Member::getId).collect(Collectors.toList());
                    // 有子成员才做处理
                    if(CollectionUtils.isNotEmpty(ids)) {
                        // 成员表
                        QFilter qFilter = new QFilter("model", "=", modelId);
                        qFilter.and(new QFilter("id", "in", ids));
                        // Loads only children in the same model and stamps each with the current
                        // time and user as it disables them.
                        DynamicObject[] dys = BusinessDataServiceHelper.load(entityNumber,
                                "id,disable,disabledate,disabler", qFilter.toArray());

                        for (DynamicObject dy : dys) {
                            dy.set("disable", true);
                            dy.set("disabledate", TimeServiceHelper.now());
                            dy.set("disabler", UserUtils.getUserId());
                        }
                        SaveServiceHelper.save(dys);
                        //视图成员
                        QFilter qFilter1 = new QFilter("dimension", "=", dyTree.getLong("dimension.id"));
                        qFilter1.and(new QFilter("memberid", "in", ids));
                        DynamicObject[] viewMembers = BusinessDataServiceHelper.load("eb_viewmember", "id,disable",
                                qFilter1.toArray());
                        for (DynamicObject dy : viewMembers) {
                            dy.set("disable", true);
                        }
                        SaveServiceHelper.save(viewMembers);
                    }
                }
            }
        }
        // Runs only for dimensions that have views in non-EB models; the other cases reach OLAP
        // directly in endOperationTransaction.
        if(!View.NoViewDimNums.contains(dimNumber)&&!isEb){
            //构建视图成员，构建视图成员默认禁用状态与母体成员保持一致
            DimensionViewMember dimensionViewMember =
                    ViewMemberManager.getInstance().buildViewMemberByOldMember(dyTree, viewId, parentViewMemberId, isAdd);
            if(dimensionViewMember!=null){
                // The view member is written to the database only; the returned flag defers the
                // OLAP metadata sync until after the transaction.
                needSyncOlapMeta = ViewMemberManager.getInstance().saveViewMemberOnlyDb(dimensionViewMember.getModel(), dimNumber, viewId, dimensionViewMember);
                OperationResult operationResult = this.getOperationResult();
                // Returns the view member id as a notice message in the operation result, with
                // showing turned off.
                operationResult.setMessage(String.valueOf(dimensionViewMember.getViewMemberId()));
                operationResult.setMessageType(MessageType.Notice.getValue());
                operationResult.setShowMessage(false);
            }
        }
    }

    /**
     * 过滤list类型属性(text、date)
     *
     * @param propertyIds 维度属性id <value,pid>
     */
    private void filterListTypeProperty(long modelId, long dimensionId, Map<Long, Long> propertyIds) {
        // 查询所有属性
        DynamicObjectCollection propertyObjList = DimensionPropertyServiceHelper.getInstance()
                .queryDimensionPropertys(modelId, dimensionId, "id,number,name,dseq,type");
        // 构建后续获取
        Map<Long, String> propTypeMap = propertyObjList.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getString("type"), (o1, o2) -> o2));

        // Removes date and text entries from the caller's map in place, using the iterator so
        // removal during the loop is allowed; a property id missing from propTypeMap gives a null
        // type and its entry is kept.
        Iterator<Map.Entry<Long, Long>> iterator = propertyIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Long> entry = iterator.next();
            Long propertyId = entry.getValue();
            String type = propTypeMap.get(propertyId);
            if (PropertyEnum.DATE.getType().equals(type) || PropertyEnum.TEXT.getType().equals(type)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);

        if(needSyncOlapMeta) { //保存视图成员数据，并且需要同步olap元数据
            DynamicObject dyTree=e.getDataEntities()[0];
            long modelId=dyTree.getLong("model_id");
            String dimNumber=dyTree.getString("dimension.number");
            // Uses the model and dimension of the first data entity, which are the same values
            // used when the view member was saved.
            ViewMemberManager.getInstance().syncOlapData(modelId, dimNumber);
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);

        DynamicObject savedMember = e.getDataEntities()[0];

        // 更新缓存
        upModelCacheVersion(savedMember);
        // 更新Olap维度成员
        String dimensionNumber=savedMember.getDynamicObject("dimension").getString("number");
        // This is the reverse of the view-member condition at the transaction start, so each saved
        // member reaches OLAP through exactly one of the two paths.
        if(View.NoViewDimNums.contains(dimensionNumber) || isEb) {
            //eb直接添加OLAP
            if (isAdd) {// 新增
                syncOlapData(savedMember);
            } else { //更新
                updateMemberToOlap(savedMember);
            }
        }
        //自定义属性缓存更新
        if(!isEb){
            long modelId = savedMember.getLong("model.id");
            Long dimensionId = savedMember.getLong("dimension_id");
            String memKey=SysDimensionEnum.getMemberTreemodelByNumber(dimensionNumber);
            // Only member entity types that carry custom properties take part in the property
            // version check.
            if(CustomPropertyUtils.hasCustomPropertyByEntityNumber(memKey)) {
                DynamicObjectCollection properties = savedMember.getDynamicObjectCollection("propertyentry");
                // Built and filtered the same way as oldPropertyIds; e.g. a stored {101→7} and a
                // saved {102→7} differ, so the property cache version is bumped.
                Map<Long, Long> propertyValueIds = properties.stream().filter(pv -> pv.get("propertyvalue") != null)
                        .collect(Collectors.toMap(p -> p.getLong("propertyvalue.id"),
                                p -> p.getLong("propertyvalue.property.id"), (o1, o2) -> o2));
                // 过滤文本和日期属性
                filterListTypeProperty(modelId, dimensionId, propertyValueIds);
                // 对比属性变更情况, 有新增或则删除则需要更新版本
                if (!ObjectUtils.equals(propertyValueIds, oldPropertyIds)) {
                    MemberPropCacheService.updateVersion(modelId, dimensionId);
                    // If the model cache version is already being bumped, the extra centralized
                    // cache clear and permission version update are skipped.
                    if (!isUpModelCacheVersion()) {
                        CubeUtils.clearCentralizedCache(modelId, dimensionId);
                        // 更新缓存
                        DimMembPermVerHelper.updateVer4MembChanged(null, modelId, dimensionId, "DimensionMemberSaveOp_1");
                    }
                    MultiLangEnumBridge opName = new MultiLangEnumBridge("维度成员更新自定义属性", "DimensionMemberSaveOp_0", "epm-eb-cube");
                    OperationLogUtil.log("bgmd", memKey, savedMember.getString("number"), "save", opName, null, null);
                    EventBusUtil.asyncPost(new PropValueChangeEvent(modelId));
                }
            }
            // 无论是否创建版本都更新成员树缓存
            Long parentId = savedMember.getLong("parent_id");
            Long userId = UserUtils.getUserId();
            String traceId = RequestContext.get().getTraceId();
            EventBusUtil.asyncPost(
                    new FactoryChangeEvent(modelId, dimensionId, kd.epm.eb.common.utils.CollectionUtils.asSet(new Long[]{savedMember.getLong("id"), parentId}), userId, traceId));
        }
    }

    /**
     * Set during beginOperationTransaction on every add, or on an update that changes a field in
     * equalsProp.
     */
    private boolean upModelCacheVersion = false;

    protected boolean isUpModelCacheVersion(){
        return upModelCacheVersion;
    }

    protected void setUpModelCacheVersion(){
        upModelCacheVersion = true;
    }

    protected void upModelCacheVersion(DynamicObject member) {
        if(isUpModelCacheVersion()) {
            // Checks the member against the cube and logs a model update against the model's
            // number.
            CubeUtils.get().checkMember(member);
            MultiLangEnumBridge opName = new MultiLangEnumBridge("更新体系版本", "DimensionMemberSaveOp_1", "epm-eb-cube");

            OperationLogUtil.log("bgmd", "epm_model" ,member.getString("model.number"),"update",opName);
        }
    }

    /**
     * Fields compared to decide whether an update bumps the model cache version; a field missing
     * from the entity type is skipped by the containsKey check.
     */
    private static final String[] equalsProp = {"number","name","aggoprt","parent","disable","hasAgg","simplename"};

    protected boolean equalDynamicObject(DynamicObject newObj,DynamicObject oldObj){
        DataEntityPropertyCollection properties = newObj.getDataEntityType().getProperties();
        for (String property : equalsProp) {
            if(properties.containsKey(property)) {
                if(!ObjectUtils.equals(newObj.get(property),oldObj.get(property)))
                    return false;
            }
        }
        return true;
    }

    private DynamicObject oldMember=null;
    /**
     * Loads the row once and caches it; later calls return the same object whatever arguments they
     * pass.
     */
    public DynamicObject getOldMember(Long memberId,String entityNumber) {
        if(oldMember==null)
            oldMember=BusinessDataServiceHelper.loadSingle(memberId, entityNumber);
        return oldMember;
    }

    /**
     * 同步OLAP数据
     */
    protected void syncOlapData(DynamicObject dyTree) {
        DynamicObject modelObj=dyTree.getDynamicObject("model");
        String dimensionNumber=dyTree.getDynamicObject("dimension").getString("number");
        List<Dataset> datasets = getDataSets(dyTree,false);
        // With no dataset for this dimension, nothing is sent to OLAP.
        if(datasets.size()>0) {
            ShrekConfig config = ShrekConfigServiceHelper.getDefaultConfig(modelObj);
            // Member.of gets a flag telling whether the dimension number is exactly "Account".
            boolean isAccount = "Account".equals(dimensionNumber);
            ShrekOlapServiceHelper.addCubeMembers(Model.of(modelObj), datasets, dimensionNumber,
                    Member.of(Collections.singletonList(dyTree), isAccount),config);
        }
    }

    protected List<Dataset> getDataSets(DynamicObject dyTree,boolean isModify) {
        DynamicObject modelObj=dyTree.getDynamicObject("model");
        String dimensionNumber=dyTree.getDynamicObject("dimension").getString("number");
        // When all three conditions hold, the member's own dataset field gives the single target
        // dataset; otherwise the helper supplies the datasets, and isModify picks its variant for
        // updates.
        if (ModelServiceHelper.isBGMDModel(modelObj.getLong("id"))  // 预算模型
             && ShrekOlapServiceHelper.needDMLOlap(modelObj) // 模型单独设置写入Olap数据
             && SysDimensionEnum.Account.getNumber().equals(dimensionNumber) // 科目维度
        ) {
            DynamicObject datasetDoj = dyTree.getDynamicObject("dataset");
            Dataset dataset = new Dataset(datasetDoj.getLong("id"), datasetDoj.getString("number"));
            return Collections.singletonList(dataset);
        } else {
            if(isModify)// 修改维度成员调的数据集接口
                return DatasetServiceHelper.getDatasetsForModify(modelObj, dimensionNumber);
            return DatasetServiceHelper.getDatasets(modelObj, dimensionNumber);
        }
    }

    private void updateMemberToOlap(DynamicObject dyTree){
        // 更新OLAP维度成员
        DynamicObject modelObj=dyTree.getDynamicObject("model");
        String dimensionNumber=dyTree.getDynamicObject("dimension").getString("number");
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelObj.getLong("id"));
        Model model = Model.of(modelObj);
        if(isEb){
            // The EB path looks the member up with no view and updates both it and its parent in
            // the cube.
            Member member = modelCacheHelper.getMember(dimensionNumber,null,dyTree.getLong("id"));
            Member parent = modelCacheHelper.getParent(null, member);
            EbShrekOlapServiceHelper.updateCubeMember(model,dimensionNumber,member);
            EbShrekOlapServiceHelper.updateCubeMember(model,dimensionNumber,parent);
        }else {
            List<Dataset> datasets = getDataSets(dyTree, true);
            ShrekConfig config = ShrekConfigServiceHelper.getDefaultConfig(modelObj);
            if (CollectionUtils.isNotEmpty(datasets)) {
                for (Dataset dataset : datasets) {
                    // For each dataset, the member is taken from the first view in that dataset's
                    // list for this dimension that contains it, or from view 0 when the dataset
                    // has no view map; if no view has it, the dataset is skipped.
                    Map<String, List<Long>> viewsMap = modelCacheHelper.getViewGroupViewsByDataSet(dataset.getId());
                    Member member = null;
                    if (viewsMap != null) {
                        List<Long> viewIds = viewsMap.get(dimensionNumber);
                        if (CollectionUtils.isNotEmpty(viewIds)) {
                            for (Long view : viewIds) {
                                member = modelCacheHelper.getMember(dimensionNumber, view, dyTree.getLong("id"));
                                if (member != null)
                                    break;
                            }
                        }
                    } else {
                        member = modelCacheHelper.getMember(dimensionNumber, 0L, dyTree.getLong("id"));
                    }
                    if (member != null) {
                        // 用前台的聚合方式更新member
                        member.setAggType(dyTree.getString("aggoprt"));
                        ShrekOlapServiceHelper.updateCubeMember(model, dataset, dimensionNumber, member, config);
                        // 同时更新父成员
                        Long viewId = 0L;
                        // The parent is looked up in the same view the member came from; a member
                        // that is not a ViewMember uses view 0.
                        if (member instanceof ViewMember) {
                            viewId = ((ViewMember) member).getViewId();
                        }
                        // The parent is rewritten in the cube too, and only when one exists.
                        Member parent = modelCacheHelper.getParent(viewId, member);
                        if (parent != null) {
                            ShrekOlapServiceHelper.updateCubeMember(model, dataset, dimensionNumber, parent, config);
                        }
                    }
                }
            }
        }
    }

    protected void updateViewMemberProperties(DynamicObject member){
        //更新视图值
        DynamicObject[] viewMembers = BusinessDataServiceHelper.load("eb_viewmember", "name,simplename", new QFilter[]{new QFilter("memberid", "=", member.getLong("id"))});
        if(viewMembers!=null&&viewMembers.length>0) {
            String name = member.getString("name");
            boolean isNeedUpdateSimple = this.isNeedUpdateSimpleName();
            for(DynamicObject object : viewMembers){
                object.set("name", name);
                if (isNeedUpdateSimple) {
                    object.set("simplename", member.getString("simplename"));
                }
            }
            SaveServiceHelper.save(viewMembers);
        }
    }

    public SysDimensionEnum getCurrentDimensionEnum(){
        return null;
    }

    protected boolean isNeedUpdateSimpleName(){
        String dimensionNumber = this.getCurrentDimensionEnum().getNumber();
        // True for the Entity dimension, or when SysDimensionEnum.include returns false for this
        // number.
        return SysDimensionEnum.Entity.getNumber().equals(dimensionNumber)||!SysDimensionEnum.include(dimensionNumber,true);
    }
}
