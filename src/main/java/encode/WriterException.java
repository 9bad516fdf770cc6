/*
 * Checked exception for encoding failures; it can be built empty, with a message, or around a
 * cause.
 */
package encode;

public final class WriterException extends Exception {

    public WriterException() {}

    public WriterException(String message) {
        super(message);
    }

    public WriterException(Throwable cause) {
        super(cause);
    }

}
