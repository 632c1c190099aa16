/*
 * Shows a dialog that adds or edits a local user's name, password, dialback telephone and ports,
 * idle and session timers and, when wantIP is set, an IP address range. The constructor fills the
 * widgets from a LocalUser, or from defaults when none is given, and lays them out.
 * actionPerformed keeps dependent fields enabled in step with their checkboxes. buttonClicked
 * checks the input when OK is pressed, then calls setResult to copy the widgets into the string
 * fields, and getResult packs those fields into a new LocalUser. display chains these steps and
 * returns that LocalUser.
 */
package dorladex.lrs;

import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import dorladex.dorladex.ButtonDialog;
import dorladex.dorladex.ConditionalPanel;
import dorladex.dorladex.Debug;
import dorladex.dorladex.DecWithUnitsEntryField;
import dorladex.dorladex.IPAddressEntryField;
import dorladex.dorladex.IconButton;
import dorladex.dorladex.JMCheckbox;
import dorladex.dorladex.JMDialog;
import dorladex.dorladex.LinkLabel;
import dorladex.dorladex.PasswordPanel;
import dorladex.dorladex.Script;
import dorladex.dorladex.TypeSpec;
import dorladex.dorladex.server.Server;

class RNDLocalUserDialog
extends JMDialog implements ActionListener {

    /**
     * When false, the IP range widgets are never created and stay null, and every IP branch below
     * is skipped.
     */
    private boolean 
        wantIP;
    /**
     * Working copies of the user's settings as text; a dphone of "Disabled" means dialback is off,
     * and an ipaddr1 of "none" means the remote node assigns the address.
     */
    private String 
        user,
        pwd,
        dphone,
        dports,
        idle,
        session,
        ipaddr1,
        ipaddr2;
    /**
     * cancelled starts true and only a fully checked OK sets it false; editDlog is true when an
     * existing user with a non-empty name was passed in, which hides the name field and keeps the
     * name unchanged.
     */
    private boolean
        cancelled,
        editDlog;
    private Server
        server;
    private ConditionalPanel
        dialbackCP;
    private PasswordPanel
        passwordPP;
    private TextField
        userTF,
        telephoneTF;
    private IPAddressEntryField
        ipAddr1EF,
        ipAddr2EF;
    private JMCheckbox
        ipAddrToCB,
        ipAddrNoneCB,
        dialbackCB;
    private LinkLabel
        telPrompt,
        portPrompt;
    private DecWithUnitsEntryField
        idleEF,
        sessionEF;
    private IconButton
        okBTN,
        cancelBTN;
    /**
     * One checkbox per entry of allPorts, labelled with the port number; labels are later matched
     * against saved ports and read back as the result.
     */
    private Checkbox
        portCB[];
    
    private java.awt.Panel
        portsPanel;
    
    /**
     * The widgets are built first so that layoutDialbackPanel and the fill-in code below can use
     * them; the fill-in comes before the main layout.
     */
    public RNDLocalUserDialog (Script script, Frame parent, Server server, LocalUser data, int[] allPorts, boolean wantIP) {
        super (parent, (data != null && data.user.length() != 0)?"Edit User":"Add User", true, script, script.getApplication(), false, false, 550, 350);
        
        this.server = server;
        editDlog = (data != null && data.user.length() > 0);
        
        this.wantIP = wantIP;

        userTF = new TextField (20);
        passwordPP = new PasswordPanel (script, "<AuthLocalPassword|Password>:", 20, server.getTypeSpec ("authentication.local.user.password"), "No local password");
        // This local panel holds the dialback controls and is the one laid out and added to the
        // dialog below.
        FramedArea dialbackCP = new FramedArea();
        dialbackCB = new JMCheckbox ("Enable dialback");
        dialbackCB.addActionListener (this);
        telephoneTF = new TextField (20);

        {
            int numPorts = allPorts.length;
            // Rows round up and columns cap at 8: for 10 ports that is 10/8 = 1 plus 1 for the
            // remainder, giving 2 rows of 8 columns; for 3 ports it is 1 row of 3 columns.
            int numRows = (numPorts / 8) + ((numPorts % 8 != 0)?1:0);
            int numCols = (numPorts > 8)?8:numPorts;
            portsPanel = new java.awt.Panel();
            portsPanel.setLayout(new java.awt.GridLayout(numRows, numCols));
            portCB = new Checkbox[numPorts];
            for (int i = 0; i < numPorts; i++) {
                portCB[i] = new Checkbox(String.valueOf(allPorts[i]));
                portsPanel.add(portCB[i]);
            }
        }

        telPrompt = new LinkLabel ("Telephone Number:", 5, 5, 0);
        portPrompt = new LinkLabel ("Port List:", 5, 5, 0);
        idleEF = new DecWithUnitsEntryField (server.getTypeSpec ("site.idle time"), 4, "seconds");
        sessionEF = new DecWithUnitsEntryField (server.getTypeSpec ("site.time.session"), 4, "seconds");
        if (wantIP) {
            ipAddr1EF = new IPAddressEntryField();
            ipAddr2EF = new IPAddressEntryField();
            ipAddrToCB = new JMCheckbox ("to");
            ipAddrToCB.addActionListener (this);
            ipAddrNoneCB = new JMCheckbox ("Assigned by remote node.");
            ipAddrNoneCB.addActionListener (this);
        }

        // Needs telPrompt, portPrompt, telephoneTF and portsPanel to exist already, which is why
        // it comes after they are created.
        layoutDialbackPanel (dialbackCP);
        
        // A new user starts with dialback off, and so its telephone and port controls disabled, a
        // 600-second idle time, a session time of 0 and an address assigned by the remote node.
        if (data == null) {
            user = "";
            dphone = "";
            dports = "";
            dialbackCB.setState (false);
            telephoneTF.setEnabled (false);
            for (int z = 0; z < portCB.length; z ++) {
                portCB[z].setEnabled(false);
            }
            telPrompt.setEnabled (false);
            portPrompt.setEnabled (false);
            idle = "600";
            session = "0";
            if (wantIP) {
                ipaddr1 = "none";
                ipaddr2 = "";
            }
                                 
        } else {
            user = data.user;
            userTF.setText(user);
            dphone = data.dphone;
            // The "Disabled" sentinel maps to an unchecked dialback box; any other value is taken
            // as a telephone number and turns dialback on.
            if (dphone.equals("Disabled")) {
                dialbackCB.setState (false);
                telephoneTF.setEnabled (false);
                for (int z = 0; z < portCB.length; z ++) {
                    portCB[z].setEnabled(false);
                }
                telPrompt.setEnabled (false);
                portPrompt.setEnabled (false);
            } else {
                dialbackCB.setState (true);
                telephoneTF.setEnabled (true);
                for (int z = 0; z < portCB.length; z ++) {
                    portCB[z].setEnabled(true);
                }
                telPrompt.setEnabled (true);
                portPrompt.setEnabled (true);
                telephoneTF.setText (dphone);
                dports = data.dports;
                // Saved ports that have no matching checkbox are skipped, so only ports present in
                // allPorts can come back checked.
                int[] ports = dorladex.dorladex.Page.convertIntListStringToArray (dports);
                if (ports != null) {
                    // Check the box whose label matches each configured port.
                    for (int i = 0; i < ports.length; i++) {
                        String label = String.valueOf (ports[i]);
                        for (int z = 0; z < portCB.length; z ++) {
                            if (portCB[z].getLabel().equals(label)) {
                                portCB[z].setState(true);
                            }
                        }
                    }
                }
            }
            idle = data.idle;
            session = data.session;
            if (wantIP) {
                ipaddr1 = data.ipaddr1;
                ipaddr2 = data.ipaddr2;
            }
        }
        
        idleEF.setText (idle);
        sessionEF.setText (session);
        if (wantIP) {
            if (ipaddr1.equalsIgnoreCase("none")) {
                ipAddrNoneCB.setState (true);
                ipAddr1EF.setText ("0.0.0.0");
                ipAddr2EF.setText ("0.0.0.0");
                ipAddr1EF.setEnabled (false);
                ipAddr2EF.setEnabled (false);
                ipAddrToCB.setEnabled (false);
            } else {
                ipAddrNoneCB.setState (false);
                ipAddr1EF.setText (ipaddr1);
                ipAddr2EF.setText (ipaddr2);
                if (ipaddr2.length() == 0) {
                    ipAddrToCB.setState (false);
                    ipAddr2EF.setEnabled (false);
                } else {
                    ipAddrToCB.setState (true);
                }
            }
        }

        setLayout (new java.awt.BorderLayout());
        {
            java.awt.Panel mainPanel = new java.awt.Panel();
            java.awt.GridBagLayout gridbag = new java.awt.GridBagLayout();
            java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();

            mainPanel.setLayout (gridbag);
            c.ipady = 2;
            c.fill = c.HORIZONTAL;

            // The name field only appears when adding; when editing, the name can't be changed, so
            // no row is made for it.
            if (!editDlog) {
                LinkLabel prompt = new LinkLabel ("User name:", 5, 0, 0);
                c.gridwidth = 1;
                c.insets.left = 10;
                gridbag.setConstraints(prompt,c);
                mainPanel.add (prompt);
                
                c.gridwidth = c.REMAINDER;
                c.insets.left = 0;
                c.fill = c.NONE;
                c.anchor = c.WEST;
                gridbag.setConstraints(userTF,c);
                mainPanel.add (userTF);
            }

            LinkLabel prompt = new LinkLabel ("<AuthLocalPassword|Password>:", 5, 0, 0);
            c.gridwidth = 1;
            c.insets.left = 10;
            gridbag.setConstraints(prompt,c);
            mainPanel.add (prompt);
            
            c.insets.left = 0;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.fill = GridBagConstraints.NONE;
            c.anchor = java.awt.GridBagConstraints.WEST;
            gridbag.setConstraints(passwordPP, c);
            mainPanel.add(passwordPP);

            c.insets.left = 10;
            c.gridwidth = GridBagConstraints.REMAINDER;
            // The dialback panel gets a full row of its own, spanning all columns.
            gridbag.setConstraints (dialbackCP, c);
            mainPanel.add(dialbackCP);

            prompt = new LinkLabel ("<IdleTime|Idle Time>:", 5, 0, 0);
            // Idle time and session timer share one row: the idle field takes width 1 and the
            // session field ends the row with REMAINDER.
            c.gridwidth = 1;
            gridbag.setConstraints(prompt,c);
            mainPanel.add (prompt);
            c.insets.left = 0;
            c.gridwidth = 1;
            c.fill = c.NONE;
            c.anchor = c.WEST;
            gridbag.setConstraints(idleEF,c);
            mainPanel.add (idleEF);

            prompt = new LinkLabel ("<SessionTime|Session Timer>:", 5, 0, 0);
            c.insets.left = 10;
            c.gridwidth = 1;
            gridbag.setConstraints(prompt,c);
            mainPanel.add (prompt);
            c.insets.left = 0;
            c.gridwidth = c.REMAINDER;
            c.fill = c.NONE;
            c.anchor = c.WEST;
            gridbag.setConstraints(sessionEF,c);
            mainPanel.add (sessionEF);

            if (wantIP) {
                java.awt.Panel ipPanel = new java.awt.Panel();
                ipPanel.setLayout (new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
                prompt = new LinkLabel ("<IPAddressRange|IP Address Range>:", 5, 0, 0);
                ipPanel.add (prompt);
                ipPanel.add (ipAddr1EF);
                ipPanel.add (ipAddrToCB);
                ipPanel.add (ipAddr2EF);
                // c still has REMAINDER width from the session field, so the IP range panel gets a
                // row to itself.
                c.insets.left = 10;
                c.insets.right = 10;
                c.fill = c.HORIZONTAL;
                gridbag.setConstraints(ipPanel,c);
                mainPanel.add (ipPanel);
                c.fill = c.NONE;
                // No constraints are set for this checkbox, so the grid bag places it with the
                // layout's default constraints.
                mainPanel.add (ipAddrNoneCB);
            }

            add ("Center",mainPanel);
        }
        
        {
            // Create the OK/Cancel buttons.
            try {
                okBTN = createOkButton();
                cancelBTN = createCancelButton();
            } catch (Exception e) {
                // A failure here is only logged, and building the dialog continues.
                Debug.printStackTrace (e);
            }

            // Add the buttons to a panel, and the panel to the bottom of the dialog.
            java.awt.Panel buttonPanel = new java.awt.Panel();
            buttonPanel.setLayout (new java.awt.FlowLayout (java.awt.FlowLayout.CENTER, 20, 10));
            buttonPanel.add (okBTN);
            buttonPanel.add (cancelBTN);
            add ("South", buttonPanel);
        }
        
        // Any way of closing other than an OK that passes every check leaves the result marked as
        // cancelled.
        cancelled = true;
    }
    
    /**
     * Places the dialback checkbox at the top, with negative insets pulling it up and left, and a
     * nested panel below it spanning the full width. The nested panel is a two-column grid with
     * the telephone label and field on one row and the port label and port grid on the next.
     */
    private void layoutDialbackPanel (Panel panel) {
        java.awt.GridBagLayout gridbag = new java.awt.GridBagLayout();
        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();

        panel.setLayout (gridbag);

        {
            Panel center = new Panel();

            c.gridx = 0;
            c.gridy = 0;
            c.fill = c.NONE;
            c.insets.left = -4;
            c.insets.top = -5;
            c.anchor = c.WEST;
            gridbag.setConstraints(dialbackCB,c);
            panel.add (dialbackCB);

            c.gridx = 0;
            c.gridy = 1;
            c.gridwidth = c.REMAINDER;
            c.fill = c.BOTH;
            gridbag.setConstraints (center, c);
            panel.add (center);

            gridbag = new java.awt.GridBagLayout();
            c = new java.awt.GridBagConstraints();

            center.setLayout (gridbag);
            c.ipady = 2;
            c.fill = c.HORIZONTAL;

            c.gridwidth = 1;
            c.fill = c.HORIZONTAL;
            gridbag.setConstraints(telPrompt,c);
            center.add (telPrompt);

            c.gridwidth = c.REMAINDER;
            c.fill = c.NONE;
            c.anchor = c.NORTHWEST;
            gridbag.setConstraints(telephoneTF,c);
            center.add (telephoneTF);

            c.gridwidth = 1;
            c.fill = c.HORIZONTAL;
            gridbag.setConstraints(portPrompt,c);
            center.add (portPrompt);

            c.gridwidth = c.REMAINDER;
            c.fill = c.NONE;
            c.anchor = c.WEST;
            gridbag.setConstraints(portsPanel,c);
            center.add (portsPanel);
        }
    }
    
    /**
     * Selects the first item whose text equals item exactly and stops there; with no match the
     * selection is left as it was.
     */
    private void selectItem (List list, String item) {
        for (int i = 0; i < list.getItemCount(); i++) {
            if (list.getItem(i).equals(item)) {
                list.select(i);
                break;
            }
        }
    }
    
    /**
     * Copies the widget contents into the string fields that getResult reads; buttonClicked calls
     * it for both OK and Cancel before closing.
     */
    public void setResult() {
        if (!editDlog) {
            user = userTF.getText();
        }
        pwd = passwordPP.getText();
        if (dialbackCB.getState()) {
            dphone = telephoneTF.getText();
            // Ports are counted first to size the array, then a second pass fills in the checked
            // labels in grid order; with none checked, dports keeps whatever value it had before.
            int count = 0;
            for (int z = 0; z < portCB.length; z ++) {
                if (portCB[z].getState()) {
                    count++;
                }
            }
            if (count > 0) {
                String[] selected = new String[count];
                count = 0;
                for (int z = 0; z < portCB.length; z ++) {
                    if (portCB[z].getState()) {
                        selected[count++] = portCB[z].getLabel();
                    }
                }
                dports = dorladex.dorladex.Page.convertStringArrayToIntListString (selected);
            }
        } else {
            dphone = "Disabled";
            // Turning dialback off stores the "Disabled" sentinel that the constructor recognizes,
            // together with Server.NO_VALUE for the port list.
            dports = Server.NO_VALUE;
        }
        idle = idleEF.getText();
        session = sessionEF.getText();
        if (wantIP) {
            if (ipAddrNoneCB.getState()) {
                ipaddr1 = "none";
                ipaddr2 = "";
            } else {
                ipaddr1 = ipAddr1EF.getText();
                if (ipAddrToCB.getState()) {
                    ipaddr2 = ipAddr2EF.getText();
                } else {
                    ipaddr2 = "";
                }
            }
        } else {
            // Without the IP widgets both addresses come back null, which tells them apart from
            // the "none" and "" pair used when the remote node assigns the address.
            ipaddr1 = null;
            ipaddr2 = null;
        }
    }
    
    /**
     * The password is set on the new object after construction because the LocalUser constructor
     * takes no password.
     */
    public LocalUser getResult() {
        LocalUser res = new LocalUser (user, dphone, dports, idle, session, ipaddr1, ipaddr2, cancelled);
        res.pwd = pwd;
        return res;
    }
    
    public void addNotify() {
        super.addNotify();
        // Packing once the native peer exists sizes the dialog to the preferred sizes of its
        // contents.
        pack();
    }
    
    public void actionPerformed (ActionEvent evt) {
        // When wantIP is false these checkboxes are null, so events can't match them and fall
        // through to the dialback check and then to the parent class.
        if (evt.getSource() == ipAddrToCB) {
            if (ipAddrToCB.getState()) {
                ipAddr2EF.setEnabled (true);
            } else {
                ipAddr2EF.setEnabled (false);
            }
        } else if (evt.getSource() == ipAddrNoneCB) {
            // Checking "Assigned by remote node" disables the whole range; unchecking it enables
            // the first field and "to", and the second field follows the state of "to".
            boolean state = !ipAddrNoneCB.getState();
            ipAddr1EF.setEnabled (state);
            ipAddrToCB.setEnabled (state);
            if (!state) {
                ipAddr2EF.setEnabled (false);
            } else {
                ipAddr2EF.setEnabled (ipAddrToCB.getState());
            }
        } else if (evt.getSource() == dialbackCB) {
            boolean state = dialbackCB.getState();
            telephoneTF.setEnabled (state);
            for (int z = 0; z < portCB.length; z ++) {
                portCB[z].setEnabled(state);
            }
            telPrompt.setEnabled (state);
            portPrompt.setEnabled (state);
        } else {
            // Events from any other source, such as the dialog's own buttons, go to the parent
            // class.
            super.actionPerformed (evt);
        }
    }
    
    public void linkClicked (Object target, String link) {
        super.script.showHelp (link);
    }

    /**
     * On OK the checks run in order (name present, name format, password format if one was typed,
     * at least one dialback port, telephone format), and the first failure reports an error and
     * returns with the dialog still open.
     */
    public void buttonClicked (Object target, String label) {
        if (target == okBTN) {
            // Force the user to type a user id if they didn't enter one.
            if (!editDlog && userTF.getText().length() == 0) {
                ButtonDialog.Report (super.parent, "No User Name", "You must enter a user name.");
                return;
            }

            if (!editDlog && !server.getTypeSpec("authentication.local.user").check(userTF)) {
                TypeSpec.DisplayErrorDialog (super.parent, "user name");
                userTF.requestFocus();
                userTF.selectAll();
                return;
            }

            // An empty password is not checked, so leaving the field blank always passes this
            // step.
            if (passwordPP.getText() != null && passwordPP.getText().length() > 0 && !server.getTypeSpec("authentication.local.user.password").check(passwordPP.getText())) {
                TypeSpec.DisplayErrorDialog (super.parent, "user password");
                return;
            }
            
            if (dialbackCB.getState()) {
                int count = 0;
                for (int z = 0; z < portCB.length; z ++) {
                    if (portCB[z].getState()) {
                        count++;
                    }
                }
                // With dialback on and, for example, all port boxes unchecked, count stays 0 and
                // OK is refused until a port is checked or dialback is turned off.
                if (count <= 0) {
                    ButtonDialog.Report (super.parent, "Port List Error", "You must select at least one port to allow dialback on\n" +
                                         "for this user. If you do not wish to allow dialback\n" +
                                         "for this user, uncheck the 'Enable dialback' checkbox.");
                    return;
                }
            }
            
            if (dialbackCB.getState() && !server.getTypeSpec("site.telephone").check(telephoneTF)) {
                TypeSpec.DisplayErrorDialog (super.parent, "dialback telephone");
                telephoneTF.requestFocus();
                telephoneTF.selectAll();
                return;
            }
            
            cancelled = false;
        }
        
        // Cancel also runs setResult, so the widget values are copied either way; only the
        // cancelled flag tells the caller whether to use them.
        if (target == okBTN || target == cancelBTN) {
            setResult();
            close();
        }
    }

    /**
     * The result is read right after setVisible returns, so it reflects the user's choices only if
     * the dialog has closed by then; otherwise cancelled is still true.
     */
    public static final LocalUser display (Script script, Frame parent, Server server, LocalUser data, int[] allowedList, boolean wantIP) {
        RNDLocalUserDialog dlog = new RNDLocalUserDialog (script, parent, server, data, allowedList, wantIP);
        dlog.setVisible(true);
        return dlog.getResult();
    }
}
