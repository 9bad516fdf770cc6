package state;

/**
 * State of a runtime permission: granted; denied, but the app may explain and ask again; or
 * denied without that chance (never asked or "don't ask again").
 */
public enum PermissionState {
    GRANTED,
    DENIED,
    BLOCKED
}
