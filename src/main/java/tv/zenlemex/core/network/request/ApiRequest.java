/*
 * A plain holder that pairs a target URL with an optional JSON body.
 */
package tv.zenlemex.core.network.request;

/** One call to the backend: its full URL and, for a POST, the body sent as JSON. */
public class ApiRequest {
    public String url;
    /** Null for a GET. */
    public BaseRequest body;
}
