package kd.epm.eb.common.cache.impl;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A member in a view (an eb_viewmember row). Its id is the source member's id; its parent is a
 * view member of the same view.
 */
public class ViewMember extends Member {

    private final Long memberId;
    private final Long viewId;

    public ViewMember(DynamicObject row) {
        super(row);
        this.memberId = row.getLong("memberid");
        this.viewId = row.getLong("view_id");
    }

    @Override
    public Long getId() {
        return memberId;
    }

    public Long getViewId() {
        return viewId;
    }
}
