// Stand-in of the host platform's database route: one embedded database serves every route.
package kd.bos.db;

public class DBRoute {

    public DBRoute(String name) {
    }
}
