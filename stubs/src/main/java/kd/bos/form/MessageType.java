// Stand-in of the host platform's message types.
package kd.bos.form;

public enum MessageType {
    Notice;

    public int getValue() {
        return ordinal();
    }
}
