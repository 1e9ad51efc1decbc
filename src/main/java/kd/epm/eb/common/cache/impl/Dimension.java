/*
 * Copies a dimension row's id, number and membermodel; membermodel names the entity that
 * ModelCacheHelper.getMembers loads this dimension's members from.
 */
package kd.epm.eb.common.cache.impl;

import kd.bos.dataentity.entity.DynamicObject;

public class Dimension {

    private final Long id;
    private final String number;
    private final String memberModel;

    public Dimension(DynamicObject dimension) {
        this.id = dimension.getLong("id");
        this.number = dimension.getString("number");
        this.memberModel = dimension.getString("membermodel");
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getMemberModel() {
        return memberModel;
    }
}
