package Networking;

/**
 * A failed request: the HTTP code (0 when there was no reply) and a message for the user.
 */
public class ResultError {
    public int code;
    public String message;

    public ResultError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
