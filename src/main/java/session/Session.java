/*
 * Holds a session's owner, size, flag and timestamp, all fixed at construction, and exposes size
 * and flag through SessionInfo.
 */
package session;

public class Session implements SessionInfo{

    public final BooleanFlag flag;
    public final Size size;
    public final SettingsRequestInfo owner;
    public final long timestamp;

    // The two trailing ints are accepted but not stored.
    public Session(long timestamp, SettingsRequestInfo owner, Size size, BooleanFlag flag, int reservedFirst, int reservedSecond) {
        this.timestamp = timestamp;
        this.owner = owner;
        this.size = size;
        this.flag = flag;
    }

    @Override
    public Size getSize() {
        return size;
    }

    @Override
    public BooleanFlag getFlag() {
        return flag;
    }

    public SettingsRequestInfo getOwner() {
        return owner;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The session counts as expired once the given time is past the stored timestamp. With
     * timestamp 100, a time of 100 is not expired and a time of 101 is.
     */
    public boolean isExpired(long currentTimestamp){
        return timestamp < currentTimestamp;
    }
}
