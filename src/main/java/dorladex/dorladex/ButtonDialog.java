/*
 * Shows a modal message dialog with one label per message line, stacked in a single column above
 * an OK button; any action event closes it.
 */
package dorladex.dorladex;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

// A modal message box with an OK button.
public class ButtonDialog extends Dialog {
    private ButtonDialog(Frame parent, String title, String message) {
        super(parent, title, true);
        Panel lines = new Panel();
        lines.setLayout(new GridLayout(0, 1));
        // StringTokenizer skips empty tokens, so blank lines in the message produce no empty
        // labels.
        StringTokenizer st = new StringTokenizer(message, "\n");
        while (st.hasMoreTokens()) {
            lines.add(new Label(st.nextToken()));
        }
        add("Center", lines);
        Panel buttons = new Panel();
        buttons.add(new Button("OK"));
        add("South", buttons);
        pack();
    }

    public boolean action(Event e, Object arg) {
        dispose();
        return true;
    }

    public static void Report(Frame parent, String title, String message) {
        new ButtonDialog(parent, title, message).setVisible(true);
    }
}
