/*
 * Tests ResultSdk against the shared CameraStandIn: logging in, registering for LPR, GPIO and
 * RS485 reports, receiving them through the result callback, and reconnecting after the camera
 * restarts. The callback splits its input onto two queues, so each test can wait, with a timeout,
 * either on status changes or on report bytes. Reports are pushed by writing a JSON body with
 * camera.line. What the client sent is checked through the lines the camera printed, counted from
 * a line index taken before the step.
 */
package galvovo.result;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovo.StandIn;
import galvovo.common.ComFunc;
import galvovo.stub.CameraStandIn;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ResultSdkTest {
	private final ResultSdk result = new ResultSdk();
	private final BlockingQueue<Integer> status = new LinkedBlockingQueue<Integer>();
	private final BlockingQueue<byte[]> data = new LinkedBlockingQueue<byte[]>();
	private CameraStandIn camera;

	@BeforeEach
	void setUp() throws Exception {
		camera = StandIn.camera();
		// A null buffer carries a connection status in dwLen, 1 after connecting and 0 after
		// losing the link. Otherwise only the first dwLen bytes are copied, so each queued array
		// is exactly one report.
		result.SetResultCallback((Data, dwLen) -> {
			if (null == Data) {
				status.add(dwLen);
			} else {
				data.add(Arrays.copyOf(Data, dwLen));
			}
		});
	}

	@AfterEach
	void tearDown() {
		// Disconnecting after each test leaves the shared camera without this client's session or
		// registrations.
		result.result_disconnect();
	}

	private void connect() throws Exception {
		assertEquals(1, result.result_connect("127.0.0.1", "admin", "admin123"));
		// A successful connect must be followed by status 1 through the callback within five
		// seconds.
		assertEquals(1, status.poll(5, SECONDS));
	}

	/** sends the report from the stand-in and checks the callback gets its header's cmd id and the whole body */
	private void assertReportArrives(String strBody, int iCmdId) throws Exception {
		camera.line(strBody);
		byte[] d = data.poll(5, SECONDS);
		assertNotNull(d, "no report reached the callback");
		// A report is a 32-byte header followed by the JSON body, and bytes 8 to 11 hold the
		// command id. A 60-byte report therefore yields a 28-byte body.
		assertEquals(iCmdId, ComFunc.byteArrayToInt(d, 8, 4));
		assertEquals(strBody, new String(d, 32, d.length - 32, StandardCharsets.UTF_8));
	}

	@Test
	void wrongPasswordIsRefused() throws Exception {
		// A wrong password returns 0, leaves the status false and sends no status through the
		// callback.
		assertEquals(0, result.result_connect("127.0.0.1", "admin", "admin124"));
		assertFalse(result.result_GetStatus());
		assertNull(status.poll(200, MILLISECONDS));
	}

	@Test
	void registeredLprResultReachesTheCallbackAndIsAcknowledged() throws Exception {
		int from = camera.lines.size();
		connect();
		// The connDev request carries the password in encoded form, which is compared with a fixed
		// expected value.
		assertEquals("AZZFCwn6unSXOeQx9yp1AF==", StandIn.request(from, "connDev").getString("passwd"));
		assertTrue(result.result_GetStatus());
		// Connecting again while already connected returns 2.
		assertEquals(2, result.result_connect("127.0.0.1", "admin", "admin123"));
		assertEquals(1, result.result_RegLprEvent(true));
		// Passing true makes the registration ask for pictures.
		assertTrue(StandIn.request(from, "regLprResultEvent").getBooleanValue("needPic"));
		String strBody = "{\"cmd\":\"lprResult\",\"plate\":\"京A12345\",\"confidence\":97}";
		assertReportArrives(strBody, HxSdkResultCmd.HXSDK_RESULT_CMD_LPRRESULT);
		// The client must answer the report, and the camera prints that answer with noerror.
		StandIn.awaitLine(from, " response 30100 ", "\"cmd\":\"lprResult\",\"errMsg\":\"noerror\"");

		assertEquals(1, result.result_UnregLprEvent());
		camera.line(strBody);
		// After unregistering, the same report no longer reaches the callback within one second.
		assertNull(data.poll(1, SECONDS));
		assertEquals(1, result.result_disconnect());
		StandIn.request(from, "disconnDev");
	}

	@Test
	void reportOfSeveralFragmentsArrivesWhole() throws Exception {
		connect();
		assertEquals(1, result.result_RegLprEvent(false));
		StringBuilder sb = new StringBuilder("{\"cmd\":\"lprResult\",\"picture\":\"");
		// The body exceeds 5000 bytes and must still arrive as one array that holds all of it.
		for (int i = 0; i < 5000; i++) {
			sb.append((char) ('A' + i % 26));
		}
		assertReportArrives(sb.append("\"}").toString(), HxSdkResultCmd.HXSDK_RESULT_CMD_LPRRESULT);
	}

	@Test
	void gpioAndRs485ReportsReachTheCallback() throws Exception {
		int from = camera.lines.size();
		connect();
		// A channel value of 4 is refused and returned as is. The value 3 registers both RS485-1
		// and RS485-2 in a single request.
		assertEquals(4, result.result_RegRS485Event(4));
		assertEquals(1, result.result_RegRS485Event(3));
		StandIn.awaitLine(from, "regRS485Event", "RS485-1", "RS485-2");
		assertEquals(1, result.result_RegGpioEvent());
		assertReportArrives("{\"cmd\":\"recvGpioData\",\"gpio\":1,\"value\":1}", HxSdkResultCmd.HXSDK_RESULT_CMD_RECV_GPIO_DATA);
		assertReportArrives("{\"cmd\":\"recvRS485Data\",\"channel\":\"RS485-2\",\"data\":\"AA55\"}", HxSdkResultCmd.HXSDK_RESULT_CMD_RECV_RS485_DATA);
		assertEquals(1, result.result_UnregGpioEvent());
		// After both unregister calls, a GPIO report no longer reaches the callback.
		assertEquals(1, result.result_UnregRS485Event());
		camera.line("{\"cmd\":\"recvGpioData\",\"gpio\":1,\"value\":0}");
		assertNull(data.poll(1, SECONDS));
	}

	@Test
	void reconnectsAndRenewsRegistrationAfterTheCameraRestarts() throws Exception {
		connect();
		assertEquals(1, result.result_RegLprEvent(false));
		// Restarting the camera drops the client's connection, and from is taken afterwards so
		// that only the lines of the new run count.
		camera.stop();
		camera.start();
		int from = camera.lines.size();
		// With reboot handling on, the client reports status 0 for the lost link and then 1 once
		// it has reconnected. It also sends regLprResultEvent again without a new call, so later
		// reports still arrive.
		result.result_SetReboot(true);
		assertEquals(0, status.poll(20, SECONDS));
		assertEquals(1, status.poll(10, SECONDS));
		StandIn.request(from, "regLprResultEvent");
		assertReportArrives("{\"cmd\":\"lprResult\",\"plate\":\"沪B67890\"}", HxSdkResultCmd.HXSDK_RESULT_CMD_LPRRESULT);
	}
}
