package Models;

/**
 * A failure while preparing an API call, such as a missing server address. Its message is shown
 * to the user.
 */
public class MyException extends Exception {

    public MyException(String message) {
        super(message);
    }
}
