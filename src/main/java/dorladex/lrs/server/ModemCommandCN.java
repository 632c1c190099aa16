/*
 * Mirrors a port's modem command settings into nine child data nodes and writes changed ones back
 * to the server. Three index-aligned arrays tie it together: searchTerms are the labels in the
 * server's listing, childTerms the node names, and cmdTerms the keywords used in def commands.
 * Reading blanks every child, sends "list port <key> modem", and cuts out the text between
 * consecutive labels after "Commands:". Writing sends one def command per child whose shouldBeSent
 * is true.
 */
package dorladex.lrs.server;

import dorladex.dorladex.InDemoModeException;
import dorladex.dorladex.server.CategoryNode;
import dorladex.dorladex.server.DataNode;
import dorladex.dorladex.server.Server;
import dorladex.dorladex.server.StatusInfo;

//Containter for a set of nodes
public class ModemCommandCN extends CategoryNode {
	public ModemCommandCN() {
	}

	/**
	 * These names must equal childTerms, since both transfer methods fetch children by these
	 * strings.
	 */
	public void addChildren() {
		addChildDataNode("statistics", null, null, 1);
		addChildDataNode("save",  null, null, 1);
		addChildDataNode("attention",  null, null, 1);
		addChildDataNode("prefix",  null, null, 1);
		addChildDataNode("reset reload",  null, null, 1);
		addChildDataNode("get setup",  null, null, 1);
		addChildDataNode("dial",  null, null, 1);
		addChildDataNode("carrier wait",  null, null, 1);
		addChildDataNode("answer",  null, null, 1);
	}

	public boolean customLocalToServer(boolean sendSets, StatusInfo info) {
		DataNode cnode;
		// With a first key name of "p1", the prefix is "port p1 modem ", giving for example "def
		// port p1 modem dial "abc"".
		String baseString = new StringBuffer("port ")
			.append(keyNames[0]).append(" modem ").toString();
		String command;
		String value;
		boolean sentOne = false;
		for (int i=0; i<childTerms.length; i++) {
			cnode = (DataNode) getChildNodeByName(childTerms[i]);
			if (cnode.shouldBeSent()) {
				value = (String) cnode.getValue(true);
				// Only the carrier wait value goes unquoted; every other value is wrapped in
				// double quotes.
				if ( ! cmdTerms[i].equals("carrierwait")) {
					value = new StringBuffer("\"").append(value).append("\"").toString();
				}
				command = new StringBuffer(baseString).append(cmdTerms[i])
					.append(" ").append(value).toString();
				try {
					server.sendCommand(new StringBuffer("def ").append(command).toString());
					sentOne = true;
				} catch (InDemoModeException ex) {
				}
			}
		}
		return false;
	}

	public boolean getValuesFromServer() {
		int i=0;
		int j=0;
		int k=0;
		for (i=0; i<childTerms.length; i++) {
			// Children are blanked first so they stay at NO_VALUE if demo mode or a missing
			// heading ends the read early.
			setChildValue(childTerms[i], Server.NO_VALUE);
		}

		String resBuf;
		try {
			resBuf = server.sendCommand(new StringBuffer("list port ")
				.append(keyNames[0]).append(" modem").toString());
		} catch (InDemoModeException ex) {
			return true;
		}

		// The heading is searched for from offset 200 onward.
		if ((i = resBuf.indexOf("Commands:", 200)) < 0) return true;
		// Adding 9 skips past "Commands:" itself.
		k = resBuf.indexOf(searchTerms[0], i + 9);
		// Ten labels bound nine values; "Responses:" only marks where the answer value ends. For
		// "Save: abc Attention:", the text after "Save:" trims to "abc".
		for (i=0; i<(searchTerms.length-1); i++) {
			k += searchTerms[i].length();
			j = resBuf.indexOf(searchTerms[i+1], k);
			String value = resBuf.substring(k, j).trim();
			setChildValue(childTerms[i], value);
			k = j;
		}
		return true;
	}

	/**
	 * All three arrays share one index order, so an entry added to one must be added at the same
	 * position in the others.
	 */
	String[] searchTerms = {
		"Statistics:", "Save:", "Attention:", "Command Prefix:", "Reset & Reload:",
		"Get Setup:", "Dial:" , "Carrier Wait (seconds):", "Answer:", "Responses:"
	};
	String[] childTerms = {
		"statistics", "save", "attention", "prefix", "reset reload",
		"get setup", "dial", "carrier wait", "answer"
	};
	String[] cmdTerms = {
		"statistics", "save", "attention", "commandprefix", "reset",
		"getsetup", "dial", "carrierwait", "answer command"
	};
}
