package dorladex.dorladex;

import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.TextField;

// A password field and a checkbox for "no password".
public class PasswordPanel extends Panel {
    private TextField field;
    private Checkbox noPassword;

    public PasswordPanel(Script script, String prompt, int columns, TypeSpec spec, String noPasswordLabel) {
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        field = new TextField(columns);
        // Typed characters show as '*'.
        field.setEchoChar('*');
        add(field);
        noPassword = new Checkbox(noPasswordLabel);
        add(noPassword);
    }

    // "" for no password, null when nothing was typed (the password stays as it is).
    public String getText() {
        // The checkbox takes precedence over anything typed.
        if (noPassword.getState()) {
            return "";
        }
        return field.getText().length() == 0 ? null : field.getText();
    }
}
