/*
 * Collects filters in the order they are added; add returns the builder for chaining, and toArrays
 * gives an empty array when nothing was added.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class QFBuilder {

    private final List<QFilter> filters = new ArrayList<>();

    public QFBuilder add(String property, String cp, Object value) {
        filters.add(new QFilter(property, cp, value));
        return this;
    }

    public QFilter[] toArrays() {
        return filters.toArray(new QFilter[0]);
    }
}
