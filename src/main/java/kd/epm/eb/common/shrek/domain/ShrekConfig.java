package kd.epm.eb.common.shrek.domain;

/**
 * Where a model's cubes are kept in OLAP.
 */
public class ShrekConfig {

    private final String database;

    public ShrekConfig(String database) {
        this.database = database;
    }

    public String getDatabase() {
        return database;
    }
}
