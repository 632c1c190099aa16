/*
 * Puts a text field and a fixed units label side by side without gaps; only the field's text is
 * read or written.
 */
package dorladex.dorladex;

import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

// A number entry field followed by its units.
public class DecWithUnitsEntryField extends Panel {
    private TextField field;

    public DecWithUnitsEntryField(TypeSpec spec, int columns, String units) {
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        field = new TextField(columns);
        add(field);
        add(new Label(units));
    }

    public String getText() {
        return field.getText();
    }

    public void setText(String text) {
        field.setText(text);
    }
}
