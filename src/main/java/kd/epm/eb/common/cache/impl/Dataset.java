/*
 * Holds a dataset's id and number; ShrekOlapServiceHelper uses the number as the cube name.
 */
package kd.epm.eb.common.cache.impl;

public class Dataset {

    private final Long id;
    private final String number;

    public Dataset(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
