/*
 * Tests the wizard's final page. Next shows a list summarizing the users added or edited on the
 * local-user page, and Finish sends those changes to the Device server. Each test then reads the
 * result back with "list config". The tests also check that acting on a summary line leads back to
 * the user's row, and that demo mode finishes without sending anything.
 */
package dorladex.dorladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.List;
import java.awt.event.ActionEvent;

import org.junit.Test;

public class FinalIntPageTest extends Wizard {
    @Test
    public void finishSendsTheSummarizedChanges() throws Exception {
        startDevice(USERS);
        start("Disabled");
        addUser("dave", "", "5559999", "600");
        addUser("erin", "pw2", null, "600");
        // Row 1 is bob, as the check of "site.bob.idle time" at the end shows.
        selectRow(table(app), 1);
        click(app, "Edit User...");
        Dialog d = dialog("Edit User");
        // In the Edit User dialog, text field 2 holds the idle time, which becomes bob's 900
        // below.
        type(d, 2, "900");
        close(d, "OK");
        click(app, "Next");
        String[] lines = ((List) find(app, List.class, 0)).getItems();
        assertEquals("Local Users", lines[0]);
        assertEquals("    User dave", lines[1]);
        // Item 4 is still in dave's block; addUser ticked ports 1 and 3 for him because he has a
        // telephone.
        assertEquals("            Port List: 1,3", lines[4]);
        click(app, "Finish");
        assertTrue(report("Finish").endsWith("changes were sent to the LRS."));
        String config = ask("list config");
        assertTrue(config.indexOf("site.dave.telephone=5559999\n") >= 0);
        assertTrue(config.indexOf("site.dave.port.3.telephone=none\n") >= 0);
        // erin has no telephone and the default idle time, so she gets only authentication keys.
        assertTrue(config.indexOf("authentication.local.user.erin.commands=set ppp\n") >= 0);
        assertTrue(config.indexOf("authentication.local.user.erin.password=pw2\n") >= 0);
        assertTrue(config.indexOf("site.bob.idle time=900\n") >= 0);
    }

    @Test
    public void aSummaryLinesSetActionLeadsBackToTheUsersRow() throws Exception {
        startDevice(USERS);
        start("Disabled");
        click(app, "Next");
        List list = (List) find(app, List.class, 0);
        int line = list.getItemCount() - 2;  // bob's idle time
        list.select(line);
        // An ACTION_PERFORMED on an AWT List is what a double-click on an item fires.
        dispatch(list, new ActionEvent(list, ActionEvent.ACTION_PERFORMED, list.getItem(line)));
        assertEquals(1, table(app).getSelectedRow());
        assertTrue(button(app, "Edit User...").isEnabled());
        assertTrue(button(app, "Next").isEnabled());
    }

    @Test
    public void demoModeRunsAndSendsNothing() throws Exception {
        // No startDevice call, so port stays 0 and start opens the wizard in demo mode, whose
        // server answers an empty string for modem keys.
        start("Disabled");
        Page page = (Page) table(app).getParent();
        assertEquals("", page.server.get("port.2.modem.command.dial"));
        assertEquals("", page.server.get("port.2.modem.response.ring"));
        addUser("gina", "", null, "600");
        click(app, "Next");
        click(app, "Finish");
        assertEquals("Demo mode: there is no device, so nothing was sent.", report("Finish"));
    }
}
