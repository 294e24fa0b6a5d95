/*
 * A typed envelope that ResponseConverter fills only after a zero code.
 */
package tv.zenlemex.core.network.response;

/** The backend's answer: {code (or errno), msg, data}; code 0 is success. */
public class ApiResponse<T> {
    public int code;
    public String msg;
    public T data;
}
