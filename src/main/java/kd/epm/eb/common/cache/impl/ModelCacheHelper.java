/*
 * Loads the model and its dimensions once in the constructor, and loads members per dimension and
 * view on first request. Member lists are kept under "dimensionNumber/viewId" and are never
 * reloaded; they change only when ModelCacheContext drops the whole helper. View 0 reads the
 * dimension's member entity, while any other view reads that view's eb_viewmember rows as
 * ViewMembers. getChildren and getParent then walk one of those lists by row id.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * The model cache: reads the model and its dimensions when made, and members on first use.
 */
public class ModelCacheHelper implements IModelCacheHelper {

    private final Model model;
    private final List<Dimension> dimensions;
    /**
     * Keys look like "Account/0" for the dimension's own members and "Account/123" for the members
     * of view 123.
     */
    private final Map<String, List<Member>> members = new ConcurrentHashMap<>();

    public ModelCacheHelper(Long modelId) {
        this.model = Model.of(BusinessDataServiceHelper.loadSingle(modelId, "epm_model"));
        this.dimensions = Arrays.stream(BusinessDataServiceHelper.load("epm_dimension", "id,number,membermodel",
                new QFilter("model", "=", modelId).toArray())).map(Dimension::new).collect(Collectors.toList());
    }

    @Override
    public Model getModelobj() {
        return model;
    }

    @Override
    public Dimension getDimension(Long id) {
        return dimensions.stream().filter(d -> d.getId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Dimension getDimension(String number) {
        return dimensions.stream().filter(d -> d.getNumber().equals(number)).findFirst().orElse(null);
    }

    @Override
    public List<Member> getMembers(String dimensionNumber, Long viewId) {
        // A null view is treated as 0, so null and 0 share one entry.
        long view = viewId == null ? 0L : viewId;
        // For view 0 the number must name a dimension of this model, because its member entity and
        // id are read from this lookup.
        Dimension dimension = getDimension(dimensionNumber);
        // computeIfAbsent runs the load once per key; later calls return the same list even if
        // rows have changed since.
        return members.computeIfAbsent(dimensionNumber + "/" + view, k -> view == 0L
                ? Member.of(Arrays.asList(BusinessDataServiceHelper.load(dimension.getMemberModel(), "",
                        new QFilter("dimension", "=", dimension.getId()).toArray())), false)
                : Arrays.stream(BusinessDataServiceHelper.load("eb_viewmember", "",
                        new QFilter("view", "=", view).toArray())).map(ViewMember::new).collect(Collectors.toList()));
    }

    @Override
    public Member getMember(String dimensionNumber, Long viewId, Long memberId) {
        // Matches on getId, so inside a view memberId is the source member's id, not the view
        // row's id.
        return getMembers(dimensionNumber, viewId).stream().filter(m -> m.getId().equals(memberId)).findFirst().orElse(null);
    }

    @Override
    public List<Member> getChildren(Member member, boolean includeSelf) {
        // A ViewMember searches its own view, and any other member searches the dimension's list
        // under view 0.
        Long viewId = member instanceof ViewMember ? ((ViewMember) member).getViewId() : 0L;
        List<Member> children = new ArrayList<>();
        if (includeSelf)
            children.add(member);
        getMembers(member.getDimensionNumber(), viewId).stream()
                .filter(m -> m.getParentRowId() == member.getRowId()).forEach(children::add);
        return children;
    }

    @Override
    public Member getParent(Long viewId, Member member) {
        // Searches the list of the view passed in, which need not be the member's own view.
        return getMembers(member.getDimensionNumber(), viewId).stream()
                .filter(m -> m.getRowId() == member.getParentRowId()).findFirst().orElse(null);
    }

    @Override
    public Map<String, List<Long>> getViewGroupViewsByDataSet(Long datasetId) {
        long viewGroup = BusinessDataServiceHelper.loadSingle(datasetId, "eb_dataset").getLong("viewgroup");
        // A dataset whose view group is 0 has no views, and callers receive null rather than an
        // empty map.
        if (viewGroup == 0L)
            return null;
        // Groups the view ids by dimension number; for example, views 11 and 12 of Account give
        // {"Account": [11, 12]}.
        return Arrays.stream(BusinessDataServiceHelper.load("eb_view", "id,dimension", new QFilter("viewgroup", "=", viewGroup).toArray()))
                .collect(Collectors.groupingBy(v -> v.getString("dimension.number"),
                        Collectors.mapping(v -> v.getLong("id"), Collectors.toList())));
    }
}
