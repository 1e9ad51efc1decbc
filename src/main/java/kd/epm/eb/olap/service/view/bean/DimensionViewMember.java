/*
 * Pairs a view member row with its model id, so the two travel together from building to saving.
 */
package kd.epm.eb.olap.service.view.bean;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A member's view member (an eb_viewmember row) in a model.
 */
public class DimensionViewMember {

    private final Long model;
    private final DynamicObject viewMember;

    public DimensionViewMember(Long model, DynamicObject viewMember) {
        this.model = model;
        this.viewMember = viewMember;
    }

    public Long getModel() {
        return model;
    }

    /**
     * Reads the id from the row on each call, so it reflects an id the row received after
     * construction.
     */
    public Long getViewMemberId() {
        return viewMember.getLong("id");
    }

    public DynamicObject getViewMember() {
        return viewMember;
    }
}
