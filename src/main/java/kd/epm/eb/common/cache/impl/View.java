package kd.epm.eb.common.cache.impl;

import java.util.Set;

public class View {

    /** Dimensions that have no views: their members go to OLAP directly. */
    public static final Set<String> NoViewDimNums = Set.of("Period", "Currency", "Version", "DataType", "AuditTrail");
}
