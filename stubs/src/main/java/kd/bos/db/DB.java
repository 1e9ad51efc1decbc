// Stand-in of the host platform's database access, on an embedded H2 database (system property db.url).
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;

public class DB {

    private static Connection connection;

    private static synchronized Connection connection() throws SQLException {
        if (connection == null)
            connection = DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:mem:epm;DB_CLOSE_DELAY=-1"));
        return connection;
    }

    /**
     * The name and route are ignored here and every query runs on one shared H2 connection,
     * whereas the platform chooses the database from the route.
     */
    public static synchronized DataSet queryDataSet(String name, DBRoute route, SqlBuilder sql) {
        try (PreparedStatement ps = connection().prepareStatement(sql.getSql())) {
            for (int i = 0; i < sql.getParams().size(); i++)
                ps.setObject(i + 1, sql.getParams().get(i));
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Object[] row = new Object[rs.getMetaData().getColumnCount()];
                    for (int i = 0; i < row.length; i++)
                        row[i] = rs.getObject(i + 1);
                    rows.add(row);
                }
            }
            return new DataSet(rows.iterator());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a row (column fid and the others) into the table, adding what is missing of it. */
    public static synchronized void write(String table, Map<String, Object> columns) {
        try (Statement st = connection().createStatement()) {
            st.execute("create table if not exists " + table + " (fid bigint primary key)");
            for (Map.Entry<String, Object> column : columns.entrySet())
                st.execute("alter table " + table + " add column if not exists " + column.getKey()
                        + (column.getValue() instanceof Long ? " bigint" : " varchar"));
            String sql = "merge into " + table + " (" + String.join(",", columns.keySet()) + ") key(fid) values ("
                    + String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
            try (PreparedStatement ps = connection().prepareStatement(sql)) {
                int i = 0;
                for (Object value : columns.values())
                    ps.setObject(++i, value);
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
