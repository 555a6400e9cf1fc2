/*
 * Stand-in for the licence-plate camera with its LED screen. The camera is a device and is not rebuilt:
 * this plain stand-in plays it on 127.0.0.1 so that CamSdk, ResultSdk, UpdateWBListBatch and WSUtils run
 * end to end. It speaks the framed protocol on TCP 9117, receives whitelist files by TFTP and serves
 * WebSocket clients; every answer is computed from what it receives, and each request is printed on a line.
 *
 * Start: CameraStandIn USER PASSWORD TFTP_PORT WS_PORT FOLDER
 * Console: a JSON body ({"cmd":"lprResult",...}, recvGpioData, recvRS485Data) is sent as a report to every
 * connection registered for it; "ws FILE" sends FILE as one binary message to every WebSocket client.
 */
package galvovo.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import galvovo.common.ComFunc;
import galvovo.common.HxSdk;
import galvovo.result.HxSdkResultCmd;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class CameraStandIn {
	private static final String HOST = "127.0.0.1";
	private static final int FRAGMENT_SIZE = 1400;
	//上报事件名与注册指令名后缀
	private static final String[][] EVENTS = {
		{HxSdkResultCmd.HXSDK_RESULT_CMD_LPRRESULT_STR, "LprResultEvent"},
		{HxSdkResultCmd.HXSDK_RESULT_CMD_RECV_GPIO_DATA_STR, "GpioEvent"},
		{HxSdkResultCmd.HXSDK_RESULT_CMD_RECV_RS485_DATA_STR, "RS485Event"}};

	private final String strUserName;
	private final String strPasswd;	//Base64(MD5(password))
	private final int iTftpPort;
	private final int iWsPort;
	private final File folder;
	/** every line the stand-in printed */
	public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
	private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
	private ServerSocket server;
	private DatagramSocket tftp;
	private WebSocketServer ws;
	private int iSessionID = 0;

	private class Connection {
		final Socket socket;
		final int iSession;
		final Set<String> events = Collections.synchronizedSet(new HashSet<String>());
		int iSeq = 0;

		Connection(Socket socket, int iSession) {
			this.socket = socket;
			this.iSession = iSession;
		}

		//按1400字节分包发送，包序号递增
		synchronized void send(int iType, int iCmdId, int iStatus, byte[] body) throws IOException {
			OutputStream out = socket.getOutputStream();
			int iCount = Math.max(1, (body.length + FRAGMENT_SIZE - 1) / FRAGMENT_SIZE);
			for (int i = 0; i < iCount; i++) {
				int iLen = Math.min(FRAGMENT_SIZE, body.length - i * FRAGMENT_SIZE);
				int iFlag = (i == 0 ? HxSdk.HXSDK_PKT_SEQ_START_MASK : 0) | (i == iCount - 1 ? HxSdk.HXSDK_PKT_SEQ_END_MASK : 0);
				byte[] pkt = new byte[32 + iLen];
				ComFunc.intToByteArray(HxSdk.HXSDK_IDENTIFY_MASK, pkt, 0, 4);
				ComFunc.intToByteArray(iType, pkt, 4, 4);
				ComFunc.intToByteArray(iCmdId, pkt, 8, 4);
				ComFunc.intToByteArray(iFlag == 0 ? HxSdk.HXSDK_PKT_SEQ_MIDDLE_MASK : iFlag, pkt, 12, 4);
				ComFunc.intToByteArray(iSeq++, pkt, 16, 4);
				ComFunc.intToByteArray(iSession, pkt, 20, 4);
				ComFunc.intToByteArray(iStatus, pkt, 24, 4);
				ComFunc.intToByteArray(iLen, pkt, 28, 4);
				System.arraycopy(body, i * FRAGMENT_SIZE, pkt, 32, iLen);
				out.write(pkt);
			}
			out.flush();
		}

		public String toString() {
			return "[" + socket.getPort() + "]";
		}
	}

	public CameraStandIn(String strUserName, String strPassword, int iTftpPort, int iWsPort, File folder) throws Exception {
		this.strUserName = strUserName;
		this.strPasswd = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(strPassword.getBytes()));
		this.iTftpPort = iTftpPort;
		this.iWsPort = iWsPort;
		this.folder = folder;
		folder.mkdirs();
	}

	private void print(String strLine) {
		lines.add(strLine);
		System.out.println(strLine);
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	public void start() throws Exception {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(HOST, HxSdk.HXSDK_TCP_SERVER_PORT));
		tftp = new DatagramSocket(new InetSocketAddress(HOST, iTftpPort));
		final CountDownLatch started = new CountDownLatch(1);
		ws = new WebSocketServer(new InetSocketAddress(HOST, iWsPort)) {
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				print("ws open " + conn.getRemoteSocketAddress());
			}
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
				print("ws close " + code);
			}
			public void onMessage(WebSocket conn, String message) {
				print("ws message " + message);
			}
			public void onError(WebSocket conn, Exception ex) {
				print("ws error " + ex);
			}
			public void onStart() {
				started.countDown();
			}
		};
		ws.setReuseAddr(true);
		ws.start();
		started.await(5, TimeUnit.SECONDS);
		final ServerSocket serverSocket = server;
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = serverSocket.accept();
						daemon(new Runnable() {
							public void run() {
								serve(s);
							}
						});
					}
				} catch (IOException e) {
				}
			}
		});
		final DatagramSocket tftpSocket = tftp;
		daemon(new Runnable() {
			public void run() {
				receiveTftp(tftpSocket);
			}
		});
		print("camera stand-in on " + HOST + ":" + HxSdk.HXSDK_TCP_SERVER_PORT + ", tftp " + iTftpPort + ", ws " + iWsPort + ", folder " + folder);
	}

	/** closes the ports and every connection, as a camera that went away */
	public void stop() throws Exception {
		server.close();
		tftp.close();
		ws.stop(1000);
		for (Connection c : connections) {
			c.socket.close();
		}
		connections.clear();
		print("camera stand-in stopped");
	}

	private void serve(Socket s) {
		Connection c = new Connection(s, ++iSessionID);
		connections.add(c);
		print(c + " connected");
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] header = new byte[32];
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while (true) {
				in.readFully(header);
				if (ComFunc.byteArrayToInt(header, 0, 4) != HxSdk.HXSDK_IDENTIFY_MASK) {
					print(c + " bad mask, closing");
					break;
				}
				byte[] part = new byte[ComFunc.byteArrayToInt(header, 28, 4)];
				in.readFully(part);
				body.write(part);
				if ((ComFunc.byteArrayToInt(header, 12, 4) & HxSdk.HXSDK_PKT_SEQ_END_MASK) != 0) {
					handle(c, header, body.toByteArray());
					body.reset();
				}
			}
		} catch (IOException e) {
		} finally {
			connections.remove(c);
			try {
				s.close();
			} catch (IOException e) {
			}
			print(c + " closed");
		}
	}

	private void handle(Connection c, byte[] header, byte[] body) throws IOException {
		int iType = ComFunc.byteArrayToInt(header, 4, 4);
		int iCmdId = ComFunc.byteArrayToInt(header, 8, 4);
		int iJsonLen = 0;
		while (iJsonLen < body.length && body[iJsonLen] != 0) {
			iJsonLen++;
		}
		String strJson = new String(body, 0, iJsonLen, "UTF-8");
		if (iType == HxSdk.HXSDK_CMD_TYPE_RESPONSE) {
			print(c + " response " + iCmdId + " " + JSON.toJSONString(JSON.parseObject(strJson, Feature.OrderedField)));
			return;
		}
		if (iType != HxSdk.HXSDK_CMD_TYPE_REQUEST) {
			print(c + " ignored type " + iType + " " + iCmdId);
			return;
		}
		JSONObject req = JSON.parseObject(strJson, Feature.OrderedField);
		String strCmd = req.getString("cmd");
		String strLine = c + " request " + iCmdId + " " + req.toJSONString();
		int iStatus = 0;
		String strErrMsg = "noerror";
		if (HxSdkResultCmd.HXSDK_RESULT_CMD_CONNECT_DEV_STR.equals(strCmd)) {
			if (!"UserAppSDK".equals(req.getString("userName"))
					&& !(strUserName.equals(req.getString("userName")) && strPasswd.equals(req.getString("passwd")))) {
				iStatus = 1;
				strErrMsg = "userOrPasswdError";
			}
		} else if ("uploadAdvertPic".equals(strCmd)) {
			int iPicLen = Math.max(0, body.length - iJsonLen - 1);
			File pic = new File(folder, new File(req.getString("picName")).getName());
			Files.write(pic.toPath(), Arrays.copyOfRange(body, body.length - iPicLen, body.length));
			strLine += " + " + iPicLen + " picture bytes -> " + pic;
			String strPicType = req.getString("advertPicType");
			int iWidth = req.getIntValue("width");
			int iHeight = req.getIntValue("height");
			if (("full".equals(strPicType) && (iWidth != 768 || iHeight != 1366))
					|| ("half".equals(strPicType) && (iWidth != 768 || iHeight != 684))) {
				iStatus = 1;
				strErrMsg = "resolutionError";
			}
		} else {
			for (String[] event : EVENTS) {
				if (("reg" + event[1]).equals(strCmd)) {
					c.events.add(event[0]);
				} else if (("unreg" + event[1]).equals(strCmd)) {
					c.events.remove(event[0]);
				}
			}
		}
		print(strLine);
		String strRsp = "{\"cmd\":\"" + strCmd + "Rsp\",\"errMsg\":\"" + strErrMsg + "\"}";
		c.send(HxSdk.HXSDK_CMD_TYPE_RESPONSE, iCmdId, iStatus, strRsp.getBytes("UTF-8"));
		if (HxSdkResultCmd.HXSDK_RESULT_CMD_DISCONNECT_DEV_STR.equals(strCmd)) {
			c.socket.close();
		}
	}

	//HxSdkResultCmd中与事件名对应的指令号
	private static int resultCmdId(String strCmd) throws Exception {
		for (Field f : HxSdkResultCmd.class.getFields()) {
			if (f.getName().endsWith("_STR") && strCmd.equals(f.get(null))) {
				return HxSdkResultCmd.class.getField(f.getName().substring(0, f.getName().length() - 4)).getInt(null);
			}
		}
		return 0;
	}

	/** one console line: a report's JSON body, or "ws FILE" */
	public void line(String strLine) throws Exception {
		strLine = strLine.trim();
		if (strLine.isEmpty()) {
			return;
		}
		if (strLine.startsWith("ws ")) {
			byte[] bytes = Files.readAllBytes(Paths.get(strLine.substring(3).trim()));
			ws.broadcast(bytes);
			print("ws sent " + bytes.length + " bytes to " + ws.getConnections().size() + " client(s)");
			return;
		}
		JSONObject report;
		try {
			report = JSON.parseObject(strLine);
		} catch (Exception e) {
			print("type a report's JSON body, such as {\"cmd\":\"lprResult\",...}, or ws FILE");
			return;
		}
		String strCmd = report.getString("cmd");
		byte[] body = strLine.getBytes("UTF-8");
		int iCount = 0;
		for (Connection c : connections) {
			if (c.events.contains(strCmd)) {
				c.send(HxSdk.HXSDK_CMD_TYPE_REPORT, resultCmdId(strCmd), 0, body);
				iCount++;
			}
		}
		print("report " + strCmd + " (" + body.length + " bytes) sent to " + iCount + " connection(s)");
	}

	private static int word(byte[] buf, int offset) {
		return ((buf[offset] & 0xFF) << 8) | (buf[offset + 1] & 0xFF);
	}

	private void receiveTftp(DatagramSocket sock) {
		byte[] buf = new byte[1024];
		String strName = null;
		int iNextBlock = 1;
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		try {
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				sock.receive(p);
				ByteArrayOutputStream ack = new ByteArrayOutputStream();
				ack.write(0);
				// Only write requests (opcode 2) and their data blocks are handled. Read requests,
				// error packets and any other opcode fall to the continue below and get no reply,
				// whereas a standard TFTP server answers a read request with data or an error.
				if (word(buf, 0) == 2) {	//写请求：以选项确认回应
					String[] parts = new String(buf, 2, p.getLength() - 2, "GB2312").split("\0");
					strName = parts[0];
					iNextBlock = 1;
					file.reset();
					// The option acknowledgment (opcode 6) echoes every name and value pair after
					// the mode, even when there are none, whereas a standard server answers a
					// request without options with an ACK of block 0. The mode is not applied, so
					// netascii data is stored as sent.
					ack.write(6);
					for (int i = 2; i + 1 < parts.length; i += 2) {
						ack.write((parts[i] + "\0" + parts[i + 1] + "\0").getBytes("GB2312"));
					}
					print("tftp write request " + String.join(" ", parts));
				} else if (word(buf, 0) == 3 && strName != null) {
					int iBlock = word(buf, 2);
					int iLen = p.getLength() - 4;
					if (iBlock == (iNextBlock & 0xFFFF)) {
						file.write(buf, 4, iLen);
						iNextBlock++;
						// The last block is recognised as one shorter than 512 bytes, whatever
						// blksize the request named, while the standard compares it against the
						// negotiated size.
						if (iLen < 512) {
							Files.write(new File(folder, new File(strName).getName()).toPath(), file.toByteArray());
							print("tftp received " + strName + " " + file.size() + " bytes");
						}
					}
					ack.write(4);
					ack.write(buf, 2, 2);
				} else {
					continue;
				}
				// Replies leave from the listening socket, and one name and one block counter
				// serve every client, whereas a standard server answers each transfer from a new
				// port.
				sock.send(new DatagramPacket(ack.toByteArray(), ack.size(), p.getSocketAddress()));
			}
		} catch (IOException e) {
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.out.println("usage: CameraStandIn USER PASSWORD TFTP_PORT WS_PORT FOLDER");
			return;
		}
		CameraStandIn camera = new CameraStandIn(args[0], args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]), new File(args[4]));
		camera.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String strLine; (strLine = in.readLine()) != null; ) {
			try {
				camera.line(strLine);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		camera.stop();
	}
}
