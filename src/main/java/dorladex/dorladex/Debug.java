/*
 * Writes diagnostic messages and stack traces to standard error.
 */
package dorladex.dorladex;

public class Debug {
    public static void report(String message) {
        System.err.println(message);
    }

    public static void printStackTrace(Exception e) {
        e.printStackTrace();
    }
}
