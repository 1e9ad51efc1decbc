/*
 * Keeps a dimension member's row in a view (eb_viewmember) in step with the member and refreshes
 * the OLAP cubes. buildViewMemberByOldMember creates or loads that row and copies the COPIED
 * fields onto it. saveViewMemberOnlyDb stores the row and reports whether any copied field moved.
 * syncOlapData sends each affected dataset's members to its cube, reading them through the model
 * cache. The manager holds no per-call state, so the single shared instance serves every caller.
 */
package kd.epm.eb.olap.service.view;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.obj.ObjectUtils;
import kd.epm.eb.olap.service.view.bean.DimensionViewMember;

/**
 * Builds and saves the view members of dimension members, and pushes them to OLAP.
 */
public class ViewMemberManager {

    private static final ViewMemberManager INSTANCE = new ViewMemberManager();
    /** The fields a view member takes from its member. */
    private static final String[] COPIED = { "number", "name", "shownumber", "simplename", "aggoprt", "disable" };

    public static ViewMemberManager getInstance() {
        return INSTANCE;
    }

    /**
     * Add: a new view member under parentViewMemberId or the parent's view member. Edit: the stored
     * one, or null. Null for view 0.
     */
    public DimensionViewMember buildViewMemberByOldMember(DynamicObject member, long viewId, long parentViewMemberId, boolean isAdd) {
        // A viewId of 0 is the same no-view value that syncOlapData falls back to, so no row is
        // built.
        if (viewId == 0L)
            return null;
        DynamicObject viewMember;
        if (isAdd) {
            viewMember = BusinessDataServiceHelper.newDynamicObject("eb_viewmember");
            viewMember.set("model", member.get("model"));
            viewMember.set("dimension", member.get("dimension"));
            viewMember.set("view", BusinessDataServiceHelper.loadSingle(viewId, "eb_view"));
            viewMember.set("memberid", member.getLong("id"));
            // An explicit parentViewMemberId wins. Otherwise the row for the member's parent in
            // the same view is looked up, which gives null when that parent has no row in the
            // view.
            viewMember.set("parent", parentViewMemberId != 0L ? BusinessDataServiceHelper.loadSingle(parentViewMemberId, "eb_viewmember")
                    : find(viewId, member.getLong("parent_id")));
        } else {
            // An edit needs an existing row, so a member never placed in this view gives null
            // rather than a new row.
            viewMember = find(viewId, member.getLong("id"));
            if (viewMember == null)
                return null;
        }
        // This runs after both branches, so an edit also refreshes number, name and the other
        // copied fields from the member.
        for (String field : COPIED)
            viewMember.set(field, member.get(field));
        // The model id comes from the member's model reference, read through model_id, not from
        // the view.
        return new DimensionViewMember(member.getLong("model_id"), viewMember);
    }

    private DynamicObject find(long viewId, long memberId) {
        DynamicObject[] found = BusinessDataServiceHelper.load("eb_viewmember", "",
                new QFilter("view", "=", viewId).and(new QFilter("memberid", "=", memberId)).toArray());
        // When several rows share the view and member, only the first is returned.
        return found.length == 0 ? null : found[0];
    }

    /** Saves the view member; true when it is new or changed, so OLAP needs a sync. */
    public boolean saveViewMemberOnlyDb(Long modelId, String dimensionNumber, long viewId, DimensionViewMember dimensionViewMember) {
        DynamicObject viewMember = dimensionViewMember.getViewMember();
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(viewMember.getLong("id"), "eb_viewmember");
        // Compares before saving, because after the save the stored row would match the new one. A
        // row with no stored copy counts as changed. Fields outside COPIED, such as parent, never
        // count: a change of name alone gives true, a new parent alone gives false.
        boolean changed = stored == null || Arrays.stream(COPIED).anyMatch(f -> !ObjectUtils.equals(viewMember.get(f), stored.get(f)));
        SaveServiceHelper.save(new DynamicObject[] { viewMember });
        return changed;
    }

    /** Pushes the view members of the dataset's first view, or the members, to each dataset cube. */
    public void syncOlapData(Long modelId, String dimensionNumber) {
        DynamicObject modelObj = BusinessDataServiceHelper.loadSingle(modelId, "epm_model");
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(modelId);
        // Each dataset that DatasetServiceHelper returns for the model and dimension gets its own
        // addCubeMembers call, with the model's default config.
        for (Dataset dataset : DatasetServiceHelper.getDatasets(modelObj, dimensionNumber)) {
            Map<String, List<Long>> views = cache.getViewGroupViewsByDataSet(dataset.getId());
            // Uses the first view that the dataset's view group lists for this dimension. With no
            // view group map, or no views for the dimension, it uses 0, and getMembers is then
            // called with view 0.
            Long viewId = views == null || views.get(dimensionNumber) == null ? 0L : views.get(dimensionNumber).get(0);
            ShrekOlapServiceHelper.addCubeMembers(Model.of(modelObj), List.of(dataset), dimensionNumber,
                    cache.getMembers(dimensionNumber, viewId), ShrekConfigServiceHelper.getDefaultConfig(modelObj));
        }
    }
}
