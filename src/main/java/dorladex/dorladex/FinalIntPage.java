package dorladex.dorladex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Event;
import java.awt.Label;
import java.awt.List;
import java.util.Vector;

// The summary of the changes that Finish sends.
public class FinalIntPage extends Page {
    /**
     * 16 visible rows, single selection.
     */
    private List list = new List(16, false);

    public void layoutPage() {
        setLayout(new BorderLayout());
        add("North", new Label("Finish sends these changes to the " + script.getFamily()
            + ". Double-click a line to change it."));
        add("Center", list);
    }

    public String getDisplayName() {
        return "Summary";
    }

    public Page nextPage() {
        return null;
    }

    // Has each page passed on the way generate its configuration anew, and lists the summary.
    void summarize(Vector pages) {
        // Summary and pending commands are cleared first, so each visit rebuilds them instead of
        // adding to the last visit's.
        server.clearChanges();
        for (int i = 0; i < pages.size(); i++) {
            ((Page) pages.elementAt(i)).generateConfiguration();
        }
        list.removeAll();
        for (int i = 0; i < server.summary.size(); i++) {
            list.add((String) ((Object[]) server.summary.elementAt(i))[0]);
        }
    }

    // A double-click on a line with a set action goes back to its page with the row selected.
    public void handleUserAction(Event e) {
        if (e.id == Event.ACTION_EVENT && e.target == list) {
            // List items and summary lines share indexes, as summarize adds one item per line in
            // order.
            Object[] line = (Object[]) server.summary.elementAt(list.getSelectedIndex());
            Table table = (Table) line[1];
            if (table != null) {
                Component c = table;
                // The table must sit inside a Page, since this walk stops only at one.
                while (!(c instanceof Page)) {
                    c = c.getParent();
                }
                ((Application) window).back((Page) c);
                // The row is selected after going back, once its page is shown again.
                table.selectRow(((Integer) line[2]).intValue());
            }
        }
    }
}
