package dorladex.dorladex.server;

// Handed to CategoryNode.customLocalToServer.
public class StatusInfo {
}
