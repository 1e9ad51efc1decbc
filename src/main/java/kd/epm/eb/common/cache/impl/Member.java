/*
 * Copies a member row's fields once, reading dimension.number and parent.number through reference
 * paths. getId and getRowId agree here, but ViewMember overrides getId with the source member id,
 * so parent links always go through row ids: getParentRowId of a child equals getRowId of its
 * parent, and ModelCacheHelper matches them that way. Only aggType can change after construction.
 * The static of maps each row to one Member in list order.
 */
package kd.epm.eb.common.cache.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A dimension member as the model cache and OLAP see it.
 */
public class Member {

    private final long rowId;
    private final String dimensionNumber;
    private final String number;
    private final long parentRowId;
    private final String parentNumber;
    private final boolean disable;
    private String aggType;

    public Member(DynamicObject row) {
        this.rowId = row.getLong("id");
        this.dimensionNumber = row.getString("dimension.number");
        this.number = row.getString("number");
        // The parent's row id, which is compared with getRowId rather than getId when children and
        // parents are looked up.
        this.parentRowId = row.getLong("parent_id");
        // OLAP places members under this parent number, not under the id.
        this.parentNumber = row.getString("parent.number");
        this.disable = row.getBoolean("disable");
        this.aggType = row.getString("aggoprt");
    }

    public static List<Member> of(List<DynamicObject> rows, boolean isAccount) {
        return rows.stream().map(Member::new).collect(Collectors.toList());
    }

    public Long getId() {
        return rowId;
    }

    /** The id of the row itself, which children name as their parent. */
    public long getRowId() {
        return rowId;
    }

    public long getParentRowId() {
        return parentRowId;
    }

    public String getDimensionNumber() {
        return dimensionNumber;
    }

    public String getNumber() {
        return number;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public boolean isDisable() {
        return disable;
    }

    public String getAggType() {
        return aggType;
    }

    public void setAggType(String aggType) {
        this.aggType = aggType;
    }
}
