package app.network;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.SocketException;

/**
 * A PrintStream that swallows write errors like any other, but lets the caller turn a recorded
 * error into a SocketException before writing again (SocketClient.send).
 */
public final class CheckedPrintStream extends PrintStream {

    public CheckedPrintStream(OutputStream out) {
        super(out);
    }

    /**
     * checkError flushes the stream first, so an error of the last write is seen here.
     */
    public void throwIfError() throws SocketException {
        if (checkError()) {
            throw new SocketException("Socket stream failed");
        }
    }
}
