// Stand-in of the host platform's query filter: "=", "!=" and "in" on a property, joined with and.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    public boolean test(DynamicObject row) {
        Object v = row.get(property);
        // Any operator other than "in" and "!=" is treated as equality here, unlike the platform's
        // QFilter, which also supports comparisons such as ">" and "like".
        boolean hit = "in".equals(cp) ? ((Collection<?>) value).stream().anyMatch(o -> same(v, o))
                : "!=".equals(cp) != same(v, value);
        return hit && ands.stream().allMatch(f -> f.test(row));
    }

    /** A reference compares by its id, numbers by their value. */
    private static boolean same(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).get("id") : a;
        if (a instanceof Number && b instanceof Number)
            return ((Number) a).longValue() == ((Number) b).longValue();
        return Objects.equals(a, b);
    }
}
