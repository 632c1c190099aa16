/*
 * Base class for the GUI tests. A test calls startDevice when it needs a device, then start to
 * open the Application, then drives it with click, type, toggle and the dialog helpers.
 * startDevice sets the shared port field, and ask and start read it; left at 0, it makes start use
 * demo mode. Every event goes through the AWT event queue and is followed by sync, so assertions
 * see its effects. Dialogs are found by polling Window.getWindows, and each window is disposed
 * after every test.
 */
package dorladex.dorladex;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;

import device.Device;

// Starts the device stand-in and the wizard, and works the wizard's windows as a user would.
public abstract class Wizard {
    // alice with a site entry, bob with only PPP commands, carl with other commands
    protected static final String[] USERS = {
        "authentication.local.user.alice.password=secret", "site.alice.telephone=5551234",
        "site.alice.dialback=Enabled", "site.alice.port.1.telephone=none", "site.alice.port.3.telephone=none",
        "site.alice.idle time=900", "site.alice.time.session=0",
        "authentication.local.user.bob.commands=set ppp", "authentication.local.user.carl.commands=set telnet"
    };
    protected Application app;
    /**
     * Zero until startDevice runs, which makes start pass an empty device address.
     */
    protected int port;

    /**
     * Also disposes dialogs still open after a failed assertion, so the next test starts with no
     * windows.
     */
    @After
    public void closeWindows() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            windows[i].dispose();
        }
    }

    // Starts the device stand-in on a free loopback port, holding the given KEY=VALUE lines.
    protected void startDevice(String[] keys) throws Exception {
        // Binding port 0 lets the system pick a free port; the probe is closed so that Device.main
        // can bind that same number.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        // Device.main accepts connections in an endless loop, so it gets its own daemon thread,
        // which does not keep the JVM alive after the tests.
        Thread thread = new Thread() {
            public void run() {
                try {
                    Device.main(new String[] {String.valueOf(port)});
                } catch (Exception e) {
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        // Polls until the server answers, with up to 102 tries 50 ms apart (about five seconds);
        // when tries reaches 101, the last failure is rethrown.
        for (int tries = 0; ; tries++) {
            try {
                ask("list config");
                break;
            } catch (Exception e) {
                if (tries > 100) throw e;
                Thread.sleep(50);
            }
        }
        for (int i = 0; i < keys.length; i++) {
            ask("set " + keys[i]);
        }
    }

    // The device's answer to one command.
    protected String ask(String command) throws Exception {
        // Opens one connection per command and collects lines up to the lone ">" prompt, each
        // ending in '\n', so callers can search for "KEY=VALUE\n".
        Socket socket = new Socket("127.0.0.1", port);
        // Autoflush makes println send the command at once.
        new PrintWriter(socket.getOutputStream(), true).println(command);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        StringBuffer answer = new StringBuffer();
        for (String line = in.readLine(); !line.equals(">"); line = in.readLine()) {
            answer.append(line).append('\n');
        }
        socket.close();
        return answer.toString();
    }

    /**
     * Loads the bundled configurator.properties, then overrides the device address and the
     * RNDIntIPPage setting with the test's values.
     */
    protected static Properties settings(String device, String ipPage) throws Exception {
        Properties settings = new Properties();
        settings.load(Application.class.getResourceAsStream("/configurator.properties"));
        settings.put("device", device);
        settings.put("RNDIntIPPage", ipPage);
        return settings;
    }

    // Starts the wizard on the stand-in, or in demo mode when no device was started.
    protected void start(String ipPage) throws Exception {
        app = new Application(settings(port == 0 ? "" : "127.0.0.1:" + port, ipPage));
        app.setVisible(true);
        // Waits until the events queued by showing the window have been handled.
        sync();
    }

    /**
     * Walks depth-first in component order, adding a match before its own children; the index
     * passed to find counts in this order.
     */
    protected static Vector all(Container root, Class type) {
        Vector found = new Vector();
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) found.addElement(children[i]);
            if (children[i] instanceof Container) found.addAll(all((Container) children[i], type));
        }
        return found;
    }

    protected static Component find(Container root, Class type, int index) {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException when fewer than index + 1
        // components match.
        return (Component) all(root, type).elementAt(index);
    }

    protected static Button button(Container root, String label) {
        Vector buttons = all(root, Button.class);
        for (int i = 0; i < buttons.size(); i++) {
            if (((Button) buttons.elementAt(i)).getLabel().equals(label)) return (Button) buttons.elementAt(i);
        }
        // Returns the first button in search order with this exact label.
        throw new AssertionError("no button " + label);
    }

    protected static Table table(Container root) {
        return (Table) find(root, Table.class, 0);
    }

    protected static void sync() throws Exception {
        // The Thread is never started and only serves as an empty Runnable; invokeAndWait returns
        // once every event queued before it has run.
        EventQueue.invokeAndWait(new Thread());
    }

    // Dispatches a user's event on the event thread; a modal dialog that it opens does not block the test.
    protected static void dispatch(final Component c, final AWTEvent e) throws Exception {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                c.dispatchEvent(e);
            }
        });
        // sync still returns while a modal dialog is open, because the dialog's own event loop
        // keeps handling the queue.
        sync();
    }

    protected static void click(Container root, String label) throws Exception {
        Button b = button(root, label);
        // Fires the button's action directly, with the label as the command, and without any mouse
        // events.
        dispatch(b, new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
    }

    protected static void press(Component c, int x, int y) throws Exception {
        // Sends only a press with click count 1, with no release or click event.
        dispatch(c, new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
    }

    protected static void toggle(Checkbox c) throws Exception {
        // setState alone fires no ItemEvent, so the new state is set and then announced as a
        // user's click would announce it.
        c.setState(!c.getState());
        dispatch(c, new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, c.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    }

    // Sets a text field's text on the event thread, where its peer expects it.
    protected static void type(Container root, int field, final String text) throws Exception {
        // field counts the container's TextFields in search order, starting at 0.
        final TextField f = (TextField) find(root, TextField.class, field);
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                f.setText(text);
            }
        });
    }

    // Adds a user through the Add User dialog; with a telephone, dialback on ports 1 and 3.
    protected void addUser(String name, String password, String telephone, String idle) throws Exception {
        click(app, "Add User...");
        Dialog d = dialog("Add User");
        type(d, 0, name);
        type(d, 1, password);
        if (telephone != null) {
            // Only the first JMCheckbox is toggled with an event, so the dialog can react;
            // Checkboxes 2 and 4 are then ticked directly, without events.
            toggle((Checkbox) find(d, JMCheckbox.class, 0));
            ((Checkbox) find(d, Checkbox.class, 2)).setState(true);
            ((Checkbox) find(d, Checkbox.class, 4)).setState(true);
            type(d, 2, telephone);
        }
        // In this dialog, text fields 0 to 3 are name, password, telephone and idle time; the idle
        // time is always typed, even the 600 the page shows for users without a site entry.
        type(d, 3, idle);
        close(d, "OK");
    }

    // Clicks a row of a table of six visible rows.
    protected static void selectRow(Table table, int row) throws Exception {
        // Rows are counted upward from the bottom of the preferred height, each font height plus 4
        // pixels tall. For example, a font height of 16 gives 20-pixel rows, and row 1 is pressed
        // 98 pixels above that bottom, 2 pixels inside the top of its row.
        int rowHeight = table.getFontMetrics(table.getFont()).getHeight() + 4;
        press(table, 5, table.getPreferredSize().height - (6 - row) * rowHeight + 2);
    }

    protected static Dialog dialog(String title) throws Exception {
        // Polls up to 200 times, 50 ms apart (about ten seconds), for a showing dialog with
        // exactly this title; the first match is returned.
        for (int tries = 0; tries < 200; tries++) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof Dialog && windows[i].isShowing() && ((Dialog) windows[i]).getTitle().equals(title)) {
                    return (Dialog) windows[i];
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    // Clicks a dialog's button and waits for the dialog to close.
    protected static void close(Dialog d, String label) throws Exception {
        click(d, label);
        // Waits up to about ten seconds for the dialog to hide, but goes on without failing if it
        // is still showing.
        for (int tries = 0; d.isShowing() && tries < 200; tries++) {
            Thread.sleep(50);
        }
        sync();
    }

    // The message of the box with this title, which is then closed with OK.
    protected static String report(String title) throws Exception {
        Dialog d = dialog(title);
        // The message is the dialog's first Label in search order.
        String message = ((Label) find(d, Label.class, 0)).getText();
        close(d, "OK");
        return message;
    }
}
