// Stand-in of the OLAP engine: keeps each cube's dimension members in memory.
package olap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OlapEngine {

    /** A cube's dimension member. */
    public record CubeMember(String number, String parent, String aggregation, boolean disable) {
    }

    private static final Map<String, Map<String, CubeMember>> DIMENSIONS = new ConcurrentHashMap<>();

    /** Adds the member to the cube's dimension, or replaces the one with its number. */
    public static void putMember(String database, String cube, String dimension, CubeMember member) {
        DIMENSIONS.computeIfAbsent(database + "/" + cube + "/" + dimension, k -> new LinkedHashMap<>()).put(member.number(), member);
    }

    public static Map<String, CubeMember> getMembers(String database, String cube, String dimension) {
        return DIMENSIONS.getOrDefault(database + "/" + cube + "/" + dimension, Map.of());
    }
}
