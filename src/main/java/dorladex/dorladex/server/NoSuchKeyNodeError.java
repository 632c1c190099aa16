package dorladex.dorladex.server;

// Thrown for a key that the device does not hold.
public class NoSuchKeyNodeError extends Error {
    /**
     * An Error, so callers need not declare or catch it.
     */
    public NoSuchKeyNodeError(String key) {
        super(key);
    }
}
