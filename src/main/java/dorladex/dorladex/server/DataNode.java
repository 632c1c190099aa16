package dorladex.dorladex.server;

// A value of a CategoryNode.
public class DataNode {
    Object value;
    boolean changed;  // set through Server.set, not yet sent

    public boolean shouldBeSent() {
        return changed;
    }

    /**
     * The same value whether local or not.
     */
    public Object getValue(boolean local) {
        return value;
    }
}
