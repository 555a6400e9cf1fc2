/*
 * Receives the open, binary-message, error and close events forwarded from the WebSocket client.
 */
package galvovo.ws;

import java.nio.ByteBuffer;

public interface IWSCallback {
	void webSocketOpen();
	void webSocketMessage(ByteBuffer bytes);
	void webSocketError(Exception ex);
	void webSocketClose(int code, String reason, boolean remote);
}
