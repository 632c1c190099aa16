/*
 * A text field sized to a given number of columns.
 */
package dorladex.dorladex;

import java.awt.TextField;

public class FormattedEntryField extends TextField {
    public FormattedEntryField(int columns) {
        super(columns);
    }
}
