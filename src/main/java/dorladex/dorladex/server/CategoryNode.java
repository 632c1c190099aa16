package dorladex.dorladex.server;

import java.util.Hashtable;

import dorladex.dorladex.TypeSpec;

// The values under one key, such as port.2.modem.command, read and written by the node itself.
public abstract class CategoryNode {
    public Server server;
    public String[] keyNames;  // the key's "*" parts
    private Hashtable children = new Hashtable();

    public abstract void addChildren();

    public abstract boolean getValuesFromServer();

    public abstract boolean customLocalToServer(boolean sendSets, StatusInfo info);

    public void addChildDataNode(String name, TypeSpec spec, String value, int flags) {
        // A new child starts unchanged, so it is not sent until set.
        DataNode node = new DataNode();
        node.value = value;
        // A later child of the same name replaces the earlier one.
        children.put(name, node);
    }

    public Object getChildNodeByName(String name) {
        return children.get(name);
    }

    // A value read from the device: not to be sent.
    public void setChildValue(String name, String value) {
        // The name must have been added through addChildDataNode.
        DataNode node = (DataNode) children.get(name);
        node.value = value;
        node.changed = false;
    }
}
