/*
 * Base for dialogs that sets modality, resizability and size. Buttons made by createOkButton or
 * createCancelButton report through actionPerformed to the subclass's buttonClicked. LinkLabel
 * forwards link clicks to the enclosing dialog, which opens the Script's help for the topic.
 */
package dorladex.dorladex;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// A dialog whose buttons report to buttonClicked and whose links show help.
public abstract class JMDialog extends Dialog implements ActionListener {
    protected Script script;
    protected Frame parent;

    public JMDialog(Frame parent, String title, boolean modal, Script script, Application application,
                    boolean resizable, boolean centered, int width, int height) {
        super(parent, title, modal);
        this.parent = parent;
        this.script = script;
        setResizable(resizable);
        setSize(width, height);
    }

    public abstract void buttonClicked(Object target, String label);

    protected IconButton createOkButton() {
        return createButton("OK");
    }

    protected IconButton createCancelButton() {
        return createButton("Cancel");
    }

    private IconButton createButton(String label) {
        IconButton button = new IconButton(label);
        // The dialog listens to its own buttons; a button added without this registration never
        // reaches buttonClicked.
        button.addActionListener(this);
        return button;
    }

    public void actionPerformed(ActionEvent e) {
        // A Button's action command defaults to its label, so buttonClicked receives OK or Cancel.
        buttonClicked(e.getSource(), e.getActionCommand());
    }

    public void linkClicked(Object target, String topic) {
        script.showHelp(topic);
    }

    public void close() {
        dispose();
    }
}
