/*
 * Stand-in for the hosting platform's RequestContext: the current request's user and client
 * address, per thread. The host sets it.
 */
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private long currUserId;
    private String clientFullContextPath;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext requestContext) {
        CURRENT.set(requestContext);
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getClientFullContextPath() {
        return clientFullContextPath;
    }

    public void setClientFullContextPath(String clientFullContextPath) {
        this.clientFullContextPath = clientFullContextPath;
    }
}
