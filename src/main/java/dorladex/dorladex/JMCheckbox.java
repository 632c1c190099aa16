/*
 * Turns each item state change of an AWT checkbox into an ActionEvent whose command is the
 * checkbox label, and delivers it to the listeners added through addActionListener.
 */
package dorladex.dorladex;

import java.awt.AWTEventMulticaster;
import java.awt.Checkbox;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

// A checkbox that tells its action listeners when the user changes its state.
public class JMCheckbox extends Checkbox implements ItemListener {
    private ActionListener listener;

    public JMCheckbox(String label) {
        super(label);
        addItemListener(this);
    }

    public void addActionListener(ActionListener l) {
        // AWTEventMulticaster chains the listeners, so each added listener receives every event.
        listener = AWTEventMulticaster.add(listener, l);
    }

    public void itemStateChanged(ItemEvent e) {
        if (listener != null) {
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getLabel()));
        }
    }
}
