/*
 * Wraps a WebSocket client so that its open, binary-message, error and close events reach a single
 * registered IWSCallback; text frames are dropped.
 */
package galvovo.ws;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WSUtils extends WebSocketClient{
	public WSUtils(URI serverUri){
		super(serverUri);
	}
	
	@Override
	public void onClose(int code, String reason, boolean remote) {
		if(null != wsCallback){
			wsCallback.webSocketClose(code, reason, remote);
		}
	}

	@Override
	public void onError(Exception ex) {
		if(null != wsCallback){
			wsCallback.webSocketError(ex);
		}
	}

	@Override
	public void onMessage(String message) {}	//使用此方式无法接收到照片数据

	@Override
	public void onMessage(ByteBuffer bytes) {
		if(null != wsCallback){
			wsCallback.webSocketMessage(bytes);
		}
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		if(null != wsCallback){
			wsCallback.webSocketOpen();
		}
	}
	
	/**
	 * Each handler skips a null callback, so set it before connecting, or the open event and any
	 * early messages are lost.
	 */
	private IWSCallback wsCallback = null;
	public void SetCallback(IWSCallback cb){
		wsCallback = cb;
	}
}
