package dorladex.dorladex;

import java.awt.Frame;
import java.awt.TextField;

// The form that a value must have: a regular expression from the server's schema.
public class TypeSpec {
    private String pattern;

    public TypeSpec(String pattern) {
        this.pattern = pattern;
    }

    public boolean check(String value) {
        // String.matches needs the whole value to match the pattern.
        return value.matches(pattern);
    }

    public boolean check(TextField field) {
        return check(field.getText());
    }

    /**
     * what names the entry in the message.
     */
    public static void DisplayErrorDialog(Frame parent, String what) {
        ButtonDialog.Report(parent, "Invalid Entry", "The " + what + " is not valid.");
    }
}
