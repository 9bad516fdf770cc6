/*
 * Checked exception that carries an integer code next to its message, read back through getCode.
 */
package app.errors;

public final class ApiCodeException extends Exception {

    private final int code;

    public ApiCodeException(int code,  String message) {
        super(message);
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
