/*
 * Tests Server against a freshly started Device server holding one site key. get reads a port's
 * modem commands and responses, and set followed by sendChanges writes them to the device.
 * markForDelete stops pending changes under a key from being sent. get throws NoSuchKeyNodeError,
 * with the key as its message, for a key the device does not hold.
 */
package dorladex.dorladex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import dorladex.dorladex.Wizard;

public class ServerTest extends Wizard {
    /**
     * Each test starts its own server and then builds a Server on it with the IP page disabled.
     */
    Server connect() throws Exception {
        startDevice(new String[] {"site.alice.telephone=5551234"});
        return new Server(settings("127.0.0.1:" + port, "Disabled"));
    }

    @Test
    public void readsAndWritesAPortsModemCommands() throws Exception {
        Server server = connect();
        // No modem string was set yet, so these are the server's default Hayes strings.
        assertEquals("ATDT", server.get("port.2.modem.command.dial"));
        assertEquals("60", server.get("port.2.modem.command.carrier wait"));
        server.set("port.2.modem.command.dial", "ATDP");
        server.set("port.2.modem.command.carrier wait", "45");
        // Nothing reaches the device until sendChanges; the port listing is then read back through
        // its labels.
        server.sendChanges();
        String listing = ask("list port 2 modem");
        assertTrue(listing.indexOf("Dial: ATDP\n") > 0);
        assertTrue(listing.indexOf("Carrier Wait (seconds): 45\n") > 0);
        // Port 3 keeps its default, so the change applied to port 2 only.
        assertTrue(ask("list port 3 modem").indexOf("Dial: ATDT\n") > 0);
        // A new Server with another IP-page setting reads ATDP, so the value comes from the device
        // rather than the first Server's memory.
        assertEquals("ATDP", new Server(settings("127.0.0.1:" + port, "")).get("port.2.modem.command.dial"));
    }

    @Test
    public void readsAndWritesAPortsModemResponses() throws Exception {
        Server server = connect();
        assertEquals("NO CARRIER", server.get("port.3.modem.response.no carrier"));
        assertEquals("RING", server.get("port.3.modem.response.ring"));
        server.set("port.3.modem.response.connect string", "CONNECT 9600");
        server.sendChanges();
        assertTrue(ask("list port 3 modem").indexOf("Connect String: CONNECT 9600\n") > 0);
        assertEquals("CONNECT 9600", server.get("port.3.modem.response.connect string"));
    }

    @Test
    public void deletingAPortsModemKeyDropsItsChanges() throws Exception {
        Server server = connect();
        server.set("port.2.modem.command.dial", "ATDP");
        server.markForDelete("port.2.modem");
        // sendChanges reports 1, and the listing still shows the default dial string, so the
        // earlier set under port.2.modem was not sent.
        assertEquals(1, server.sendChanges());
        assertTrue(ask("list port 2 modem").indexOf("Dial: ATDT\n") > 0);
    }

    @Test
    public void aKeyTheDeviceDoesNotHoldIsAnError() throws Exception {
        Server server = connect();
        assertEquals("5551234", server.get("site.alice.telephone"));
        // The three keys cover a user with no keys, a key that has children but no value of its
        // own, and a modem command that the server's listing does not include.
        String[] missing = {"site.bob.telephone", "site.alice", "port.2.modem.command.hangup"};
        for (int i = 0; i < missing.length; i++) {
            try {
                server.get(missing[i]);
                fail(missing[i]);
            } catch (NoSuchKeyNodeError e) {
                assertEquals(missing[i], e.getMessage());
            }
        }
    }
}
