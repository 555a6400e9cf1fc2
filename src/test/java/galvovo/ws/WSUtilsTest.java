/*
 * Tests WSUtils by connecting it to the WebSocket port of the shared CameraStandIn and to a port
 * where nothing listens. Each callback is turned into a text entry on one queue, so each test
 * waits for events in the order they should arrive.
 */
package galvovo.ws;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovo.StandIn;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WSUtilsTest {
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	private WSUtils client(int iPort) throws Exception {
		WSUtils ws = new WSUtils(new URI("ws://127.0.0.1:" + iPort));
		// A binary message is stored as Base64 so it can be compared as a string with the bytes
		// that were sent.
		ws.SetCallback(new IWSCallback() {
			public void webSocketOpen() {
				events.add("open");
			}
			public void webSocketMessage(ByteBuffer bytes) {
				byte[] b = new byte[bytes.remaining()];
				bytes.get(b);
				events.add("message " + Base64.getEncoder().encodeToString(b));
			}
			public void webSocketError(Exception ex) {
				events.add("error");
			}
			public void webSocketClose(int code, String reason, boolean remote) {
				events.add("close " + code);
			}
		});
		return ws;
	}

	@Test
	void openBinaryMessageAndCloseReachTheCallback(@TempDir Path dir) throws Exception {
		StandIn.camera();
		WSUtils ws = client(StandIn.WS_PORT);
		assertTrue(ws.connectBlocking(5, SECONDS));
		assertEquals("open", events.poll(5, SECONDS));
		byte[] bytes = new byte[3000];
		// A fixed seed gives the same 3000 bytes on every run. The camera is told the file's path
		// and must deliver its contents as one binary message.
		new Random(7).nextBytes(bytes);
		Path file = Files.write(dir.resolve("pic.bin"), bytes);
		StandIn.camera().line("ws " + file);
		assertEquals("message " + Base64.getEncoder().encodeToString(bytes), events.poll(5, SECONDS));
		ws.closeBlocking();
		// 1000 is the WebSocket code for a normal close.
		assertEquals("close 1000", events.poll(5, SECONDS));
	}

	@Test
	void errorWhereNothingListens() throws Exception {
		// The port one above the camera's is expected to be free, so the connect fails and an
		// error event is queued.
		assertFalse(client(StandIn.WS_PORT + 1).connectBlocking(5, SECONDS));
		assertEquals("error", events.poll(5, SECONDS));
	}
}
