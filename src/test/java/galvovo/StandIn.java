package galvovo;

import static org.junit.jupiter.api.Assertions.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import galvovo.stub.CameraStandIn;

import java.io.File;
import java.util.Arrays;

/** The camera stand-in, started once for the whole test run on 127.0.0.1, and what it printed. */
public class StandIn {
	public static final int TFTP_PORT = 16969;
	public static final int WS_PORT = 19119;
	public static final File FOLDER = new File("target/stand-in");
	private static CameraStandIn camera;

	/**
	 * synchronized so that only one camera is ever built and started; every later call returns
	 * that same running instance.
	 */
	public static synchronized CameraStandIn camera() throws Exception {
		if (null == camera) {
			camera = new CameraStandIn("admin", "admin123", TFTP_PORT, WS_PORT, FOLDER);
			camera.start();
		}
		return camera;
	}

	/** waits for a line printed since line number from that holds every part */
	public static String awaitLine(int from, String... parts) throws Exception {
		// 100 tries 50 ms apart give the camera about 5 seconds to print the line before the test
		// fails.
		for (int i = 0; i < 100; i++) {
			synchronized (camera().lines) {
				// from must not exceed the current number of lines, or subList throws.
				for (String strLine : camera().lines.subList(from, camera().lines.size())) {
					boolean bAll = true;
					for (String part : parts) {
						bAll &= strLine.contains(part);
					}
					if (bAll) {
						return strLine;
					}
				}
			}
			Thread.sleep(50);
		}
		fail("the stand-in printed no line with " + Arrays.toString(parts));
		// fail always throws, so this return is never reached; Java still requires it.
		return null;
	}

	/** the JSON of the request with this cmd that the stand-in received since line number from */
	public static JSONObject request(int from, String strCmd) throws Exception {
		String strLine = awaitLine(from, " request ", "\"cmd\":\"" + strCmd + "\"");
		// The JSON runs from the first '{' in the line to its end.
		return JSON.parseObject(strLine.substring(strLine.indexOf('{')));
	}
}
