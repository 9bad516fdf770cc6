/*
 * Holds one on/off value that is set once at construction.
 */
package session;

public class BooleanFlag {
    public final boolean enabled;

    public BooleanFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
