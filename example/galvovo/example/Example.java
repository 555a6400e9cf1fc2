/*
 * Example: what a parking-lot application does with the SDK, one job after another, against the camera
 * or its stand-in (stubs/). It prints every return code and every callback.
 * Args: CAMERA_IP USER PASSWORD TFTP_PORT CSV JPG WS_URI LOG_FOLDER SECONDS
 */
package galvovo.example;

import galvovo.UpdateWBListBatch;
import galvovo.common.ComFunc;
import galvovo.result.IResultDataCallback;
import galvovo.result.ResultSdk;
import galvovo.userApp.CamSdk;
import galvovo.ws.IWSCallback;
import galvovo.ws.WSUtils;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Example {
	public static void main(String[] args) throws Exception {
		// Nine arguments are needed, indices 0 to 8; with fewer, the program prints the usage line
		// and exits before opening any connection.
		if (args.length < 9) {
			System.out.println("usage: Example CAMERA_IP USER PASSWORD TFTP_PORT CSV JPG WS_URI LOG_FOLDER SECONDS");
			return;
		}
		String strIP = args[0];
		// Parsed first, so a SECONDS that is not a number throws NumberFormatException before the
		// camera is contacted.
		int iSeconds = Integer.parseInt(args[8]);

		//1. LED屏
		CamSdk cam = new CamSdk();
		cam.ICE_CAMSDK_LogConfig(1, args[7]);
		// Connect gets an empty user and password, unlike the result connection below, which
		// passes USER and PASSWORD.
		int iRet = cam.ICE_CAMSDK_Connect(strIP, "", "");
		System.out.println("ICE_CAMSDK_Connect: " + iRet);
		System.out.println("ICE_CAMSDK_SetLcdCtrlMode: " + cam.ICE_CAMSDK_SetLcdCtrlMode(1));
		System.out.println("ICE_CAMSDK_SetLcdBkLight: " + cam.ICE_CAMSDK_SetLcdBkLight(8));
		System.out.println("ICE_CAMSDK_SetSplitScreen: " + cam.ICE_CAMSDK_SetSplitScreen(2));
		// cam.new creates the inner-class object bound to this CamSdk instance, and its fields
		// keep their defaults.
		System.out.println("ICE_CAMSDK_SetLcdParam: " + cam.ICE_CAMSDK_SetLcdParam(cam.new LcdParam()));
		CamSdk.LcdShowInfo info = cam.new LcdShowInfo();
		info.iTextType = 0;
		info.plateOsd.strPlate = "京A12345";
		info.plateOsd.iTextColor = 0xFF0000;
		info.lineInfo.lineTextOsds[0].strText = "欢迎光临";
		info.lineInfo.lineTextOsds[1].strText = "请缴费10元";
		info.iSetQRCodeUrl = 1;
		info.strQRCodeUrl = "https://parking.example/pay?plate=A12345";
		info.iSetVoiceInfo = 1;
		info.strVoiceInfo = "京A12345 请缴费10元";
		System.out.println("ICE_CAMSDK_SetLcdShowInfo: " + cam.ICE_CAMSDK_SetLcdShowInfo(info));
		System.out.println("ICE_CAMSDK_UploadAdvertPic: " + cam.ICE_CAMSDK_UploadAdvertPic(2, args[5]));
		System.out.println("ICE_CAMSDK_ClearAdvertPic: " + cam.ICE_CAMSDK_ClearAdvertPic(2));
		System.out.println("ICE_CAMSDK_ClearOsd: " + cam.ICE_CAMSDK_ClearOsd());
		System.out.println("ICE_CAMSDK_SetTextOsd: " + cam.ICE_CAMSDK_SetTextOsd(cam.new TextOsd()));
		// Only a return of 1 from Connect leads to DisConnect; the LCD calls above run and print
		// their codes whatever Connect returned.
		if (1 == iRet) {
			System.out.println("ICE_CAMSDK_DisConnect: " + cam.ICE_CAMSDK_DisConnect());
		}

		//2. 识别结果、GPIO、RS485事件
		ResultSdk result = new ResultSdk();
		// The callback is installed before result_connect. A null Data reports a connection
		// change, with dwLen 1 meaning up. Otherwise the first 32 bytes are the header: the cmd id
		// is the little-endian int at offset 8, and the rest prints as UTF-8, so a 132-byte packet
		// shows 100 body bytes.
		result.SetResultCallback(new IResultDataCallback() {
			public void resultCallback(byte[] Data, int dwLen) {
				if (null == Data) {
					System.out.println("result connection " + (1 == dwLen ? "up" : "down"));
					return;
				}
				System.out.println("result data: cmd " + ComFunc.byteArrayToInt(Data, 8, 4) + " "
						+ new String(Data, 32, dwLen - 32, StandardCharsets.UTF_8));
			}
		});
		System.out.println("result_connect: " + result.result_connect(strIP, args[1], args[2]));
		System.out.println("result_GetStatus: " + result.result_GetStatus());
		System.out.println("result_RegLprEvent: " + result.result_RegLprEvent(false));
		System.out.println("result_RegGpioEvent: " + result.result_RegGpioEvent());
		System.out.println("result_RegRS485Event: " + result.result_RegRS485Event(1));
		System.out.println("waiting " + iSeconds + " s for reports");
		// Multiplying by 1000L keeps the product a long: 3,000,000 seconds gives 3,000,000,000 ms,
		// which is past the int maximum.
		Thread.sleep(iSeconds * 1000L);
		System.out.println("result_UnregLprEvent: " + result.result_UnregLprEvent());
		System.out.println("result_UnregGpioEvent: " + result.result_UnregGpioEvent());
		System.out.println("result_UnregRS485Event: " + result.result_UnregRS485Event());
		System.out.println("result_disconnect: " + result.result_disconnect());

		//3. 白名单批量导入
		int iCharset = UpdateWBListBatch.isUTF8(Files.readAllBytes(Paths.get(args[4]))) ? 0 : 1;
		UpdateWBListBatch wbList = new UpdateWBListBatch(strIP, Integer.parseInt(args[3]), args[4], 0, iCharset);
		iRet = wbList.update_WBListBatch_start();
		System.out.println("update_WBListBatch_start (charset " + iCharset + "): " + iRet);
		// The whitelist file is sent only when start returned 1.
		if (1 == iRet) {
			System.out.println("sendWBListFile: " + wbList.sendWBListFile());
		}

		//4. WebSocket
		WSUtils ws = new WSUtils(new URI(args[6]));
		// The callback is set before connect, so the open event and early messages reach it.
		ws.SetCallback(new IWSCallback() {
			public void webSocketOpen() {
				System.out.println("ws open");
			}
			public void webSocketMessage(ByteBuffer bytes) {
				System.out.println("ws message: " + bytes.remaining() + " bytes");
			}
			public void webSocketError(Exception ex) {
				System.out.println("ws error: " + ex);
			}
			public void webSocketClose(int code, String reason, boolean remote) {
				System.out.println("ws close: " + code + " " + reason);
			}
		});
		ws.connect();
		System.out.println("waiting " + iSeconds + " s for WebSocket messages");
		Thread.sleep(iSeconds * 1000L);
		ws.closeBlocking();
	}
}
