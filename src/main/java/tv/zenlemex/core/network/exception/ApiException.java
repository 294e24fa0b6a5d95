/*
 * Carries an error reply from the backend. ResponseConverter throws it for any nonzero code, so a
 * subscriber can read the code and the raw data to choose its reaction.
 */
package tv.zenlemex.core.network.exception;

/** The backend answered with an error code: its code, its msg and its data. */
public class ApiException extends Exception {
    private final int code;
    private final Object data;

    public ApiException(int code, String message, Object data) {
        super(message);
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    /** The error's data: a JSONObject or JSONArray, a plain value, or null. */
    public Object getData() {
        return data;
    }

    /**
     * Joins the code and the message with one space, so code 50001 with msg "x" gives "50001 x".
     */
    public String getErrorMsg() {
        return code + " " + getMessage();
    }
}
