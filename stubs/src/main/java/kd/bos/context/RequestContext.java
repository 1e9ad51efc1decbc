// Stand-in of the host platform's request context: the current user and trace id.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();
    private final String traceId = UUID.randomUUID().toString();
    private long currUserId = 1L;

    public static RequestContext get() {
        return CONTEXT;
    }

    public String getTraceId() {
        return traceId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
