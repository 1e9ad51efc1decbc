/*
 * Turns a Member into an OLAP CubeMember and puts it into the cube named by a dataset's number, in
 * the database from ShrekConfig.
 */
package kd.epm.eb.common.shrek.controller;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import olap.OlapEngine;

/**
 * Puts dimension members into OLAP: one cube per dataset, in the configured database.
 */
public class ShrekOlapServiceHelper {

    /**
     * Datasets form the outer loop, so each dataset receives every member before the next dataset
     * starts; an empty list of either writes nothing.
     */
    public static void addCubeMembers(Model model, List<Dataset> datasets, String dimensionNumber, List<Member> members, ShrekConfig config) {
        for (Dataset dataset : datasets) {
            for (Member member : members)
                updateCubeMember(model, dataset, dimensionNumber, member, config);
        }
    }

    public static void updateCubeMember(Model model, Dataset dataset, String dimensionNumber, Member member, ShrekConfig config) {
        // The member is placed under its parent by number, and its aggregation type and disable
        // flag travel with it.
        OlapEngine.putMember(config.getDatabase(), dataset.getNumber(), dimensionNumber,
                new OlapEngine.CubeMember(member.getNumber(), member.getParentNumber(), member.getAggType(), member.isDisable()));
    }

    /** Whether the model writes OLAP on its own. */
    public static boolean needDMLOlap(DynamicObject model) {
        // Reads the model's dmlolap flag.
        return model.getBoolean("dmlolap");
    }
}
