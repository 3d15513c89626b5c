package CherryException;

/**
 * The procedures reply could not be read.
 */
public class ProcedureException extends Exception {

    public ProcedureException(String message) {
        super(message);
    }
}
