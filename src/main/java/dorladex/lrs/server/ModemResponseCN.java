/*
 * Mirrors a port's seven modem response strings into child data nodes and writes changed ones
 * back, following the same scheme as the command category. Its three arrays are index-aligned:
 * listing labels, node names, and def keywords. Reading locates the "Responses:" section of the
 * "list port <key> modem" output and slices each value between labels. Writing sends "def port
 * <key> modem <keyword> "<value>"" for each child flagged to be sent.
 */
package dorladex.lrs.server;

import dorladex.dorladex.InDemoModeException;
import dorladex.dorladex.server.CategoryNode;
import dorladex.dorladex.server.DataNode;
import dorladex.dorladex.server.Server;
import dorladex.dorladex.server.StatusInfo;

//Containter for a set of nodes
public class ModemResponseCN extends CategoryNode {
	public ModemResponseCN() {
	}

	/**
	 * Names must match childTerms, which the transfer methods use for lookup.
	 */
	public void addChildren() {
		addChildDataNode("ok",  null, null, 1);
		addChildDataNode("connect string", null, null, 1);
		addChildDataNode("busy",  null, null, 1);
		addChildDataNode("error",  null, null, 1);
		addChildDataNode("no dialtone",  null, null, 1);
		addChildDataNode("no carrier",  null, null, 1);
		addChildDataNode("ring",  null, null, 1);
	}

	public boolean customLocalToServer(boolean sendSets, StatusInfo info) {
		DataNode cnode;
		boolean sentOne = false;
		String baseString = new StringBuffer("port ")
			.append(keyNames[0]).append(" modem ").toString();
		String command;
		String value;
		for (int i=0; i<childTerms.length; i++) {
			cnode = (DataNode) getChildNodeByName(childTerms[i]);
			if (cnode.shouldBeSent()) {
				// Unlike the command category, every response value is quoted.
				value = new StringBuffer("\"")
					.append((String) cnode.getValue(true)).append("\"").toString();
				// The keyword comes from commandTerms and can differ from the node name, so the
				// "connect string" node is sent as "connected".
				command = new StringBuffer(baseString).append(commandTerms[i])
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
		String value;
		for (i=0; i<childTerms.length; i++) {
			setChildValue(childTerms[i], Server.NO_VALUE);
		}

		String resBuf;
		try {
			resBuf = server.sendCommand(new StringBuffer("list port ")
				.append(keyNames[0]).append(" modem").toString());
		} catch (InDemoModeException ex) {
			return true;
		}

		// The heading search starts at offset 300, and adding 10 below skips the length of
		// "Responses:".
		if ((i = resBuf.indexOf("Responses:", 300)) < 0) return true;
		k = resBuf.indexOf(searchTerms[0], i + 10);
		// Only six values lie between pairs of labels here; the loop leaves i at 6 for the last
		// entry.
		for (i=0; i<(searchTerms.length-1); i++) {
			k += searchTerms[i].length();
			j = resBuf.indexOf(searchTerms[i+1], k);
			value = resBuf.substring(k, j).trim();
			setChildValue(childTerms[i], value);
			k = j;

		}
		// "Ring:" has no label after it, so its value runs to the end of the listing.
		k += searchTerms[i].length();
		value = resBuf.substring(k).trim();
		setChildValue(childTerms[i], value);
		return true;
	}

	String[] searchTerms = {
		"OK:", "Connect String:", "Busy:", "Error:", "No Dial Tone:",
		"No Carrier:", "Ring:"
	};
	String[] childTerms = {
		"ok", "connect string", "busy", "error", "no dialtone",
		"no carrier", "ring"
	};
	String[] commandTerms = {
		"ok", "connected", "busy", "error", "nodialtone",
		"nocarrier", "ring"
	};
}
