// Stand-in of the host platform's log: writes to standard error.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void error(Throwable e) {
        System.err.println("ERROR " + name + ": " + e);
    }

    public void warn(String message) {
        System.err.println("WARN " + name + ": " + message);
    }
}
