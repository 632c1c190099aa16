/*
 * Holds the device's configuration and talks to the device over a line-based socket protocol: each
 * command is one line, and the answer is the lines up to one holding only ">". On construction it
 * loads the schema resource. When a device address is set, it also loads every key=value line from
 * "list config" into the store; without one, commands throw InDemoModeException. Keys matching a
 * schema "node." pattern are served by CategoryNode objects created on demand. Other keys live in
 * the store, and their sets and deletes are queued as commands. sendChanges sends the queue, then
 * lets each node send its own changes.
 */
package dorladex.dorladex.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import dorladex.dorladex.InDemoModeException;
import dorladex.dorladex.Table;
import dorladex.dorladex.TypeSpec;

// The device's configuration: a key store loaded from the device, the changes to send back,
// the category nodes of the schema, and the summary of the changes.
public class Server {
    public static final String NO_VALUE = "";
    public Vector summary = new Vector();  // {line, table, row} for each line
    private Properties settings;
    private Properties schema = new Properties();
    private Hashtable store = new Hashtable();
    private Hashtable nodes = new Hashtable();
    private Vector pending = new Vector();  // "delete KEY" and "set KEY=VALUE" commands
    private Socket socket;
    private BufferedReader in;
    private PrintWriter out;

    // Connects to the "device" setting (host:port); with none, runs in demo mode.
    public Server(Properties settings) throws IOException {
        this.settings = settings;
        schema.load(Server.class.getResourceAsStream("/server.schema"));
        String device = settings.getProperty("device", "");
        if (device.length() > 0) {
            // Everything before the last colon is the host: for "h:2300" the host is h and the
            // port is 2300.
            int colon = device.lastIndexOf(':');
            socket = new Socket(device.substring(0, colon), Integer.parseInt(device.substring(colon + 1)));
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Autoflush makes println send each command at once, before the answer is awaited.
            out = new PrintWriter(socket.getOutputStream(), true);
            // sendCommand cannot throw InDemoModeException here because the socket is open; the
            // catch only satisfies the checked exception.
            try {
                StringTokenizer lines = new StringTokenizer(sendCommand("list config"), "\n");
                while (lines.hasMoreTokens()) {
                    String line = lines.nextToken();
                    // Each line splits at its first '=', so "a.b=x=y" stores key a.b with value
                    // x=y.
                    store.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
                }
            } catch (InDemoModeException e) {
            }
        }
    }

    // Sends one command line and returns the device's answer, without its closing ">" line.
    public synchronized String sendCommand(String command) throws InDemoModeException {
        // Synchronized so that one thread's command and its answer are not interleaved with
        // another's.
        if (socket == null) {
            throw new InDemoModeException();
        }
        out.println(command);
        StringBuffer answer = new StringBuffer();
        String line;
        try {
            // For the answer lines "a=1", "b=2", ">" the result is "a=1\nb=2\n".
            while ((line = in.readLine()) != null && !line.equals(">")) {
                answer.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read error is treated like the end of the stream; both end in the RuntimeException
            // below.
            line = null;
        }
        if (line == null) {
            throw new RuntimeException("The device closed the connection.");
        }
        return answer.toString();
    }

    public String getItemFromDatabase(String name) {
        return settings.getProperty(name);
    }

    public TypeSpec getTypeSpec(String key) {
        return new TypeSpec(schema.getProperty("type." + key));
    }

    public Object get(String key) {
        DataNode data = getDataNode(key);
        // A category node's value takes precedence over the store. When neither has a value,
        // NoSuchKeyNodeError is thrown, an Error rather than an Exception.
        Object value = data != null ? data.getValue(true) : store.get(key);
        if (value == null) {
            throw new NoSuchKeyNodeError(key);
        }
        return value;
    }

    public void set(String key, String value) {
        DataNode data = getDataNode(key);
        // A node value is only flagged as changed, for the node to send itself. A store value
        // queues one set command per call, so setting a key twice queues two commands.
        if (data != null) {
            data.value = value;
            data.changed = true;
        } else {
            store.put(key, value);
            pending.addElement("set " + key + "=" + value);
        }
    }

    // Deletes the key and all below it.
    public void markForDelete(String key) {
        // Removing from nodes drops the cached category nodes at and below the key, so they are
        // created again on next use.
        removeKey(store, key);
        removeKey(nodes, key);
        pending.addElement("delete " + key);
    }

    // Removes the key and all below it from the table.
    private static void removeKey(Hashtable table, String key) {
        // Enumerates a clone so that removals do not disturb the enumeration.
        for (Enumeration e = ((Hashtable) table.clone()).keys(); e.hasMoreElements();) {
            String k = (String) e.nextElement();
            // The dot test separates siblings with a common prefix: deleting port.1 removes port.1
            // and port.1.baud but not port.10.
            if (k.equals(key) || k.startsWith(key + ".")) {
                table.remove(k);
            }
        }
    }

    // The distinct names one level below the key, in order; null when none.
    public String[] listChildren(String key) {
        Vector names = new Vector();
        for (Enumeration e = store.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (name.startsWith(key + ".")) {
                // For key port and stored name port.2.modem.command, the child is 2.
                name = new StringTokenizer(name.substring(key.length() + 1), ".").nextToken();
                int i = 0;
                // Insertion keeps names sorted by String.compareTo and skips duplicates, so 10
                // comes before 2.
                while (i < names.size() && ((String) names.elementAt(i)).compareTo(name) < 0) {
                    i++;
                }
                if (i == names.size() || !names.elementAt(i).equals(name)) {
                    names.insertElementAt(name, i);
                }
            }
        }
        if (names.size() == 0) {
            return null;
        }
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    // The value node of a key under a category of the schema, or null.
    private DataNode getDataNode(String key) {
        // For port.2.modem.command the category is port.2.modem and the child name is command; a
        // key without a dot has the empty category and is its own child name.
        int dot = key.lastIndexOf('.');
        String category = key.substring(0, Math.max(dot, 0));
        CategoryNode node = (CategoryNode) nodes.get(category);
        // Runs only when no node is cached, and stops at the first matching node.PATTERN entry the
        // enumeration meets; node.port.*.modem against port.2.modem gives keyNames {2}.
        for (Enumeration e = schema.keys(); node == null && e.hasMoreElements();) {
            String name = (String) e.nextElement();
            String[] keyNames = name.startsWith("node.") ? match(name.substring(5), category) : null;
            if (keyNames != null) {
                try {
                    node = (CategoryNode) Class.forName(schema.getProperty(name)).newInstance();
                } catch (Exception ex) {
                    throw new RuntimeException(ex.toString());
                }
                node.server = this;
                node.keyNames = keyNames;
                node.addChildren();
                // A new node reads its values from the device before it is cached.
                node.getValuesFromServer();
                nodes.put(category, node);
            }
        }
        // A node without that child name yields null, so get and set fall back to the store.
        return node == null ? null : (DataNode) node.getChildNodeByName(key.substring(dot + 1));
    }

    // The parts of the key that stand for the pattern's "*" parts, or null when it does not match.
    private static String[] match(String pattern, String key) {
        StringTokenizer p = new StringTokenizer(pattern, ".");
        StringTokenizer k = new StringTokenizer(key, ".");
        // A pattern matches only keys with the same number of parts.
        if (p.countTokens() != k.countTokens()) {
            return null;
        }
        Vector names = new Vector();
        while (p.hasMoreTokens()) {
            String part = p.nextToken();
            String name = k.nextToken();
            if (part.equals("*")) {
                names.addElement(name);
            } else if (!part.equals(name)) {
                return null;
            }
        }
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    // Sends the pending deletes and sets, then each category node's changes; returns the count of commands.
    public int sendChanges() throws InDemoModeException {
        if (socket == null) {
            throw new InDemoModeException();
        }
        // The returned count covers only the queued commands, not what the nodes send.
        int count = pending.size();
        for (int i = 0; i < count; i++) {
            sendCommand((String) pending.elementAt(i));
        }
        pending.removeAllElements();
        for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
            CategoryNode node = (CategoryNode) e.nextElement();
            // Each node is handed its local values with sendSets true, then reads its values
            // again.
            node.customLocalToServer(true, new StatusInfo());
            node.getValuesFromServer();
        }
        return count;
    }

    public void clearChanges() {
        // Also discards queued commands; FinalIntPage calls this before the passed pages generate
        // their configuration again, so only what they set now stays queued.
        summary.removeAllElements();
        pending.removeAllElements();
    }

    public int addSummaryHeader(int level, String text, String page) {
        // Indents four spaces per level, up to level 3 within the twelve-space string. The line
        // has no table or row until addSetAction. Returns the line's index.
        summary.addElement(new Object[] {"            ".substring(0, 4 * level) + text, null, null});
        return summary.size() - 1;
    }

    public int addSummaryValue(int level, String name, String value, String page) {
        return addSummaryHeader(level, name + ": " + value, page);
    }

    // Ties a summary line to a table row.
    public void addSetAction(int index, Table table, int row) {
        // index comes from addSummaryHeader or addSummaryValue; FinalIntPage uses the table and
        // row to return to that row on a double-click.
        Object[] line = (Object[]) summary.elementAt(index);
        line[1] = table;
        line[2] = new Integer(row);
    }
}
