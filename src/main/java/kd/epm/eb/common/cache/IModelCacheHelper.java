package kd.epm.eb.common.cache;

import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

/**
 * A model's cached metadata: the model, its dimensions, and members per dimension and view.
 */
public interface IModelCacheHelper {

    Model getModelobj();

    Dimension getDimension(Long id);

    Dimension getDimension(String number);

    /** The members of the dimension; with a view (not null or 0), the view members of that view. */
    List<Member> getMembers(String dimensionNumber, Long viewId);

    Member getMember(String dimensionNumber, Long viewId, Long memberId);

    /** The direct children, in the member's own view. */
    List<Member> getChildren(Member member, boolean includeSelf);

    Member getParent(Long viewId, Member member);

    /** Dimension number to the view ids of the dataset's view group, or null when it has none. */
    Map<String, List<Long>> getViewGroupViewsByDataSet(Long datasetId);
}
