package dorladex.dorladex;

// Thrown when there is no device to send a command to.
public class InDemoModeException extends Exception {
}
