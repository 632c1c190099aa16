/*
 * A plain AWT button that shows the given text label.
 */
package dorladex.dorladex;

import java.awt.Button;

public class IconButton extends Button {
    public IconButton(String label) {
        super(label);
    }
}
