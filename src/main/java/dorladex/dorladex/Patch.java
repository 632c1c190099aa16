/*
 * Exposes a fixed version string through one static accessor.
 */
package dorladex.dorladex;

public class Patch {
    public static String getVersion() {
        return "a";
    }
}
