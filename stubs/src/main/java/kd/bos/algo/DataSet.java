// Stand-in of the host platform's query result set: the rows an SQL query gave.
package kd.bos.algo;

import java.util.Iterator;

public class DataSet {

    private final Iterator<Object[]> rows;

    public DataSet(Iterator<Object[]> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public void close() {
    }
}
