/*
 * Stand-in for a device of the LRS family: not the device's software, only enough of its command
 * line for the configurator to run against. Start it with
 *     java -cp target/configurator.jar device.Device PORT
 * It listens on 127.0.0.1, keeps the configuration keys and each port's modem strings in memory
 * and answers each command line with its lines, then a line holding only ">":
 *     list config, set KEY=VALUE, delete KEY, list port N modem, def port N modem CMD VALUE
 */
package device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public class Device extends Thread {
    // The modem strings: the label of the listing, the word of "def", a Hayes modem's usual string.
    // The first nine are commands, the others responses.
    private static final String[][] MODEM = {
        {"Statistics", "statistics", "AT&V1"}, {"Save", "save", "AT&W"},
        {"Attention", "attention", "+++"}, {"Command Prefix", "commandprefix", "AT"},
        {"Reset & Reload", "reset", "ATZ"}, {"Get Setup", "getsetup", "AT&V"},
        {"Dial", "dial", "ATDT"}, {"Carrier Wait (seconds)", "carrierwait", "60"},
        {"Answer", "answer command", "ATA"},
        {"OK", "ok", "OK"}, {"Connect String", "connected", "CONNECT"}, {"Busy", "busy", "BUSY"},
        {"Error", "error", "ERROR"}, {"No Dial Tone", "nodialtone", "NO DIALTONE"},
        {"No Carrier", "nocarrier", "NO CARRIER"}, {"Ring", "ring", "RING"}
    };
    private Hashtable store;   // KEY -> VALUE
    private Hashtable modems;  // "N word" -> modem string
    private Socket socket;

    private Device(Hashtable store, Hashtable modems, Socket socket) {
        this.store = store;
        this.modems = modems;
        this.socket = socket;
    }

    public static void main(String[] args) throws IOException {
        ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        Hashtable store = new Hashtable();
        Hashtable modems = new Hashtable();
        while (true) {
            new Device(store, modems, listener.accept()).start();
        }
    }

    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            PrintWriter out = new PrintWriter(socket.getOutputStream());
            String line;
            while ((line = in.readLine()) != null) {
                synchronized (store) {
                    out.print(answer(line.trim()));
                }
                out.println(">");
                out.flush();
            }
            socket.close();
        } catch (IOException e) {
        }
    }

    private String answer(String command) {
        StringBuffer out = new StringBuffer();
        if (command.equals("list config")) {
            for (Enumeration e = store.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                out.append(key).append('=').append(store.get(key)).append('\n');
            }
        } else if (command.startsWith("set ") && command.indexOf('=') > 0) {
            store.put(command.substring(4, command.indexOf('=')), command.substring(command.indexOf('=') + 1));
        } else if (command.startsWith("delete ")) {
            String key = command.substring(7);
            for (Enumeration e = ((Hashtable) store.clone()).keys(); e.hasMoreElements();) {
                String k = (String) e.nextElement();
                if (k.equals(key) || k.startsWith(key + ".")) {
                    store.remove(k);
                }
            }
        } else if (command.startsWith("list port ") && command.endsWith(" modem")) {
            String port = command.substring(10, command.length() - 6);
            out.append("Port ").append(port).append(" Modem Settings\n\n")
                .append("  Modem Control:      Enabled          Modem Type:        Hayes compatible\n")
                .append("  Dialout Speed:      57600            Dialin Speed:      57600\n")
                .append("  Error Correction:   Enabled          Data Compression:  Enabled\n")
                .append("  Init String Sent:   On reset         Speaker:           Off\n")
                .append("  Flow Control:       CTS/RTS          Auto Answer:       Enabled\n\n");
            for (int i = 0; i < MODEM.length; i++) {
                out.append(i == 0 ? "Commands:\n" : i == 9 ? "Responses:\n" : "");
                out.append("  ").append(MODEM[i][0]).append(": ").append(modemString(port, i)).append('\n');
            }
        } else if (command.startsWith("def port ") && command.indexOf(" modem ") > 0) {
            String port = command.substring(9, command.indexOf(" modem "));
            String rest = command.substring(command.indexOf(" modem ") + 7);
            int i = 0;
            while (i < MODEM.length && !rest.startsWith(MODEM[i][1] + " ")) {
                i++;
            }
            if (i == MODEM.length) {
                return "Error: unknown modem string\n";
            }
            String value = rest.substring(MODEM[i][1].length()).trim();
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                value = value.substring(1, value.length() - 1);
            }
            modems.put(port + " " + MODEM[i][1], value);
        } else {
            out.append("Error: unknown command\n");
        }
        return out.toString();
    }

    private String modemString(String port, int i) {
        String value = (String) modems.get(port + " " + MODEM[i][1]);
        return value != null ? value : MODEM[i][2];
    }
}
