package state;

/**
 * Whether the GPS location provider, which auto-lock and the distance filter rely on, is on.
 */
public enum AutoLockState {
    ENABLED,
    DISABLED
}
