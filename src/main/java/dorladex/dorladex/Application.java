/*
 * Runs a configuration wizard in a window. main loads settings from the file named by the first
 * argument, or from the bundled configurator.properties. The constructor connects a Server,
 * creates the Script that makes the pages, and shows the page named by the firstPage setting. Next
 * pushes the current page onto history and shows its successor; Back and summary double-clicks cut
 * history back to an earlier page. Showing a FinalIntPage rebuilds its summary from history, and
 * Finish sends the server's changes and reports the result in a dialog.
 */
package dorladex.dorladex;

import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import dorladex.dorladex.server.Server;

// The wizard's window: the page's name, the page, and Back / Next / Finish.
public class Application extends Frame {
    private Server server;
    private Script script;
    private Vector history = new Vector();  // the pages passed on the way
    private Page page;
    private Label title = new Label();
    private Button back = new Button("Back");
    private Button next = new Button("Next");
    private Button finish = new Button("Finish");

    public Application(Properties settings) throws IOException {
        super("Configurator " + Patch.getVersion());
        server = new Server(settings);
        script = new Script(this, server, settings.getProperty("family"));
        title.setFont(new Font("Dialog", Font.BOLD, 14));
        add("North", title);
        Panel buttons = new Panel();
        buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(back);
        buttons.add(next);
        buttons.add(finish);
        add("South", buttons);
        showPage(script.getPage(settings.getProperty("firstPage")));
        pack();
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        InputStream in = args.length > 0 ? new FileInputStream(args[0])
            : Application.class.getResourceAsStream("/configurator.properties");
        settings.load(in);
        in.close();
        new Application(settings).setVisible(true);
    }

    private void showPage(Page p) {
        if (page != null) {
            remove(page);
        }
        page = p;
        add("Center", page);
        title.setText(page.getDisplayName());
        // Back is enabled only when history holds a page, so the back branch of action always
        // finds a last element.
        back.setEnabled(history.size() > 0);
        next.setEnabled(!(page instanceof FinalIntPage));
        finish.setEnabled(page instanceof FinalIntPage);
        // The summary is rebuilt each time the final page is shown, so it reflects edits made
        // after going back.
        if (page instanceof FinalIntPage) {
            ((FinalIntPage) page).summarize(history);
        }
        validate();
    }

    // Returns to a page passed on the way.
    void back(Page p) {
        // Cuts history to the pages before p: with history [A, B, C] and p = B, indexOf gives 1
        // and history becomes [A].
        history.setSize(history.indexOf(p));
        showPage(p);
    }

    public boolean handleEvent(Event e) {
        if (e.id == Event.WINDOW_DESTROY) {
            System.exit(0);
        }
        return super.handleEvent(e);
    }

    public boolean action(Event e, Object arg) {
        // Because && short-circuits, an invalid page is neither asked for its successor nor pushed
        // onto history.
        if (e.target == next && page.validateInputs()) {
            Page p = page.nextPage();
            if (p != null) {
                history.addElement(page);
                showPage(p);
            }
        } else if (e.target == back) {
            back((Page) history.lastElement());
        } else if (e.target == finish) {
            String message;
            try {
                message = server.sendChanges() + " changes were sent to the " + script.getFamily() + ".";
            } catch (InDemoModeException ex) {
                message = "Demo mode: there is no device, so nothing was sent.";
            } catch (RuntimeException ex) {
                message = "Sending failed: " + ex.getMessage();
            }
            ButtonDialog.Report(this, "Finish", message);
        }
        return true;
    }
}
