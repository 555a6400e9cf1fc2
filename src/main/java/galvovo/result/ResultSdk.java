/*
 * Keeps a TCP session with a device's result service and turns its framed packets into caller
 * callbacks. result_connect hashes the password and runs a blocking connDev handshake that stores
 * a session ID, then starts four daemon threads that share the run and bConnect flags. RecvThread
 * copies raw socket reads into AnalysisThread's queue. AnalysisThread reassembles 32-byte-header
 * packets and fragments, puts response bodies on listRsp under lock, and acknowledges report
 * packets before queueing them on queueResult for CallbackThread. Requests go through
 * result_SendParam, which fragments the body and can poll listRsp for the reply, while
 * KeepAliveThread sends keepalives, reconnects after failures and replays recorded event
 * registrations.
 */
package galvovo.result;

import com.alibaba.fastjson.JSONObject;

import galvovo.common.ComFunc;
import galvovo.common.HxSdk;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each instance holds one device session; the public methods return the STATUS_ codes declared
 * below.
 */
public class ResultSdk {
	//控制线程变量
	private boolean run = false;
	/**
	 * True only while the socket is usable; KeepAliveThread clears it on failure, and while it is
	 * false sends return STATUS_NOT_CONNECT and RecvThread idles.
	 */
	private boolean bConnect = false;
	//连接设备变量
	private String strIP = "";
	private Socket socket = null;
	private final int iResultSdkPort = HxSdk.HXSDK_TCP_SERVER_PORT;
	DataInputStream reader = null;
	DataOutputStream writer = null;
	/**
	 * Taken from offset 20 of the connDev reply header and written at offset 20 of every later
	 * request header.
	 */
	private int iSessionID = 0;
	private String strUserName = "";
	/**
	 * Holds the Base64 text of the MD5 digest, 24 characters for the 16-byte digest, not the
	 * password as typed.
	 */
	private String strPassword = "";//替换赋值后
	//注册事件变量
	private boolean bNeedRegLpr = false;//断开重连是否需要重新注册Lpr
	private boolean bIsRegLpr = false;
	private boolean bNeedPic = false;
	private boolean bNeedRegRS485 = false;
	private boolean bIsRegRS485 = false;
	/**
	 * 0 means no channel, 1 or 2 one channel, 3 both channels.
	 */
	private int iRS485Index = 0;
	private boolean bNeedRegGpio = false;
	private boolean bIsRegGpio = false;
	//接收数据/回调数据变量
	IResultDataCallback iResultDataCallback = null;
	/**
	 * Responses reassembled by AnalysisThread that are waiting for GetCmdResponse; both sides
	 * touch it only while holding lock.
	 */
	private ArrayList<RspDataUtil> listRsp = new ArrayList<RspDataUtil>();
	/**
	 * Complete report packets, each a header plus its body, waiting for CallbackThread.
	 */
	private BlockingQueue<byte[]> queueResult = new LinkedBlockingDeque<byte[]>();
	//事件处理结果
	private final int STATUS_NOERROR = 1;
	private final int STATUS_FAIL = 0;
	private final int STATUS_ALREADY_RUN = 2;
	private final int STATUS_NOT_CONNECT = 3;
	private final int STATUS_INVILID_PARAM = 4;
	private final int STATUS_NOT_SUPPORT = 5;
	private final int STATUS_CAM_RTN_FAIL = 6;//摄像机返回错误
	
	/**
	 * Header layout in 4-byte fields: mask at 0, command type 4, command id 8, fragment flags 12,
	 * sequence 16, session id 20, status 24, body length 28.
	 */
	private final int HEADER_SIZE = 32;
	
	/**
	 * One reassembled response: its command id, the status from header offset 24 and the body
	 * decoded as text.
	 */
	private class RspDataUtil{
		private int iCmdId = 0;
		private int iStatus = 0;
		private String strRsp;
		public RspDataUtil(int cmdid, int status, String rsp){
			iCmdId = cmdid;
			iStatus = status;
			strRsp = rsp;
		}
		public int getCmdId(){
			return iCmdId;
		}
		public int getStatus(){
			return iStatus;
		}
	}
	
	/**
	  * @return 1 连接成功
	  *         0 连接失败
	  */
	private int Connect(){
		// Closes any earlier streams and socket first so a reconnect starts clean; close errors
		// are ignored.
		if(null != socket){
			try{
				if(null != writer){
					writer.close();
					writer = null;
				}
				
				if(null != reader){
					reader.close();
					reader = null;
				}
				
				if(null != socket){
					socket.close();
					socket = null;
				}
			}
			catch (IOException e) {}
		}
		
		int iRet = STATUS_FAIL;
		byte[] buf = new byte[4096];
		try{
			socket = new Socket(strIP, iResultSdkPort);
			// The 3-second read timeout bounds the handshake reads below and later RecvThread
			// reads, which surface as IOException and are retried.
			socket.setSoTimeout(3000);//连接后，设置操作相关的超时时间
			writer = new DataOutputStream(socket.getOutputStream());//获取数据发送流
			reader = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			StringBuilder sbReq = new StringBuilder();
			sbReq.append("{\"cmd\":\"connDev\",\n");
			sbReq.append("\"userName\":\"").append(strUserName).append("\",\n");
			sbReq.append("\"passwd\":\"").append(strPassword).append("\",\n");
			sbReq.append("\"keepaliveTimeout\":30,\n");
			sbReq.append("\"version\":\"1.0\"}");
			String strReq = sbReq.toString();
			// Length uses the default-charset bytes, the same bytes written at the write call
			// below, so header and body agree.
			int iLen = strReq.getBytes().length;
			//connect cmd = {"cmd":"connDev", "userName":"...", "passwd":"...", "keepaliveTimeout":30, "version":"1.0"}
			
			byte[] header = new byte[HEADER_SIZE];
			// Bytes 16 to 27 stay zero because the array is new: no sequence, session or status in
			// the connect request.
			ComFunc.intToByteArray(HxSdk.HXSDK_IDENTIFY_MASK, header, 0, 4);
			ComFunc.intToByteArray(HxSdk.HXSDK_CMD_TYPE_REQUEST, header, 4, 4);
			ComFunc.intToByteArray(HxSdkResultCmd.HXSDK_RESULT_CMD_CONNECT_DEV, header, 8, 4);
			ComFunc.intToByteArray(HxSdk.HXSDK_PKT_SEQ_START_END_MASK, header, 12, 4);
			ComFunc.intToByteArray(iLen, header, 28, 4);
			
			//发送数据到服务器
			writer.write(header);
			writer.write(strReq.getBytes());
			writer.flush();
			int iRecv = 0;
			// A short header read counts as failure; it is not retried.
			iRecv = reader.read(buf, 0, HEADER_SIZE);
			if(iRecv < HEADER_SIZE)
				return iRet;
			// A body length of zero or less means there is no JSON to check.
			iLen = ComFunc.byteArrayToInt(buf, 28, 4);
			if(iLen <= 0){
				return iRet;
			}
			iSessionID = ComFunc.byteArrayToInt(buf, 20, 4);
			// The first read may return part of the body; readFully fetches the rest, for example
			// iLen 60 with 40 read first leaves 20 read at offset 40.
			iRecv = reader.read(buf, 0, iLen);
			if(iRecv <= 0)
				return iRet;
			reader.readFully(buf, iRecv, iLen - iRecv);
			JSONObject jsonRsp = JSONObject.parseObject(new String(buf));
			if(null == jsonRsp)
				return iRet;
			String strCmd = "";
			String strErrMsg = "";
			if(null != jsonRsp.getString("cmd"))
				strCmd = jsonRsp.getString("cmd");
			if(null != jsonRsp.getString("errMsg"))
				strErrMsg = jsonRsp.getString("errMsg");
			//connect rsp = {"cmd":"connDevRsp", "errMsg":"noerror"}
			if(strCmd.equals("connDevRsp") && strErrMsg.equals("noerror"))
				iRet = STATUS_NOERROR;
		} catch (UnknownHostException e) {
		} catch (IOException e) {
		} finally{
			buf = null;
			// On any failure the half-open connection is torn down, leaving socket, reader and
			// writer null for the worker threads to see.
			if(STATUS_NOERROR != iRet){
				try{
					if(null != writer){
						writer.close();
						writer = null;
					}
					if(null != reader){
						reader.close();
						reader = null;
					}
					if(null != socket){
						socket.close();
						socket = null;
					}
				} catch(IOException e) {}
			}
		}
		return iRet;
	}
	
	/**
	 * Created and started by result_connect, joined and cleared by result_disconnect.
	 */
	private RecvThread threadRecv = null;
	private KeepAliveThread threadKeepAlive = null;
	private AnalysisThread threadAnalysis = null;
	private CallbackThread threadCallback = null;
	
	/**
	 * desc: resultSDK连接
	 * @param strIP 设备IP, strUserName 用户名, strPassword 密码（先MD5加密后Base64），非NULL
	 * @return 1 连接成功
	 *         0 连接失败
	 *         2 任务已经在运行
	 */
	public int result_connect(String strIP, String strUserName, String strPassword){
		// A second connect while the threads run is refused with 2 and changes nothing.
		if(run)
			return STATUS_ALREADY_RUN;
		this.strIP = strIP;
		this.strUserName = strUserName;
		//password -> md5 base64
		if(strPassword != null){
			MessageDigest md = null;
			byte[] bMd5code = new byte[16];
			try {
				md = MessageDigest.getInstance("MD5");
			}
			catch (NoSuchAlgorithmException e) {
			}
			md.update(strPassword.getBytes());
			System.arraycopy(md.digest(), 0, bMd5code, 0, 16);
			this.strPassword = Base64.getEncoder().encodeToString(bMd5code);
		}
		
		//block
		int iRet = Connect();
		if(STATUS_NOERROR != iRet)
			return STATUS_FAIL;
		//no block
		run = true;
		bConnect = true;
		//start thread
		threadCallback = new CallbackThread();
		threadKeepAlive = new KeepAliveThread();
		threadRecv = new RecvThread();
		threadAnalysis = new AnalysisThread();
		threadCallback.setDaemon(true);
		threadKeepAlive.setDaemon(true);
		threadRecv.setDaemon(true);
		threadAnalysis.setDaemon(true);
		threadCallback.start();
		threadKeepAlive.start();
		threadRecv.start();
		threadAnalysis.start();
		// Null data with length 1 signals connected; KeepAliveThread uses length 0 for
		// disconnected.
		if(null != iResultDataCallback)
			iResultDataCallback.resultCallback(null, 1);
		return STATUS_NOERROR;
	}
	
	/**
	 * desc: resultSDK断开连接
	 * @param 无
	 * @return 1 断开成功
	 *         0 未连接
	 */
	public int result_disconnect(){
		// Returns 0 when no session was started.
		if(false == run)
			return STATUS_FAIL;
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String dateNow = dateFormat.format(now);
		StringBuilder sbReq = new StringBuilder();
		sbReq.append("{").append("\r\n");
		sbReq.append("	\"cmd\":\"disconnDev\",").append("\r\n");
		sbReq.append("	\"datetime\":\"").append(dateNow).append("\"").append("\r\n");
		sbReq.append("}").append("\r\n");
		String strReq = sbReq.toString();
		String strRspCmd = "disconnDevRsp";
		
		try {
			// Sent without waiting for a reply; if bConnect is already false nothing is sent and
			// shutdown still proceeds.
			result_SendParam(HxSdkResultCmd.HXSDK_RESULT_CMD_DISCONNECT_DEV, HxSdk.HXSDK_CMD_TYPE_REQUEST, strReq.getBytes("UTF-8"), strReq.getBytes("UTF-8").length, strRspCmd, 3000, false);
		} catch (UnsupportedEncodingException e1) {
		}
		//stop thread
		run = false;
		bConnect = false;
		try {
			//close socket and stop thread
			if(null != threadKeepAlive)
				threadKeepAlive.join();
			if(null != threadRecv)
				threadRecv.join();
			if(null != threadAnalysis)
				threadAnalysis.join();
			if(null != threadCallback)
				threadCallback.join();
		} catch (InterruptedException e) {
		}
		try {
			if(null != socket)
				socket.close();
		} catch (IOException e) {
		}
		//clean
		threadKeepAlive = null;
		threadRecv = null;
		threadAnalysis = null;
		threadCallback = null;
		return STATUS_NOERROR;
	}
	
	/**
	 * desc: 回调结果数据到上层
	 */
	private class CallbackThread extends Thread{
		/**
		 * Polls every 30 ms; the callback runs on this thread, so a slow callback delays later
		 * reports, which stay queued.
		 */
		public void run(){
			byte[] data;
			while(run){
				if(queueResult.isEmpty()){
					try {
						sleep(30);
					} catch (InterruptedException e) {}
					continue;
				}
				data = queueResult.poll();
				if(null == data){
					try {
						sleep(30);
					} catch (InterruptedException e) {}
					continue;
				}
				if(null != iResultDataCallback)
					iResultDataCallback.resultCallback(data, data.length);
				data = null;
			}
		}
	}
	
	/**
	 * desc: 重连事件注册处理
	 */
	private class KeepAliveThread extends Thread{
		/**
		 * For each event the caller registered but the current connection lacks, tries up to
		 * twice, 30 ms apart; the Reg methods set the bIs flags on success.
		 */
		private void reRegEvent(){
			int i = 0;
			if(bNeedRegLpr && !bIsRegLpr){
				for(i = 0; i < 2; i++){
					if(STATUS_NOERROR == result_RegLprEvent(bNeedPic))
						break;
					try {
						sleep(30);
					} catch (InterruptedException e) {}
				}
			}
			if(bNeedRegRS485 && !bIsRegRS485){
				for(i = 0; i < 2; i++){
					// Replays the stored channel value, so 3 re-registers both channels in one
					// request.
					if(STATUS_NOERROR == result_RegRS485Event(iRS485Index))
						break;
					try {
						sleep(30);
					} catch (InterruptedException e) {}
				}
			}
			if(bNeedRegGpio && !bIsRegGpio){
				for(i = 0; i < 2; i++){
					if(STATUS_NOERROR == result_RegGpioEvent())
						break;
					try {
						sleep(30);
					} catch (InterruptedException e) {}
				}
			}
		}
		
		/**
		 * iCount starts at 100 so the first keepalive goes out at once, then 100 ticks of 100 ms
		 * give about 10 s between keepalives. iReConnectInterval 0 means keepalive mode and 1000
		 * means reconnect mode retrying each second.
		 */
		public void run(){
			int iCount = 100;
			int iReConnectInterval = 0;
			int i = 0;
			int iRc = 0;
			int iFailCount = 0;
			
			while(run){
				if(0 == iReConnectInterval){
					if(iCount < 100){
						iCount++;
						try {
							sleep(100);//每隔100ms进入一次循环判断，当达到设置的保活间隔时，跳出进行保活操作
						} catch (InterruptedException e) {}
						continue;
					}
					iCount = 0;
					iFailCount = 0;
					
					// Up to three keepalive attempts 3 s apart; the first success breaks out, so
					// iFailCount reaches 3 only when all three fail.
					for(i = 0; i < 3; i++){
						Date now = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						String dateNow = dateFormat.format(now);
						StringBuilder sbReq = new StringBuilder();
						sbReq.append("{").append("\r\n");
						sbReq.append("	\"cmd\":\"keepalive\",").append("\r\n");
						sbReq.append("	\"datetime\":\"").append(dateNow).append("\"").append("\r\n");
						sbReq.append("}").append("\r\n");
						String strReq = sbReq.toString();
						
						try {
							iRc = setParam(HxSdkResultCmd.HXSDK_RESULT_CMD_KEEPALIV, strReq.getBytes("UTF-8"), strReq.getBytes("UTF-8").length, "keepaliveRsp");
							if(STATUS_NOERROR != iRc){
								// Stops retrying when shutting down or when a reboot was flagged
								// through result_SetReboot.
								if(false == run)
									break;
								if(bReboot)
									break;
								iFailCount++;
								try {
									sleep(3000);
								} catch (InterruptedException e) {}
								continue;
							}
						} catch (UnsupportedEncodingException e1) {}
						break;
					}
					
					// Stays in keepalive mode unless all three attempts failed or a reboot was
					// flagged; either case switches to reconnect mode.
					if(3 != iFailCount && !bReboot){
						reRegEvent();
						continue;
					}
					else
						iReConnectInterval = 1000;
					
					// bConnect is cleared first so senders stop, and the bIs flags are cleared so
					// reRegEvent replays them after reconnecting.
					bConnect = false;
					bIsRegLpr = false;
					bIsRegGpio = false;
					bIsRegRS485 = false;
					
					try{
						if(null != writer){
							writer.close();
							writer = null;
						}
						if(null != reader){
							reader.close();
							reader = null;
						}
						if(null != socket){
							socket.close();
							socket = null;
						}
					}catch(IOException e){}
					
					// Null data with length 0 tells the caller the link is down.
					if(null != iResultDataCallback)
						iResultDataCallback.resultCallback(null, 0);
				}
				else{
					try {
						// Waits a second, then retries the handshake; a failure keeps this mode.
						// On success iCount is 0, so the next keepalive comes after about 10 s.
						sleep(iReConnectInterval);
					} catch (InterruptedException e) {}
					iRc = Connect();
					if(STATUS_NOERROR == iRc)
					{
						bReboot = false;
						iReConnectInterval = 0;
						bConnect = true;
						if(null != iResultDataCallback)
							iResultDataCallback.resultCallback(null, 1);
						reRegEvent();
					}
				}
			}
		}
	}
	
	/**
	 * desc: 接收LPR返回的数据
	 * param: 收据包
	 */
	private class RecvThread extends Thread{
		/**
		 * A 64 KiB buffer reused for every read; push copies the bytes out before the next read
		 * overwrites them.
		 */
		static final int RecvBufSize = 64 * 1024;
		byte[] bufRecv = new byte[RecvBufSize];
		int iRecv = 0;
		public void run(){
			while(run){
				// Copied to a local because KeepAliveThread may null the field between the check
				// and the read.
				DataInputStream in = reader;
				if(!bConnect || null == in){
					try {
						sleep(1000);
					} catch (InterruptedException e) {
					}
					continue;
				}
				try {
					// A read may return part of a packet or several packets; AnalysisThread
					// reassembles them across chunks.
					iRecv = in.read(bufRecv, 0, RecvBufSize);
				} catch (IOException e) {
					try {
						sleep(30);
					} catch (InterruptedException ex) {
					}
					continue;
				}
				// At end of stream this keeps sleeping until KeepAliveThread notices the failed
				// link and reconnects.
				if(iRecv < 0){
					try {
						sleep(30);
					} catch (InterruptedException e) {
					}
					continue;
				}
				if(0 == iRecv){
					try {
						sleep(30);
					} catch (InterruptedException e) {
					}
					continue;
				}
				threadAnalysis.push(bufRecv, iRecv);
			}
		}
	}
	
	/**
	 * desc: 解析LPR返回的数据
	 * param: 收据包
	 */
	private class AnalysisThread extends Thread{
		/**
		 * Raw received chunks, each an exact-length copy made by push.
		 */
		private BlockingQueue<byte[]> queue = new LinkedBlockingDeque<byte[]>();
		/**
		 * Holds the start of a packet that began in an earlier chunk; trunc_len is how many of its
		 * bytes are stored.
		 */
		byte[] trunc_buf = new byte[1500];
		int trunc_len = 0;
		/**
		 * Sequence number of the last fragment seen; 0 means no fragmented message is in progress.
		 */
		int sequence = 0;//接包包序号
		boolean dropped = false;//已丢包
		/**
		 * Body of the message being reassembled, with result_len bytes filled so far.
		 */
		byte[] bufAnalysis = new byte[2 * 1024 * 1024];
		int result_len = 0;//累计缓存长度
		private void push(byte[] data, int len){
			try{
				byte[] buf = new byte[len];
				System.arraycopy(data, 0, buf, 0, len);
				queue.offer(buf);
			}catch(Exception e){}
		}
		/**
		 * Acknowledges a report with a response packet of the same command id and body
		 * {"cmd":name,"errMsg":"noerror"}; an unlisted id gets an empty name. No reply is awaited.
		 */
		private void reportResponse(int nCmdId){
			String strCmd = "";
			if(HxSdkResultCmd.HXSDK_RESULT_CMD_LPRRESULT == nCmdId){
				strCmd = "lprResult";
			}
			else if(HxSdkResultCmd.HXSDK_RESULT_CMD_RECV_RS485_DATA == nCmdId)
				strCmd = "recvRS485Data";
			else if(HxSdkResultCmd.HXSDK_RESULT_CMD_RECV_GPIO_DATA == nCmdId)
				strCmd = "recvGpioData";
			StringBuilder sbRsp = new StringBuilder();
			sbRsp.append("{").append("\r\n");
			sbRsp.append("	\"cmd\":\"").append(strCmd).append("\",").append("\r\n");
			sbRsp.append("	\"errMsg\":\"noerror\"").append("\r\n");
			sbRsp.append("}");
			String strRsp = sbRsp.toString();
			try {
				//命令类型2：响应包
				result_SendParam(nCmdId, HxSdk.HXSDK_CMD_TYPE_RESPONSE, strRsp.getBytes("UTF-8"), strRsp.getBytes("UTF-8").length, null, 3000, false);
			} catch (UnsupportedEncodingException e1) {
			}
		}
		
		/**
		 * The queued record is the last fragment's 32-byte header followed by the whole
		 * reassembled body.
		 */
		private void pushResult(byte[] data, int offset, int headerLen, byte[] body, int len){
			try{
				byte[] buf = new byte[headerLen + len];
				System.arraycopy(data, offset, buf, 0, headerLen);
				System.arraycopy(body, 0, buf, headerLen, len);
				queueResult.offer(buf);
			}catch(Exception e){}
		}
		/**
		 * Appends under lock so GetCmdResponse on a caller's thread never sees the list
		 * mid-change.
		 */
		private void pushRsp(int iCmdId, int iStatus, String strRspData){
			//rsp转换成RspDataUtil
			RspDataUtil rspDataUtil = new RspDataUtil(iCmdId, iStatus, strRspData);
			//添加到rsp链表
			lock.lock();
			listRsp.add(rspDataUtil);
			lock.unlock();
		}
		
		/**
		 * Consumes bytes from offset and returns how many it handled; 0 tells run to drop the rest
		 * of this chunk. The first branch continues a packet buffered from earlier chunks, the
		 * second scans fresh data.
		 */
		private int parse_packet(byte[] data, int offset, int length){
			if(trunc_len > 0){
				//如果累计的丢包数据长度不足Header长度，则补齐Header
				if(trunc_len < HEADER_SIZE){
					int len = HEADER_SIZE - trunc_len;
					//实际数据长度不足，有多少补多少
					if(len > length - offset)
						len = length - offset;
					System.arraycopy(data, offset, trunc_buf, trunc_len, len);
					trunc_len += len;
					return len;
				}
				//查看补齐后的包头数据长度
				int len = parse_header(trunc_buf, 0, trunc_len);
				//exceed, drop trunc_buf, parse data 
				if(len < HEADER_SIZE){//len应该是HEADER长度
					//包头错误，丢弃缓存数据
					trunc_len = 0;
					return parse_packet(data, offset, length);
				}
				//去掉已累计的包体数据长度，还剩多少需要接收
				len -= trunc_len;
				//数据长度和包头标称的长度相等，这是一个正常的包，直接处理
				if(length - offset == len){
					//copy rest packet data
					System.arraycopy(data, offset, trunc_buf, trunc_len, len);
					trunc_len += len;
					handle_packet(trunc_buf, 0, trunc_len);
					trunc_len = 0;
					return len;
				}
				//exceed length
				if(len > length - offset){//把现有包体数据缓存，压到缓存数组中
					//实际数据长度不足，有多少补多少
					len = length - offset;
					System.arraycopy(data, offset, trunc_buf, trunc_len, len);
					trunc_len += len;
					return len;
				}
				//find next mack
				int next = find_next_mark(data, offset + len, length);
				//drop packet
				if(next > offset + len){//如果还有数据，认为这是一个下一个包的包头，尝试处理，如果不正常，等待下次循环处理
					handle_packet(data, offset + len, next - (offset + len));
				}
				//copy rest packet data
				System.arraycopy(data, offset, trunc_buf, trunc_len, len);
				trunc_len += len;
				handle_packet(trunc_buf, 0, trunc_len);
				trunc_len = 0;
				return next - offset;
				//指向下包Mark位置
			}
			
			int len;
			//find next mack
			int index = find_next_mark(data, offset, length);
			//drop packet
			if(index > offset)
				handle_packet(data, offset, index - offset);
			
			if(length == index)//实际数据长度不足
				return 0;
			//parse header
			len = parse_header(data, index, length);
			//header not complete or error
			if(len < HEADER_SIZE){
				// An incomplete header at the chunk's end is buffered whole; any other short value
				// skips that many bytes, 1 after a false mask and 4 after an oversized body.
				if(length == index + len){//正好把数据包接收完了，最后丢包还没有
					trunc_len = length - index;//计算丢包还没接收完长度
					System.arraycopy(data, index, trunc_buf, 0, trunc_len);
					return length - offset;//返回已处理的数据长度
				}
				return index + len - offset;//包头错误，跳过无效数据
			}
			
			//received packet complete
			if(length == index + len){
				handle_packet(data, index, len);//正好是一个完整的包，直接处理
				return length - offset;//返回已处理的数据长度
			}
			
			//has rest packet data
			if(index + len > length){
				//实际数据长度不足
				trunc_len = length - index;//返回丢包长度
				System.arraycopy(data, index, trunc_buf, 0, trunc_len);
				return length - offset;
			}
			
			//find next mack
			int next = find_next_mark(data, index + len, length);
			//drop packet
			if(next > index + len){//如果还有数据，认为这是一个下一个包的包头，尝试处理，如果不正常，等待下次循环处理
				handle_packet(data, index + len, next - (index + len));
			}
			
			//received packet
			handle_packet(data, index, len);//处理当前完整包
			
			// Advances the caller to the next mask.
			return next - offset;//返回已处理的数据长度
		}
		
		/**
		 * Example: a body length of 100 yields 132; bodies over 1500 yield 4, so the caller skips
		 * past the mask.
		 */
		private int parse_header(byte[] data, int offset, int length){
			if(offset + HEADER_SIZE > length)
				return length - offset;
			int iMask = ComFunc.byteArrayToInt(data, offset, 4);
			if(HxSdk.HXSDK_IDENTIFY_MASK != iMask)
				return 1;
			//包长度等于（最后4字节）数据长度 + 32字节头数据长度
			int len = ComFunc.byteArrayToInt(data, offset + HEADER_SIZE - 4, 4);
			if(len > 1500){
				//the body of packet exceed MAX_PACKET_BODYLEN, broken packet
				return 4;
			}
			return HEADER_SIZE + len;
		}
		
		/**
		 * Handles one framed packet: tracks the sequence, appends its body to bufAnalysis and
		 * dispatches the message on its last fragment.
		 */
		private void handle_packet(byte[] data, int offset, int length){
			if(length < 4)
				return;
			int nIdentify = ComFunc.byteArrayToInt(data, offset, 4);
			if(HxSdk.HXSDK_IDENTIFY_MASK != nIdentify)
				return;
			
			// sequence
			int nSeq = ComFunc.byteArrayToInt(data, offset + 16, 4);
			//先确定第一包是不是丢包，丢包丢了下来，把后面的继续处理，如果有未处理包，分割包也丢弃，包尾包丢包也继续向后处理，并记录下最后一包，然后复位最后一包序号
			if(0 == sequence){
				sequence = nSeq;
			}
			else if(!dropped && (sequence + 1 != nSeq)){
				dropped = true;
			}
			sequence = nSeq;
			
			//check packet type, 2: first fragment, 1: last fragment
			int nPktType = ComFunc.byteArrayToInt(data, offset + 12, 4);
			int first = nPktType & HxSdk.HXSDK_PKT_SEQ_START_MASK;
			// While dropped, fragments without the start flag are discarded; the next start
			// fragment resumes reassembly.
			if(dropped){
				if(0 == first)
					return;
				dropped = false;
			}
			int last = nPktType & HxSdk.HXSDK_PKT_SEQ_END_MASK;
			// A start fragment clears the buffer, so the body decoded at the end has zeros beyond
			// result_len.
			if(HxSdk.HXSDK_PKT_SEQ_START_MASK == first){
				result_len = 0;
				Arrays.fill(bufAnalysis, (byte)0);
			}
			
			//check body length
			int nDataLen = ComFunc.byteArrayToInt(data, offset + 28, 4);
			//copy packet body
			System.arraycopy(data, offset + HEADER_SIZE, bufAnalysis, result_len, nDataLen);
			result_len += nDataLen;
			//last packet, reset all
			if(HxSdk.HXSDK_PKT_SEQ_END_MASK == last){
				sequence = 0;
				int nCmdType = ComFunc.byteArrayToInt(data, offset + 4, 4);
				int nCmdId = ComFunc.byteArrayToInt(data, offset + 8, 4);
				if(HxSdk.HXSDK_CMD_TYPE_RESPONSE == nCmdType){//收到响应包
					int nStatus = ComFunc.byteArrayToInt(data, offset + 24, 4);
					pushRsp(nCmdId, nStatus, new String(bufAnalysis));
				}
				else if(HxSdk.HXSDK_CMD_TYPE_REPORT == nCmdType){//收到推送包
					reportResponse(nCmdId);
					pushResult(data, offset, HEADER_SIZE, bufAnalysis, result_len);
				}
			}
		}
		
		/**
		 * Scans byte by byte for the 4-byte mask and stops no later than length - 4, which it
		 * returns when no mask is found before it.
		 */
		private int find_next_mark(byte[] data, int offset, int length){
			int index = offset;
			while((index < length - 4) && (HxSdk.HXSDK_IDENTIFY_MASK != ComFunc.byteArrayToInt(data, index, 4)))
				index++;
			return index;
		}
		
		/**
		 * Polls every 30 ms and feeds each chunk through parse_packet until it is used up or
		 * parse_packet returns 0.
		 */
		public void run(){
			byte[] data;
			int offset, result, length;
			
			while(run){
				if(queue.isEmpty()){
					try{
						sleep(30);
					}catch(Exception e){}
					continue;
				}
				data = queue.poll();
				if(null == data){
					try {
						sleep(30);
					} catch (InterruptedException ex) {
					}
					continue;
				}
				length = data.length;
				offset = 0;
				//analysis packet
				while(offset < length){
					result = parse_packet(data, offset, length);//返回0，退出循环（等待下次再处理），返回大于0，接着返回前进下标接着处理
					if(result <= 0)
						break;
					offset += result;
				}
				data = null;
			}
		}
	}
	//发送数据变量
	Lock lock = new ReentrantLock();
	byte[] result = new byte[4096];
	/**
	 * Set through result_SetReboot; it makes KeepAliveThread skip keepalive retries and reconnect,
	 * and a successful reconnect clears it.
	 */
	private boolean bReboot = false;
	
	/**
	 * Polls every 30 ms up to iTimeout/30 times, so 3000 gives 100 polls or about 3 s; removes and
	 * returns the first entry with the command id, else null.
	 */
	private RspDataUtil GetCmdResponse(int iCmdId, int iTimeout){
		int iCount = iTimeout / 30;
		while(iCount-- > 0){
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
			}
			
			lock.lock();
			if(listRsp.isEmpty()){
				lock.unlock();
				continue;
			}
			Iterator<RspDataUtil> it = listRsp.iterator();
			while(it.hasNext()){
				RspDataUtil rspUtil = it.next();
				if(rspUtil.getCmdId() == iCmdId){
					// Returns right after removing, so the iterator is not advanced after the list
					// changes.
					listRsp.remove(rspUtil);
					lock.unlock();
					return rspUtil;
				}
			}
			lock.unlock();
		}
		return null;
	}
	
	/**
	 * Returns 1 only if cmd equals the expected name and errMsg is noerror, 6 for any other reply,
	 * 0 for a null or unparseable body; strCmd must be non-null.
	 */
	private int analysisRspData(String strRspData, String strCmd){
		if(strRspData == null)
			return STATUS_FAIL;
		JSONObject jsonRsp = JSONObject.parseObject(strRspData);
		if(null == jsonRsp)
			return STATUS_FAIL;
		String strRspCmd = "";
		String strErrMsg = "";
		if(null != jsonRsp.get("cmd"))
			strRspCmd = jsonRsp.getString("cmd");
		if(null != jsonRsp.get("errMsg"))
			strErrMsg = jsonRsp.getString("errMsg");
		if(0 == strCmd.compareTo(strRspCmd) && 0 == strErrMsg.compareTo("noerror"))
			return STATUS_NOERROR;
		return STATUS_CAM_RTN_FAIL;
	}
	
	/**
	 * Sends a request with a 3000 ms wait and requires the named reply.
	 */
	private int setParam(int iCmdId, byte[] strCmdBody, int iCmdLen, String strRspCmd){
		//命令类型1：请求包
		return result_SendParam(iCmdId, HxSdk.HXSDK_CMD_TYPE_REQUEST, strCmdBody, iCmdLen, strRspCmd, 3000, true);
	}
	
	/**
	 * Splits the body into fragments of up to 1400 bytes, each after its own header, and when
	 * bNeedRecv is set waits up to 3000 ms for a reply with the same command id.
	 */
	private int result_SendParam(int iCmdId, int iCmdType, byte[] strCmdBody, int iCmdLen, String strRspCmd, int iTimeoutMS, boolean bNeedRecv){
		if(false == bConnect)
			return STATUS_NOT_CONNECT;
		// 1432 bytes is 32 of header plus 1400 of body.
		final int iMaxSendPacketLen = 1432;
		final int iHeaderLen = HEADER_SIZE;
		
		byte[] bSendBuf = new byte[iMaxSendPacketLen + 1];
		byte[] header = new byte[iHeaderLen];
		ComFunc.intToByteArray(HxSdk.HXSDK_IDENTIFY_MASK, header, 0, 4);
		ComFunc.intToByteArray(iCmdType, header, 4, 4);
		ComFunc.intToByteArray(iCmdId, header, 8, 4);
		ComFunc.intToByteArray(iSessionID, header, 20, 4);
		
		int iMaxDataInPacketLen = 1400;//去掉包头32后
		// Example: 3000 bytes gives 2 full fragments plus 200, so 3 packets; an empty body gives 0
		// packets and nothing is sent.
		int iCount = iCmdLen / iMaxDataInPacketLen;
		int iMod = iCmdLen % iMaxDataInPacketLen;
		if(iMod > 0)
			iCount += 1;
		int iPktSeq = 0;
		int iDataInPacketLen = 0;
		boolean bSendError = false;
		
		// The first fragment gets the start flag, the last the end flag, a lone one both; the
		// sequence field stays 0 on every fragment.
		for(int i = 0; i < iCount; i++){
			//set protocol type: middle fragment
			ComFunc.intToByteArray(HxSdk.HXSDK_PKT_SEQ_MIDDLE_MASK, header, 12, 4);
			//set sequence
			ComFunc.intToByteArray(iPktSeq, header, 16, 4);
			//set flag: first fragment
			if(0 == i)
				ComFunc.intToByteArray(HxSdk.HXSDK_PKT_SEQ_START_MASK, header, 12, 4);
			iDataInPacketLen = iMaxDataInPacketLen;
			if((i + 1) == iCount){
				//last fragment
				ComFunc.intToByteArray(HxSdk.HXSDK_PKT_SEQ_END_MASK, header, 12, 4);
				if(iMod > 0)
					iDataInPacketLen = iMod;
			}
			// Cleared for each fragment so no bytes from the previous one carry over.
			Arrays.fill(bSendBuf, (byte)0);
			
			//set protocol type: first | last fragment
			if(1 == iCount){
				ComFunc.intToByteArray(HxSdk.HXSDK_PKT_SEQ_START_END_MASK, header, 12, 4);
			}
			ComFunc.intToByteArray(iDataInPacketLen, header, 28, 4);
			//set first packet header and data
			System.arraycopy(header, 0, bSendBuf, 0, iHeaderLen);
			// Fragment i starts at body offset i * 1400.
			System.arraycopy(strCmdBody, i * iMaxDataInPacketLen, bSendBuf, iHeaderLen, iDataInPacketLen);
			try{
				// A write error is remembered, the remaining fragments are still attempted, and
				// the call then returns 0.
				writer.write(bSendBuf, 0, iHeaderLen + iDataInPacketLen);//Offset 0,从缓存数组bSendBuf的首位置开始，写到iHeaderLen + iDataInPacketLen位置
				writer.flush();	
			}catch(IOException e){
				bSendError = true;
			}
		}
		//排除发送错误
		if(bSendError)
			return STATUS_FAIL;
		//不需要回包
		if(!bNeedRecv)
			return STATUS_NOERROR;
		//get rsp
		RspDataUtil rspDataUtil = GetCmdResponse(iCmdId, 3000);
		if(null != rspDataUtil)//分析回包
			return analysisRspData(rspDataUtil.strRsp, strRspCmd);
		
		return STATUS_FAIL;
	}
	
	/**
	 * desc: 注册lpr识别事件
	 * @param 是否需要图片
	 * @return 1 注册成功
	 *         0 注册失败
	 *         3 未连接
	 */
	public int result_RegLprEvent(boolean bNeedPic){
		// On success the need and picture flags are stored so KeepAliveThread can replay the
		// registration after a reconnect.
		if(false == bConnect)
			return STATUS_NOT_CONNECT;
		StringBuilder sbReq = new StringBuilder();
		sbReq.append("{").append("\r\n");
		sbReq.append("	\"cmd\":\"regLprResultEvent\",").append("\r\n");
		sbReq.append("	\"needPic\":").append(bNeedPic).append("\r\n");
		sbReq.append("}").append("\r\n");
		String strReq = sbReq.toString();
		//regLprResult cmd = {"cmd":"regLprResultEvent", "needPic":false}
		String strRspCmd = "regLprResultEventRsp";
		int iRet = 0;
		try {
			iRet = setParam(HxSdkResultCmd.HXSDK_RESULT_CMD_REG_LPRRESULT_EVENT, strReq.getBytes("UTF-8"), strReq.getBytes("UTF-8").length, strRspCmd);
		} catch (UnsupportedEncodingException e) {
		}
		if(STATUS_NOERROR == iRet){
			this.bNeedRegLpr = true;
			this.bIsRegLpr = true;
			this.bNeedPic = bNeedPic;
		}
			
		return iRet;
	}
	
	/**
	 * desc: 取消注册lpr识别事件
	 * @param 无
	 * @return 1 取消注册成功
	 *         0 取消注册失败
	 *         3 未连接
	 */
	public int result_UnregLprEvent(){
		if(false == bConnect)
			return STATUS_NOT_CONNECT;
		String strReq = "{\r\n	\"cmd\":\"unregLprResultEvent\"\r\n}\r\n";
		//unregLprResult cmd = {"cmd":"unregLprResultEvent"}
		String strRspCmd = "unregLprResultEventRsp";
		int iRet = 0;
		try {
			iRet = setParam(HxSdkResultCmd.HXSDK_RESULT_CMD_UNREG_LPRRESULT_EVENT, strReq.getBytes("UTF-8"), strReq.getBytes("UTF-8").length, strRspCmd);
		} catch (UnsupportedEncodingException e1) {
		}
		// Clearing both flags stops KeepAliveThread from re-registering LPR events.
		if(STATUS_NOERROR == iRet){
			this.bNeedRegLpr = false;
			this.bIsRegLpr = false;
		}
		return iRet;
	}
	
	/**
	 * desc: 注册GPIO事件
	 * @param 无
	 * @return 1 注册成功
	 *         0 注册失败
	 *         3 未连接
	 */
	public int result_RegGpioEvent(){
		if(false == bConnect)
			return STATUS_NOT_CONNECT;
		String strReq = "{\r\n	\"cmd\":\"regGpioEvent\"\r\n}\r\n";
		//regGpio cmd = {"cmd":"regGpioEvent"}
		String strRspCmd = "regGpioEventRsp";
		int iRet = 0;
		try {
			iRet = setParam(HxSdkResultCmd.HXSDK_RESULT_CMD_REG_GPIO_EVENT, strReq.getBytes("UTF-8"), strReq.getBytes("UTF-8").length, strRspCmd);
		} catch (UnsupportedEncodingException e) {
		}
		// Recorded so KeepAliveThread replays GPIO registration after a reconnect.
		if(STATUS_NOERROR == iRet){
			this.bNeedRegGpio = true;
			this.bIsRegGpio = true;
		}
		return iRet;
	}
	
	/**
	 * desc: 取消注册GPIO事件
	 * @param 无
	 * @return 1 取消成功
	 *         0 取消失败
	 *         3 未连接
	 */
	public int result_UnregGpioEvent(){
		if(false == bConnect)
			return STATUS_NOT_CONNECT;
		String strReq = "{\r\n	\"cmd\":\"unregGpioEvent\"\r\n}\r\n";
		//unregGpio cmd = {"cmd":"unregGpioEvent"}
		String strRspCmd = "unregGpioEventRsp";
		int iRet = 0;
		try {
			iRet = setParam(HxSdkResultCmd.HXSDK_RESULT_CMD_UNREG_GPIO_EVENT, strReq.getBytes("UTF-8"), strReq.getBytes("UTF-8").length, strRspCmd);
		} catch (UnsupportedEncodingException e) {
		}
		if(STATUS_NOERROR == iRet){
			this.bNeedRegGpio = false;
			this.bIsRegGpio = false;
		}
		return iRet;
	}
	
	/**
	 * desc: 注册RS485事件
	 * @param 通道号1/2/3
	 * strReq={"cmd":"regRS485Event", "channelSet":[{"channel":"RS485-1/2/3"}...]}
	 * @return 1 注册成功
	 *         0 注册失败
	 *         3 未连接
	 *         4 参数错误
	 */
	public int result_RegRS485Event(int iRS485Index){
		if(false == bConnect)
			return STATUS_NOT_CONNECT;
		// Only 1, 2 or 3 are accepted; 3 asks for channels 1 and 2 in one request.
		if(iRS485Index < 1 || iRS485Index > 3)
			return STATUS_INVILID_PARAM;
		String strReq = "";
		if(1 == iRS485Index || 2 == iRS485Index){
			StringBuilder sbReq = new StringBuilder();
			sbReq.append("{").append("\r\n");
			sbReq.append("	\"cmd\":\"regRS485Event\",").append("\r\n");
			sbReq.append("	\"channelSet\":[").append("\r\n");
			sbReq.append("		{\"channel\":\"RS485-").append(iRS485Index).append("\"}").append("\r\n");
			sbReq.append("	]").append("\r\n");
			sbReq.append("}").append("\r\n");
			strReq = sbReq.toString();
		}
		else if(3 == iRS485Index){
			StringBuilder sbReq = new StringBuilder();
			sbReq.append("{").append("\r\n");
			sbReq.append("	\"cmd\":\"regRS485Event\",").append("\r\n");
			sbReq.append("	\"channelSet\":[").append("\r\n");
			sbReq.append("		{\"channel\":\"RS485-").append(1).append("\"},").append("\r\n");
			sbReq.append("		{\"channel\":\"RS485-").append(2).append("\"}").append("\r\n");
			sbReq.append("	]").append("\r\n");
			sbReq.append("}").append("\r\n");
			strReq = sbReq.toString();
		}
		//regRS485Event = {"cmd":"regRS485Event", "channelSet":[{"channel":"RS485-1/2/3"}...]}
		String strRspCmd = "regRS485EventRsp";
		int iRet = 0;
		try {
			iRet = setParam(HxSdkResultCmd.HXSDK_RESULT_CMD_REG_RS485_EVENT, strReq.getBytes("UTF-8"), strReq.getBytes("UTF-8").length, strRspCmd);
		} catch (UnsupportedEncodingException e){
		}
		if(STATUS_NOERROR == iRet){
			this.bNeedRegRS485 = true;
			this.bIsRegRS485 = true;
			// Merges with earlier registrations, for example 1 then 2 gives 3, while repeating the
			// same channel keeps it.
			if((this.iRS485Index == 0) || (this.iRS485Index == iRS485Index))
				this.iRS485Index = iRS485Index;
			else
				this.iRS485Index = 3;
		}
		return iRet;
	}
	
	/**
	 * desc: 取消注册RS485事件
	 * @param 无
	 * @return 1 取消注册成功
	 *         0 取消注册失败
	 *         3 未连接
	 */
	public int result_UnregRS485Event(){
		if(false == bConnect)
			return STATUS_NOT_CONNECT;
		String strReq = "{\r\n	\"cmd\":\"unregRS485Event\"\r\n}\r\n";
		//unregRS485Event = {"cmd":"unregRS485Event"}
		String strRspCmd = "unregRS485EventRsp";
		int iRet = 0;
		try {
			iRet = setParam(HxSdkResultCmd.HXSDK_RESULT_CMD_UNREG_RS485_EVENT, strReq.getBytes("UTF-8"), strReq.getBytes("UTF-8").length, strRspCmd);
		} catch (UnsupportedEncodingException e) {
		}
		// Unregistering covers all channels, so the stored index returns to 0.
		if(STATUS_NOERROR == iRet){
			this.bNeedRegRS485 = false;
			this.bIsRegRS485 = false;
			this.iRS485Index = 0;
		}
		return iRet;
	}
	
	/**
	 * desc: 获取连接状态
	 * @param 无
	 * @return true 已连接
	 *         false 未连接
	 */
	public boolean result_GetStatus(){
		// Reflects bConnect, which drops during a reconnect even though run stays true.
		return bConnect;
	}
	
	/**
	 * desc: 上层设置回到函数
	 * @param 上层回调变量
	 * @return 无
	 */ 
	public void SetResultCallback(IResultDataCallback cb){
		// The worker threads read this field directly; set it before result_connect to also get
		// the connected notice sent from there.
		iResultDataCallback = cb;
	}
	
	/**
	 * desc: 上层主动重启命令
	 * @param 无
	 * @return 无
	 */
	public void result_SetReboot(boolean b){
		// Read by KeepAliveThread: when true it stops keepalive retries and forces a reconnect,
		// and it is cleared once reconnected.
		bReboot = b;
	}
}
