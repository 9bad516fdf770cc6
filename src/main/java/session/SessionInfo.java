/*
 * Read-only access to a session's size and its boolean flag.
 */
package session;

public interface SessionInfo {
    Size getSize();

    BooleanFlag getFlag();
}
