/*
 * Checked exception carrying user-facing error messages from mine operations, optionally with a
 * cause.
 */
package obdevan;

public class MineOperationException extends Exception {
    public MineOperationException(String message) {
        super(message);
    }

    public MineOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
