/*
 * Wizard page that lists the local users found in the configuration database in a table, lets the
 * operator add, edit and delete them through a dialog, and writes the result back as configuration
 * entries and summary items. layoutPage builds the widgets and reads wantIP. setDefaults then
 * loads the defaults and fills one table row per matching existing user, attaching a LocalUser
 * record to each row. The button handlers update rows and move user names between the add, edit
 * and delete lists. generateConfiguration marks deleted users and writes added and edited users
 * from their attached records. setDefaults relies on wantIP, so layoutPage must run first.
 */
package dorladex.lrs;

import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.util.Enumeration;
import java.util.Vector;

import dorladex.dorladex.Debug;
import dorladex.dorladex.LinkLabel;
import dorladex.dorladex.Page;
import dorladex.dorladex.Table;
import dorladex.dorladex.server.NoSuchKeyNodeError;

public final class RNDIntLocalUserPage extends Page {
    /**
     * Decides between seven and five columns, and whether IP defaults, IP cells and IP settings
     * are read or written.
     */
    private boolean wantIP; //whether IP stuff is enabled
    /**
     * Defaults are read in setDefaults. The IP ones stay null unless wantIP was already true at
     * that point.
     */
    private String defIdle, defSession, defIPStart, defIPEnd;
    /**
     * Not used by this page's own logic; passed to the dialog on add and edit.
     */
    private int[] defPorts;  // the default ports from the database
    /**
     * Pending names: addList holds new users, editList holds users to rewrite, and delList holds
     * users whose stored entries must be marked for deletion.
     */
    private Vector addList, editList, delList;  // separate user lists

    private Button addBtn, delBtn, editBtn;
    /**
     * Column 0 holds the user name, which is the key for row lookup. Each row carries its
     * LocalUser record as the attached object.
     */
    private Table table;

    public void layoutPage() {
	// See if IP stuff is enabled.
	wantIP = server.getItemFromDatabase("RNDIntIPPage").equals("Enabled");
	addBtn = new Button("Add User...");
	editBtn = new Button("Edit User...");
	delBtn = new Button("Delete User");
	if (wantIP) {
	    int[] colWidths = {16, 16, 12, 6, 8, 15, 15};
	    String[] colHeaders = {"Name", "Dialback|\nTelephone", "Ports", "Idle\nTime", "Session\nTime", "IP Address Range|\nStart", "End"};
	    // Seven columns add the start and end of the IP range after the name, dialback, ports,
	    // idle and session columns.
	    table = new Table(7, colWidths, colHeaders,
					    1,
					    3L);
	} else {
            int[] colWidths = {20, 18, 15, 6, 8};
            String[] colHeaders = {"Name", "Dialback|\nTelephone", "Ports", "Idle\nTime", "Session\nTime"};
            table = new Table(5, colWidths, colHeaders,
					    1,
					    3L);
	    // Only the five-column layout sets a heading column.
	    table.setHeadingColumns(1);
	}
        table.setVisibleRowCount(6);
        
	GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);
	c.ipady = 2;

	final LinkLabel prompt = new LinkLabel
	    ("Define users for the <LocalUser|" + script.getFamily() +
             " local user list>. Local users are defined on the " + script.getFamily() +
             "\nand are used for authenticating incoming remote node connections. The next page will\nlet you " +
             "customize users that will use external authentication method like Radius,\nKerberos, SecurID, TFTP, or NetWare.",

						      5,
						      2,
						      0);

	// The prompt and then the table span the full width, one per grid row.
	c.fill = c.HORIZONTAL;
	c.anchor = c.WEST;
	c.gridwidth = c.REMAINDER;
        c.insets.bottom = 5;
	gridbag.setConstraints(prompt, c);
	add(prompt);

	c.anchor = c.CENTER;
	gridbag.setConstraints(table, c);
	add(table);

	Panel buttonPanel = new Panel();
	buttonPanel.setLayout(new FlowLayout());
	buttonPanel.add(addBtn);
	buttonPanel.add(editBtn);
	buttonPanel.add(delBtn);
	// The button panel keeps its natural size instead of stretching.
	c.fill = c.NONE;
	c.gridwidth = c.REMAINDER;
	gridbag.setConstraints(buttonPanel, c);
	add(buttonPanel);

	// set button status
	delBtn.setEnabled(false);
	// Edit and delete need a selected row, so they start disabled until handleUserAction sees a
	// selection.
	editBtn.setEnabled(false);    
    }
    
    public String getDisplayName() {
        return "Local User List Setup";
    }
    
    public Page nextPage() {
	// Only the exact value "true" leads to the non-local user page; null or any other value goes
	// to the final page.
	String anl = server.getItemFromDatabase("RNDAuthNonLocal");
	if ((anl != null) && 
	    anl.equals("true")) {
	    // go to non-local users page to configure other methods
	    return getPage("RNDIntOtherUserPage");
	} else {
	    // ignore non-local users
	    return getPage("dorladex.FinalIntPage");
	}
    }

    public boolean validateInputs() {
        return true;
    }
    
    public void generateConfiguration() {
	String pageName = getClass().getName();
	
	// Level 0 header; per-user headers below use levels 1 to 3 to nest under it.
	server.addSummaryHeader(0, "Local Users", pageName);

	//delete
	Enumeration enumeration = delList.elements();
	while (enumeration.hasMoreElements()) {
	    String user = (String)enumeration.nextElement();
	    // Each deleted user loses both its local-authentication key and its site key, whichever
	    // one it had.
	    String prop = "authentication.local.user." + user;
	    server.markForDelete(prop);
	    server.markForDelete("site." + user);
	    Debug.report("don't use user " + user + " anymore.");
	}

	// Added and edited users are written by the same routine, so a new user and a changed existing
	// user produce identical entries.
	addListToSummary(addList, pageName);
	addListToSummary(editList, pageName);
    }

    /**
     * For each name, finds its row, takes the attached record and writes either a site entry or a
     * plain local-authentication entry, adding summary items tied to that row.
     */
    private void addListToSummary(Vector list, String pageName) {
	int sid;
        Enumeration enumeration = list.elements();
        while (enumeration.hasMoreElements()) {
	    String item_str;
	    String user = (String)enumeration.nextElement();
	    int row = getRowForUser(user);
	    LocalUser rec = (LocalUser) table.getAttachedObject(row);
	    sid = server.addSummaryHeader(1, "User " + user, pageName);
	    server.addSetAction(sid, table, row);
	    
	    // if some non-default value is used, we need to use the site file
	    boolean needSite =
		( ! rec.dphone.equals( "Disabled" ) ||
		  ! rec.idle.equals( defIdle ) ||
		  ! rec.session.equals( defSession ) );
	    // A site entry is needed when dialback has a number or idle or session differs from the
	    // defaults. With IP enabled, a range differing from the defaults, compared
	    // case-insensitively, also forces it. For example, dphone "Disabled" with default timers
	    // and default range takes the plain entry path.
	    if ( !needSite && wantIP &&
		 ( ! rec.ipaddr1.equalsIgnoreCase(defIPStart) ||
		   ! rec.ipaddr2.equalsIgnoreCase(defIPEnd)   ) ) {
	      needSite = true;
	    }
	    if (needSite) {
	      // install a site entry for this user
	      // password
	      if (rec.pwd != null) {
		// The password goes under the site key only when one was set.
		server.set("site." + user + ".local",
			   rec.pwd
			   );
	      }
	      // Dialback is enabled and the telephone number stored. Each listed port then gets fixed
	      // telephone, bandwidth and priority attributes.
	      if (! rec.dphone.equals("Disabled") ) {
		// dialback + port stuff
		
		// enable dialback + telephone number
		sid = server.addSummaryHeader(2, "Dialback", pageName);
		server.addSetAction(sid, table, row);
		item_str = "site." + user + ".dialback";
		server.set(item_str, "Enabled");
		item_str = "site." + user + ".telephone";
		sid = server.addSummaryValue(3, 
					     "Telephone", rec.dphone, pageName);
		server.addSetAction(sid, table, row);
		server.set(item_str, rec.dphone);

		// specify port attributes
		sid = server.addSummaryValue(3, 
					     "Port List", rec.dports, pageName);
		server.addSetAction(sid, table, row);
		item_str = "site." + user + ".port";
		// set ports attributes
		int[] plist = convertIntListStringToArray(rec.dports);
		if (plist != null) {
		  // For a port number n, the keys are site.<user>.port.n.telephone, .bandwidth and
		  // .priority.
		  for (int j = 0; j < plist.length; j++) {
		    server.set(item_str + '.' + plist[j] +
			       ".telephone", "none");
		    server.set(item_str + '.' + plist[j] +
			       ".bandwidth", "100");
		    server.set(item_str + '.' + plist[j] +
			       ".priority", "1");
		  }
		}

	      } else {
		// disable dialback
		sid = server.addSummaryValue(2, "Dialback", "Disabled", pageName);
		server.addSetAction(sid, table, row);
		item_str = "site." + user + ".dialback";
		// A site entry without dialback still records it as disabled explicitly.
		server.set(item_str, "Disabled");
	      }
	      
	      // idle time
	      server.set("site." + user + ".idle time", rec.idle);
	      // The raw value is stored; the summary shows "0" as Disabled and marks values equal to
	      // the default.
	      sid = server.addSummaryValue(2, "Idle Time", 
					   timerSummaryValue(rec.idle, defIdle), pageName);
	      server.addSetAction(sid, table, row);

	      // session time
	      server.set("site." + user + ".time.session", rec.session);
	      sid = server.addSummaryValue(2, 
					   "Session Timer", timerSummaryValue(rec.session, defSession), pageName);
	      server.addSetAction(sid, table, row);
	      
	      // The start and end are joined with one space, the form addOrSetRowForUser splits when
	      // reading back.
	      if (wantIP) {
		// ip
		server.set("site." + user + ".ip.remote address",
			   rec.ipaddr1 + " " + rec.ipaddr2);
		String iprange = ipRangeSummaryValue(rec.ipaddr1, rec.ipaddr2, 
						     defIPStart, defIPEnd);
		sid = server.addSummaryValue(2, 
					     "IP Address Range", iprange, pageName);
		server.addSetAction(sid, table, row);
	      }
	      
	    } else {
	      // create CONFIG entry for this user
	      item_str = "authentication.local.user." + user + ".commands";
	      // Plain path: the entry gets the command "set ppp", which is what addOrSetRowForUser
	      // looks for when no site entry exists.
	      server.set(item_str, "set ppp");

	      item_str = "authentication.local.user." + user + ".password";
	      if (rec.pwd != null) {
		server.set(item_str, rec.pwd);
	      }

	      item_str = "authentication.local.user." + user + ".alter";
	      server.set(item_str, "Enabled");
	      
	      // The summary reports default values here, since this entry carries no dialback, timer
	      // or IP settings.
	      sid = server.addSummaryValue(2, "Dialback", "Disabled", pageName);
	      server.addSetAction(sid, table, row);
	      sid = server.addSummaryValue(2, "Idle Time", 
					   timerSummaryValue(defIdle, defIdle), pageName);
	      server.addSetAction(sid, table, row);
	      sid = server.addSummaryValue(2, 
					   "Session Timer", timerSummaryValue(defSession, defSession), pageName);
	      server.addSetAction(sid, table, row);
	      if (wantIP) {
		String iprange = ipRangeSummaryValue(defIPStart, defIPEnd, 
						     defIPStart, defIPEnd);
		sid = server.addSummaryValue(2, 
					     "IP Address Range", iprange, pageName);
		server.addSetAction(sid, table, row);
	      }
	    }
	}	
    }

  static String ipRangeSummaryValue(String beg, String end, 
				    String defBeg, String defEnd) {
    String res = beg;
    if (end.length() > 0) {
      res += " to " + end;
    }
    if (beg.equals(defBeg) && end.equals(defEnd)) {
      res += " <default>";
    }
    return res;
  }

  /**
   * Example: "0" with default "0" gives "Disabled <default>"; "30" with default "15" gives "30".
   */
  static String timerSummaryValue(String val, String defVal) {
    String res;
    if (val.equals("0")) {
      res = "Disabled";
    } else {
      res = val;
    }
    if (val.equals(defVal)) {
      res += " <default>";
    }
    return res;
  }
    
    /**
     * Loads the defaults, resets the three lists and builds table rows for existing users that
     * this page can represent.
     */
    public void setDefaults() {
        defIdle = server.getItemFromDatabase("RNDIntIdle");
        defSession = server.getItemFromDatabase("RNDIntSession");
	// wantIP is only set in layoutPage, so calling this first leaves the IP defaults unloaded.
	if (wantIP) {
	    // only get IP defaults if IP is enabled
	    defIPStart = server.getItemFromDatabase("RNDIntIPRangeStart");
	    defIPEnd = server.getItemFromDatabase("RNDIntIPRangeEnd");
	}
	String portList = server.getItemFromDatabase("RNDIntPorts");
	defPorts = convertIntListStringToArray(portList);
	// New lists discard any pending adds, edits and deletes from an earlier call.
	addList = new Vector();
	delList = new Vector();
	editList = new Vector();

	// need to look into database to see what users are already defined
	String [] userList = server.listChildren("authentication.local.user");
	Debug.report("userList = " + userList);
	if (userList != null && userList.length > 0) {
	    for (int i = 0; i < userList.length; i++) {
	        Debug.report("user: " + userList[i]);
		// check to see if the attributes match those of a
		// user on this page.  if so, grab attributes and store
		// them in the table
		// ignore any that don't match those here
		if (addOrSetRowForUser(userList[i])) {
		    // Existing users go on the edit list, so generateConfiguration rewrites them even if
		    // unchanged.
		    editList.addElement(userList[i]);
		}
	    }
	}
    }

    
    /**
     * Case-insensitive match on the name column, returning the first matching row, or -1 when none
     * match.
     */
    private int getRowForUser(String user) {
        int row = -1;
	for (int i=0; i < table.countRows(); i++) {
	    String userStr = table.getCellString(i,0);
	    if (userStr.equalsIgnoreCase(user)) {
		row = i;
		break;
	    }
	}
	return row;
    }
    
    private String getUserFromRow(int row) {
        return table.getCellString(row,0);
    }
    
    /**
     * Builds a record from the user's site entry. If any site key is missing, it falls back to the
     * local-authentication entry. Returns false, adding no row, when that entry is not a "set ppp"
     * user.
     */
    private boolean addOrSetRowForUser(String user) {
      LocalUser rec = new LocalUser(user);
      String str;
      try {
	rec.dphone = (String) server.get("site." + user + ".telephone");
	// A telephone of "none", or dialback set to Disabled, both display as "Disabled".
	if (rec.dphone.equalsIgnoreCase("none")) {
	  rec.dphone = "Disabled";
	}
	str = (String) server.get("site." + user + ".dialback");
	if (str.equalsIgnoreCase("Disabled")) {
	  rec.dphone = "Disabled";
	}
	
	// port info
	String[] ports = server.listChildren("site." + user + 
					     ".port");
	// Port numbers come from the child keys under the user's port node.
	rec.dports = convertStringArrayToIntListString(ports);
	
	// idle time 
	rec.idle = (String) server.get("site." + user + 
				       ".idle time");
	
	// session time
	rec.session = (String) server.get("site." + user + 
					  ".time.session");
	
	if (wantIP) {
	  // ipaddr
	  str = (String) server.get("site." + user + 
				    ".ip.remote address");
	  if ( str.equalsIgnoreCase("none") || str.length() == 0) {
	    rec.ipaddr1 = defIPStart;
	    rec.ipaddr2 = defIPEnd;
	  } else {
	    int i = str.indexOf(' ');
	    if (i == -1) {
	      rec.ipaddr1 = str;
	      rec.ipaddr2 = "";
	    } else {
	      rec.ipaddr1 = str.substring(0, i);
	      rec.ipaddr2 = str.substring(i + 1);
	    }
	  }
	}
      } catch (NoSuchKeyNodeError e) {
	// there was no site entry to be found.  check PPP local 
	// authentication instead and do a rough (indirect) match of
	// the type of authentication it used.

	str = (String) server.get("authentication.local.user." + user + 
				  ".commands");
	// Compared case-insensitively, matching the value written for plain entries.
	if( ! str.equalsIgnoreCase("set ppp") ) {
	  // not ppp local authentication; can't match here.
	  return false;
	}
	// set defaults
	rec.dphone = "Disabled";
	// A user without a site entry is shown with dialback disabled, no ports and the page defaults.
	rec.dports = "";
	rec.idle = defIdle;
	rec.session = defSession;
	if (wantIP) {
	  rec.ipaddr1 = defIPStart;
	  rec.ipaddr2 = defIPEnd;
	}
      }
      // Reaching here means the record is complete from either source.
      addOrSetRowForUser(user, rec);
      return true;
    }

  /**
   * Updates the row for this user, or appends a new last row. The name cell is written only for a
   * new row.
   */
  private void addOrSetRowForUser(String user, LocalUser rec) {
    int row = getRowForUser(user);
    if (row == -1) {
      table.addRows(1);
      if (row == -1) {
	row = table.countRows()- 1;
      }
      table.setCellString(row, 0, user);
    }
    table.setCellString(row, 1, rec.dphone);
    table.setCellString(row, 2, rec.dports);
    table.setCellString(row, 3, rec.idle);
    table.setCellString(row, 4, rec.session);
    
    // Cells 5 and 6 exist only in the seven-column layout.
    if (wantIP) {
	table.setCellString(row, 5, rec.ipaddr1);
	table.setCellString(row, 6, rec.ipaddr2);
    }
    // The attached record, not the cell text, is what addListToSummary and the edit button read
    // later.
    table.attachObject(row, rec);
  }
    
    /**
     * Add, delete and edit keep the table and the three name lists consistent, so
     * generateConfiguration writes exactly the pending changes.
     */
    public void buttonClicked(Object target, String name) {
        // check if target is one of our buttons
        if (target == addBtn) {
	    // invoke the local user dialog
	    // set up default user record
	    LocalUser config = new LocalUser("", "Disabled", 
					     "", defIdle, defSession, 
					     defIPStart, defIPEnd);
	    config = RNDLocalUserDialog.display(script, window, server,
						     config, defPorts, 
						     wantIP);
	    // A name already on the edit list stays there. A name on the delete list moves to edit, so
	    // it is rewritten instead of deleted. Otherwise it joins the add list once.
	    if (! config.cancelled) {
		// Add line to table; use method below
		String user = config.user;
		// set table info and attach record
		addOrSetRowForUser(user, config);
		    // Add configuration info to appropriate lists
		if (! editList.contains(user)) {
		    // never existed before
		    if ( ! delList.contains(user)) {
			// not on delete list
			if ( ! addList.contains(user))
			    addList.addElement(user);
		    } else {
		        // user on delete list
		        // subtract from delete list; add to edit list
		        delList.removeElement(user);
		        editList.addElement(user);
		    }
		}
	    }
        } else if (target == delBtn) {
	    // Relies on the delete button being enabled only while a row is selected.
	    int selected = table.getSelectedRow();
	    String user = getUserFromRow(selected);

	    // add user to appropriate list
	    if (editList.contains(user)) {
		// subtract from edit list & add to delete list
		editList.removeElement(user);
		// An existing user must be marked for deletion, while a user only on the add list was
		// never written and is simply dropped.
		delList.addElement(user);
	    } else if (addList.contains(user)) {
		// remove from add list entirely
		// no need to do anything since it was never configured
		addList.removeElement(user);
	    }

	    // remove row
	    table.deleteRows(selected, 1);

	    // reset button status
	    editBtn.setEnabled(false);
	    // The selection is gone after the row is removed, so both buttons are disabled again.
	    delBtn.setEnabled(false);
        } else if (target == editBtn) {
	    // get selected user row
	    int selected = table.getSelectedRow();
	    // The dialog starts from the row's attached record, and on success its result replaces
	    // that record. The name cell is not rewritten.
	    LocalUser config = (LocalUser) table.getAttachedObject(selected);
	    config = RNDLocalUserDialog.display(script, window, server,
						     config, defPorts, wantIP);
	    if (! config.cancelled) {
		// set table info and attach record	    
		table.setCellString(selected, 1, config.dphone);
		table.setCellString(selected, 2, config.dports);
		table.setCellString(selected, 3, config.idle);
		table.setCellString(selected, 4, config.session);

		if (wantIP) {
		    table.setCellString(selected, 5, config.ipaddr1);
		    table.setCellString(selected, 6, config.ipaddr2);
		}
		table.attachObject(selected, config);
	    }
        }
    }

    public void handleUserAction(Event e) {
        // For the two event ids checked, edit and delete are enabled exactly when the table
        // reports a selection.
        if (e.id == 5016 ||
	    e.id == 5005) {
	    if (table.getSelectedRows() == null) {
	    // no row selected
	        delBtn.setEnabled(false);
		editBtn.setEnabled(false);
	    } else {
	        delBtn.setEnabled(true);
		editBtn.setEnabled(true);
	    }
        }
    }
}
