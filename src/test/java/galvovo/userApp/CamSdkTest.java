/*
 * Tests CamSdk's LCD and advert picture calls against the shared CameraStandIn. Each call is
 * checked by its return code and by the JSON request the camera printed, found with
 * StandIn.request from the line count taken after connecting. The codes seen here are 1 for
 * success, 2 for already connected, 3 when not connected, 4 for a value out of range, 5 for a
 * missing file, 6 for a refused picture, 7 for an unsupported call and 0 when the camera does not
 * answer. Every test that connects also disconnects at its end.
 */
package galvovo.userApp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import galvovo.StandIn;
import galvovo.stub.CameraStandIn;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CamSdkTest {
	private final CamSdk cam = new CamSdk();

	/**
	 * Empty user name and password are accepted. The line count is returned after connecting, so
	 * later lookups skip the connect traffic.
	 */
	private int connect() throws Exception {
		StandIn.camera();
		assertEquals(1, cam.ICE_CAMSDK_Connect("127.0.0.1", "", ""));
		return StandIn.camera().lines.size();
	}

	@Test
	void connectsOnceKeepsAliveAndDisconnects() throws Exception {
		int from = StandIn.camera().lines.size();
		// Disconnecting a client that never connected still returns 1.
		assertEquals(1, cam.ICE_CAMSDK_DisConnect());
		connect();
		assertEquals(2, cam.ICE_CAMSDK_Connect("127.0.0.1", "", ""));
		// CamSdk sets this user name itself; the empty argument is not used for it.
		assertEquals("UserAppSDK", StandIn.request(from, "connDev").getString("userName"));
		// A keepalive request is expected while connected, without any call from the test.
		StandIn.request(from, "keepalive");
		assertEquals(1, cam.ICE_CAMSDK_DisConnect());
		StandIn.request(from, "disconnDev");
		// Once disconnected, calls return 3.
		assertEquals(3, cam.ICE_CAMSDK_SetLcdBkLight(5));
	}

	@Test
	void callsFromSeveralThreadsEachGetTheirAnswer() throws Exception {
		connect();
		Callable<Integer> bkLight = () -> cam.ICE_CAMSDK_SetLcdBkLight(5);
		Callable<Integer> clearOsd = () -> cam.ICE_CAMSDK_ClearOsd();
		ExecutorService pool = Executors.newFixedThreadPool(32);
		List<Future<Integer>> results = new ArrayList<Future<Integer>>();
		// 640 tasks on 32 threads alternate between two commands, and every one must get 1.
		// Answers to calls in flight at the same time therefore must not be mixed up or lost.
		for (int i = 0; i < 640; i++) {
			results.add(pool.submit(i % 2 == 0 ? bkLight : clearOsd));
		}
		for (Future<Integer> result : results) {
			assertEquals(1, result.get());
		}
		pool.shutdown();
		cam.ICE_CAMSDK_DisConnect();
	}

	@Test
	void cameraGoneFailsConnectAndCallsAndIsLogged(@TempDir Path dir) throws Exception {
		CameraStandIn camera = StandIn.camera();
		// Logging with 1 into the temporary folder makes the failed call below appear in
		// ipcCamLog.txt.
		cam.ICE_CAMSDK_LogConfig(1, dir.toString());
		connect();
		camera.stop();
		try {
			// With the camera stopped, both the call on the open connection and a fresh connect
			// return 0.
			assertEquals(0, cam.ICE_CAMSDK_SetLcdBkLight(5));
			assertEquals(0, new CamSdk().ICE_CAMSDK_Connect("127.0.0.1", "", ""));
		} finally {
			// The camera is restarted in finally, so a failed check does not leave it down for the
			// other tests.
			camera.start();
		}
		String strLog = new String(Files.readAllBytes(dir.resolve("ipcCamLog.txt")), StandardCharsets.UTF_8);
		assertTrue(strLog.contains("127.0.0.1 CamSdk SetParam"), strLog);
		cam.ICE_CAMSDK_DisConnect();
	}

	@Test
	void settingsReachTheCameraAsJson() throws Exception {
		// Before connecting, a setting is refused with 3.
		assertEquals(3, cam.ICE_CAMSDK_SetLcdCtrlMode(1));
		int from = connect();
		// Modes are sent as words: control mode 2 becomes "passive", and split screen 1 becomes
		// "fullScreen".
		assertEquals(1, cam.ICE_CAMSDK_SetLcdCtrlMode(2));
		assertEquals("passive", StandIn.request(from, "setLcdCtrlMode").getString("ctrlMode"));
		assertEquals(1, cam.ICE_CAMSDK_SetLcdBkLight(10));
		assertEquals(10, StandIn.request(from, "setLcdBkLight").getIntValue("lightLevel"));
		assertEquals(1, cam.ICE_CAMSDK_SetSplitScreen(1));
		assertEquals("fullScreen", StandIn.request(from, "setSplitScreen").getString("splitScreen"));
		CamSdk.LcdParam param = cam.new LcdParam();
		param.iPicSwitchTime = 300;
		param.iPlateShowTime = 1;
		param.iScreenDisplayDir = 1;
		// Colours are sent as six hex digits, so 0xFFFFFF arrives as "FFFFFF"; display direction 1
		// arrives as "invert".
		param.iQrCodeBgColor = 0xFFFFFF;
		assertEquals(1, cam.ICE_CAMSDK_SetLcdParam(param));
		JSONObject req = StandIn.request(from, "setLcdParam");
		assertEquals(300, req.getIntValue("picSwitchTime"));
		assertEquals(1, req.getIntValue("plateShowTime"));
		assertEquals("invert", req.getString("screenDisplayDir"));
		assertEquals("FFFFFF", req.getString("qrCodeBgColor"));
		assertEquals(1, cam.ICE_CAMSDK_ClearOsd());
		StandIn.request(from, " clearOsd ");

		// Out-of-range values return 4. These are control mode 0, back light 11 where 10 was
		// accepted, split screen 3, and plate show time 101 where 1 was accepted.
		assertEquals(4, cam.ICE_CAMSDK_SetLcdCtrlMode(0));
		assertEquals(4, cam.ICE_CAMSDK_SetLcdBkLight(11));
		assertEquals(4, cam.ICE_CAMSDK_SetSplitScreen(3));
		param.iPlateShowTime = 101;
		assertEquals(4, cam.ICE_CAMSDK_SetLcdParam(param));
		cam.ICE_CAMSDK_DisConnect();
	}

	@Test
	void showInfoSendsPlateLinesOrAnyLines() throws Exception {
		int from = connect();
		CamSdk.LcdShowInfo info = cam.new LcdShowInfo();
		// The plate, the first three lines, the QR code address and the voice text are set.
		// iTextType keeps its default, which is sent as "plateline".
		info.plateOsd.strPlate = "京A12345";
		info.plateOsd.iTextColor = 0xFF0000;
		info.lineInfo.lineTextOsds[0].strText = "欢迎光临";
		info.lineInfo.lineTextOsds[1].strText = "请缴费\"10\"元";
		// Text size 2 is sent as "small".
		info.lineInfo.lineTextOsds[1].iTextSize = 2;
		info.lineInfo.lineTextOsds[2].strText = "第三行";
		info.iSetQRCodeUrl = 1;
		info.strQRCodeUrl = "https://parking.example/pay";
		info.iSetVoiceInfo = 1;
		info.strVoiceInfo = "一路顺风";
		assertEquals(1, cam.ICE_CAMSDK_SetLcdShowInfo(info));
		JSONObject req = StandIn.request(from, "lcdShowInfo");
		JSONObject show = req.getJSONObject("showInfo");
		assertEquals("plateline", show.getString("textType"));
		assertEquals("京A12345", show.getJSONObject("plateInfo").getString("plateNum"));
		assertEquals("FF0000", show.getJSONObject("plateInfo").getString("textColor"));
		JSONArray lines = show.getJSONArray("lineInfo");
		// In plate mode only two lines are sent, so the third line is dropped. The quotes in the
		// second line survive the JSON encoding.
		assertEquals(2, lines.size());
		assertEquals("请缴费\"10\"元", lines.getJSONObject(1).getString("lineText"));
		assertEquals("small", lines.getJSONObject(1).getString("fontSize"));
		// The QR code address and the voice text are compared after trimming, so padding around
		// them is allowed.
		assertEquals("https://parking.example/pay", show.getString("QRcodeUrl").trim());
		assertEquals("一路顺风", req.getJSONObject("voiceInfo").getString("voiceText").trim());

		from = StandIn.camera().lines.size();
		// Any-line mode with both flags at 0 sends no plateInfo, QRcodeUrl or voiceInfo, and its
		// lines reach index 3.
		info.iTextType = 1;
		info.iSetQRCodeUrl = 0;
		info.iSetVoiceInfo = 0;
		info.lineInfo.lineTextOsds[3].strText = "第四行";
		assertEquals(1, cam.ICE_CAMSDK_SetLcdShowInfo(info));
		req = StandIn.request(from, "lcdShowInfo");
		show = req.getJSONObject("showInfo");
		assertEquals("anyline", show.getString("textType"));
		assertFalse(show.containsKey("plateInfo") || show.containsKey("QRcodeUrl") || req.containsKey("voiceInfo"));
		assertEquals("第四行", show.getJSONArray("lineInfo").getJSONObject(3).getString("lineText"));

		// A 65-character line is refused with 4. So is an 18-character plate once back in plate
		// mode.
		info.lineInfo.lineTextOsds[3].strText = new String(new char[65]).replace('\0', 'x');
		assertEquals(4, cam.ICE_CAMSDK_SetLcdShowInfo(info));
		info.iTextType = 0;
		info.plateOsd.strPlate = "京A1234567890123456";
		assertEquals(4, cam.ICE_CAMSDK_SetLcdShowInfo(info));
		cam.ICE_CAMSDK_DisConnect();
	}

	/**
	 * Writes a black JPEG of the given size, so the upload can be checked against a known width
	 * and height.
	 */
	private static Path jpg(Path dir, String strName, int iWidth, int iHeight) throws Exception {
		Path path = dir.resolve(strName);
		ImageIO.write(new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_RGB), "jpg", path.toFile());
		return path;
	}

	@Test
	void advertPictureReachesTheCamera(@TempDir Path dir) throws Exception {
		Path half = jpg(dir, "half.jpg", 768, 684);
		Path small = jpg(dir, "small.jpg", 100, 100);
		// Holds the same JPEG bytes under a .png name.
		Path png = Files.write(dir.resolve("pic.png"), Files.readAllBytes(half));
		int from = connect();
		// Type 2 is uploaded as "half". The request carries the file name, the size in bytes and
		// the image size, and the camera's saved copy must match byte for byte.
		assertEquals(1, cam.ICE_CAMSDK_UploadAdvertPic(2, half.toString()));
		StandIn.awaitLine(from, "\"advertPicType\":\"half\"", "\"picName\":\"half.jpg\"", "\"picSize\":" + Files.size(half),
				"\"width\":768,\"height\":684");
		assertArrayEquals(Files.readAllBytes(half), Files.readAllBytes(new File(StandIn.FOLDER, "half.jpg").toPath()));
		// Uploaded as type 1, a 100 by 100 picture and the .png file are both refused with 6, and
		// a missing file gives 5.
		assertEquals(6, cam.ICE_CAMSDK_UploadAdvertPic(1, small.toString()));
		assertEquals(6, cam.ICE_CAMSDK_UploadAdvertPic(1, png.toString()));
		assertEquals(5, cam.ICE_CAMSDK_UploadAdvertPic(1, dir.resolve("none.jpg").toString()));
		// Clearing type 1 sends "full".
		assertEquals(1, cam.ICE_CAMSDK_ClearAdvertPic(1));
		assertEquals("full", StandIn.request(from, "clearAdvertPic").getString("advertPicType"));
		cam.ICE_CAMSDK_DisConnect();
	}

	@Test
	void unsupportedCallsReturn7() {
		// These five calls return 7 even with no connection open.
		assertEquals(7, cam.ICE_CAMSDK_SetTextOsd(cam.new TextOsd()));
		assertEquals(7, cam.ICE_CAMSDK_SetPlateOsd(cam.new PlateOsd()));
		assertEquals(7, cam.ICE_CAMSDK_ShowQRCodePic("https://parking.example/pay"));
		assertEquals(7, cam.ICE_CAMSDK_EnableAdvertPicPlay(cam.new AdPicPlayParam()));
		assertEquals(7, cam.ICE_CAMSDK_SetAdvertPicSize(1));
	}
}
