/*
 * Drives the wizard's local-user page: its table of users read from the device, the Add User and
 * Edit User dialogs and their checks on entries, deleting a user, the help links, and the
 * configuration keys each user gets. Tests that need existing users start the Device server with
 * USERS; the others run in demo mode with an empty table. The tests read cells by column: 0 name,
 * 1 dialback telephone, 2 port list, 3 idle time, and 5 and 6 the address range when the IP page
 * is enabled.
 */
package dorladex.lrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Dialog;

import org.junit.Test;

import dorladex.dorladex.JMCheckbox;
import dorladex.dorladex.LinkLabel;
import dorladex.dorladex.Page;
import dorladex.dorladex.Table;
import dorladex.dorladex.Wizard;
import dorladex.dorladex.server.Server;

public class RNDIntLocalUserPageTest extends Wizard {
    @Test
    public void listsTheDevicesLocalUsers() throws Exception {
        startDevice(USERS);
        start("Disabled");
        Table table = table(app);
        // carl, the only user in USERS whose commands are something other than "set ppp", is not
        // listed.
        assertEquals(2, table.countRows());
        assertEquals("alice", table.getCellString(0, 0));
        assertEquals("5551234", table.getCellString(0, 1));
        // alice's port list 1,3 follows from her port.1 and port.3 telephone keys.
        assertEquals("1,3", table.getCellString(0, 2));
        assertEquals("900", table.getCellString(0, 3));
        assertEquals("bob", table.getCellString(1, 0));
        // bob has no site entry, so his row shows Disabled and the idle time 600.
        assertEquals("Disabled", table.getCellString(1, 1));
        assertEquals("600", table.getCellString(1, 3));
    }

    @Test
    public void addsAUserWithAnIPAddressRange() throws Exception {
        // With the IP page enabled, the dialog has more text fields and check boxes; 5 and 6 hold
        // the address range.
        start("Enabled");
        click(app, "Add User...");
        Dialog d = dialog("Add User");
        type(d, 0, "erin");
        toggle((Checkbox) find(d, JMCheckbox.class, 2));  // not assigned by the remote node
        type(d, 5, "10.0.0.5");
        toggle((Checkbox) find(d, JMCheckbox.class, 1));  // "to"
        type(d, 6, "10.0.0.9");
        close(d, "OK");
        Table table = table(app);
        assertEquals("erin", table.getCellString(0, 0));
        // erin was given no dialback, so her telephone column shows Disabled.
        assertEquals("Disabled", table.getCellString(0, 1));
        assertEquals("10.0.0.5", table.getCellString(0, 5));
        assertEquals("10.0.0.9", table.getCellString(0, 6));
    }

    @Test
    public void theAddDialogChecksItsEntries() throws Exception {
        start("Disabled");
        click(app, "Add User...");
        Dialog d = dialog("Add User");
        // Each failing OK leaves the dialog open, so click is used instead of close, which would
        // wait ten seconds for it to hide. Later entries are typed into the same dialog.
        click(d, "OK");
        assertEquals("You must enter a user name.", report("No User Name"));
        type(d, 0, "9 lives");
        click(d, "OK");
        assertEquals("The user name is not valid.", report("Invalid Entry"));
        type(d, 0, "frank");
        type(d, 1, "two words");
        click(d, "OK");
        assertEquals("The user password is not valid.", report("Invalid Entry"));
        type(d, 1, "secret");
        toggle((Checkbox) find(d, JMCheckbox.class, 0));
        // Dialback is now on but no port box is ticked.
        click(d, "OK");
        assertEquals("You must select at least one port to allow dialback on", report("Port List Error"));
        ((Checkbox) find(d, Checkbox.class, 3)).setState(true);
        // Checkbox 3 is the box for port 2, as the port list checked at the end shows.
        type(d, 2, "call me");
        click(d, "OK");
        assertEquals("The dialback telephone is not valid.", report("Invalid Entry"));
        // No user is added while any check fails.
        assertEquals(0, table(app).countRows());
        type(d, 2, "555-0199");
        close(d, "OK");
        assertEquals("555-0199", table(app).getCellString(0, 1));
        assertEquals("2", table(app).getCellString(0, 2));
    }

    @Test
    public void editsTheSelectedUser() throws Exception {
        startDevice(USERS);
        start("Disabled");
        Table table = table(app);
        // Row 1 is bob.
        selectRow(table, 1);
        assertTrue(button(app, "Edit User...").isEnabled());
        click(app, "Edit User...");
        Dialog d = dialog("Edit User");
        type(d, 2, "1200");  // password, telephone, idle time
        close(d, "OK");
        assertEquals("bob", table.getCellString(1, 0));
        assertEquals("1200", table.getCellString(1, 3));
    }

    @Test
    public void aDeletedUserIsDeletedOnFinish() throws Exception {
        startDevice(USERS);
        start("Disabled");
        Table table = table(app);
        // Row 0 is alice.
        selectRow(table, 0);
        click(app, "Delete User");
        assertEquals(1, table.countRows());
        // After the delete, no row is selected, so Delete User is disabled.
        assertFalse(button(app, "Delete User").isEnabled());
        click(app, "Next");
        click(app, "Finish");
        report("Finish");
        // No key names alice any more, so her site and authentication keys were both deleted,
        // while bob's remain.
        assertFalse(ask("list config").indexOf("alice") >= 0);
        assertTrue(ask("list config").indexOf("user.bob.") >= 0);
    }

    @Test
    public void linksShowTheirTopicsHelp() throws Exception {
        start("Disabled");
        LinkLabel prompt = (LinkLabel) find(app, LinkLabel.class, 0);
        // Presses 10 pixels plus the width of "Define users for the " into the prompt, which lands
        // on the linked word that follows that text.
        press(prompt, 10 + prompt.getFontMetrics(prompt.getFont()).stringWidth("Define users for the "), 8);
        assertTrue(report("Help").startsWith("Local users are stored on the device"));
        click(app, "Add User...");
        Dialog d = dialog("Add User");
        // LinkLabel 1 in the Add User dialog is the password's help link.
        press((LinkLabel) find(d, LinkLabel.class, 1), 8, 8);
        assertTrue(report("Help").startsWith("The password that the user gives"));
        // Cancel adds no user.
        close(d, "Cancel");
        assertEquals(0, table(app).countRows());
    }

    @Test
    public void onlyUsersWithOtherThanDefaultValuesGetASiteEntry() throws Exception {
        start("Disabled");
        addUser("gina", "pw1", null, "600");
        addUser("hank", "", null, "900");
        Page page = (Page) table(app).getParent();
        // generateConfiguration writes the page's users into its Server, which is read back here
        // with no device running.
        page.generateConfiguration();
        Server server = page.server;
        assertEquals("set ppp", server.get("authentication.local.user.gina.commands"));
        assertEquals("pw1", server.get("authentication.local.user.gina.password"));
        // gina has no telephone and the idle time 600, so she gets no site entry; listChildren
        // gives null when a key has no children.
        assertNull(server.listChildren("site.gina"));
        assertEquals("900", server.get("site.hank.idle time"));
        // hank, with no password and idle time 900, gets only a site entry and no authentication
        // keys, not even commands.
        assertNull(server.listChildren("authentication.local.user.hank"));
    }
}
