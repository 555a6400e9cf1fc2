/*
 * Drives a camera's LCD display over a TCP link: connecting, keepalive, display settings,
 * advertisement pictures and on-screen text. Every request is a 32-byte header of little-endian
 * ints (identify mask at 0, request type at 4, command id at 8, sequence mask at 12, payload
 * length at 28) followed by JSON text; a picture upload adds a zero byte and the raw file bytes.
 * ICE_CAMSDK_Connect performs the handshake through Connect and then starts two daemon threads.
 * RecvThread reads response frames and appends (command id, status) pairs to a shared synchronized
 * list, which SetParam and SetParamEx poll after writing their request. KeepAliveThread sends a
 * keepalive about every 10 s and reconnects after three failures; ICE_CAMSDK_DisConnect stops both
 * threads and closes the socket.
 */
package galvovo.userApp;

import com.alibaba.fastjson.JSONObject;

import galvovo.common.HxSdk;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

public class CamSdk {
	
	//连接相关变量
	private boolean run = false;
	/**
	 * Replaced on every Connect call; closed by Connect before reconnecting, by Connect's failure
	 * cleanup, and by ICE_CAMSDK_DisConnect.
	 */
	private Socket socket = null;
	private String strIP = "";
	/**
	 * True while the link counts as alive: set after a successful handshake, cleared after three
	 * failed keepalives and by DisConnect. While it is false, RecvThread idles and the setters
	 * return ICE_CAMSTATUS_NOT_CONNECT.
	 */
	private boolean bConnect = false;
	/**
	 * One receive buffer, reused by RecvThread for each response body; bodies longer than its 4096
	 * bytes are skipped rather than read into it.
	 */
	byte[] result = new byte[4096];
	private final int iUserAppPort = HxSdk.HXSDK_TCP_SERVER_PORT;
	/**
	 * Recreated on each Connect and set to null by KeepAliveThread when it gives up on the link.
	 * RecvThread copies it to a local variable before its null check.
	 */
	DataInputStream reader = null;
	/**
	 * Also serves as the lock in SetParam and SetParamEx, so frames sent from the keepalive thread
	 * and from caller threads never have their bytes interleaved.
	 */
	DataOutputStream write = null;	
	
	//日志相关变量
	private int enableLog = 0; //是否开启日志记录，0不开启，1开启
    /**
     * Used only when enableLog is 1; names the directory that receives ipcCamLog.txt.
     */
    private String strLogFilePath = null;
    /**
     * Filled by setLogPath as the canonical working directory plus "/<IP>.txt".
     */
    private String strWinLogPath = null; //当前目录下以IP命名的日志文件
    /**
     * Set by ICE_CAMSDK_Connect; checked first when logging is not enabled.
     */
    private String strLinuxLogPath = null; //linux环境，/var/log/ipclog/目录下以IP命名的日志文件
    /**
     * Stays false until setLogPath resolves the working directory, so a failed resolution is
     * retried on the next log call.
     */
    private boolean bGetPath = false; //用于记录是否已获取当前运行路径
	
    //同步api时的数据交换变量
	private class DataUtil{
	    /**
	     * Command id taken from header offset 8 of a response; matched against the id of the
	     * waiting request.
	     */
	    private int iCmdId = 0;
	    /**
	     * Status from header offset 24 (0 means success). RecvThread may replace it with 2 for
	     * errMsg "noSupport" or 6 for "resolutionError".
	     */
	    private int iStatus = 0;

	    public DataUtil(int iCmdId, int iStatus)
	    {
	        this.iCmdId = iCmdId;
	        this.iStatus = iStatus;
	    }
	    
	    public int getCmdId()
	    {
	    	return iCmdId;
	    }
	    
	    public int getStatus()
	    {
	    	return iStatus;
	    }
	}
	/**
	 * Handoff queue between the RecvThread producer and the SetParam/SetParamEx consumers.
	 * Consumers scan it oldest first by command id and remove only the entry they return; an entry
	 * no caller picks up stays until a later call with the same id takes it.
	 */
	private List<DataUtil> list = Collections.synchronizedList(new ArrayList<DataUtil>());	
	
	//返回错误码
	private final int ICE_CAMSTATUS_NOERROR = 1;
	private final int ICE_CAMSTATUS_FAIL = 0;
	private final int ICE_CAMSTATUS_ALREADY_RUN = 2;
	private final int ICE_CAMSTATUS_NOT_CONNECT = 3;
	private final int ICE_CAMSTATUS_INVILID_PARAM = 4;	
	private final int ICE_CAMSTATUS_FILE_NOT_EXIST = 5;
	private final int ICE_CAMSTATUS_FILE_NOT_COMPLIANT = 6;
	/**
	 * Returned directly by the interfaces this class does not implement, and by SetParam when
	 * RecvThread has mapped a reply to status 2.
	 */
	private final int ICE_CAMSTATUS_NOT_SUPPORT = 7;
	/**
	 * SetParam's result for any nonzero camera status other than 2.
	 */
	private final int ICE_CAMSTATUS_CAM_RTN_FAIL = 8;
	
	/**
	 * Fixed advertisement sizes: full-screen pictures must be exactly 768x1366 and half-screen
	 * pictures 768x684 for CheckAdPic to accept them.
	 */
	private final int HALF_PIC_WIDTH = 768;
	private final int HALF_PIC_HEIGHT = 684;
	private final int FULL_PIC_WIDTH = 768;
	private final int FULL_PIC_HEIGHT = 1366;
	/**
	 * Upper bound on picture files: 2*1024*1024 = 2097152 bytes.
	 */
	private final int PIC_MAX_SIZE = 2*1024*1024;
	/**
	 * These copies are the values CheckAdPic compares against; in this class they only ever hold
	 * the constants above.
	 */
	private int iFullPicWidth = FULL_PIC_WIDTH;
	private int iFullPicHeight = FULL_PIC_HEIGHT;
	private int iHalfPicWidth = HALF_PIC_WIDTH;
	private int iHalfPicHeight = HALF_PIC_HEIGHT;
	
	/**
	 * Builds one "\r\n\t"-prefixed line per stack frame and leaves out the exception message. It
	 * returns null for a null exception or an empty trace, which callers' string concatenation
	 * prints as "null".
	 */
	private static String errorTrackSpace(Exception e){
        StringBuffer sb = new StringBuffer();
        if(e != null){
            for(StackTraceElement element : e.getStackTrace()){
                sb.append("\r\n\t").append(element);
            }
        }      
        return sb.length() == 0 ? null : sb.toString();
	}	

	//转义JSON字符串中的特殊字符
	private static String jsonEscape(String text)
	{
		// Null passes through unchanged, so concatenating it into a request yields the text null
		// between the quotes.
		if (text == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray())
		{
			// Quote and backslash get a backslash prefix, e.g. a"b becomes a\"b, so the value
			// cannot end the surrounding JSON string early.
			if (c == '"' || c == '\\')
			{
				sb.append('\\').append(c);
			}
			else if (c < 0x20)
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}
    
    /****************************************************************************************************
	函数名：   ICE_CAMSDK_LogConfig
	功能描述：  	日志配置
	参数：                
	                nEnableLog：                     是否开启日志记录，0不开启，1开启。默认不开启日志记录。
	                filePath：                      日志记录文件所在目录，日志写入该目录下的ipcCamLog.txt
	返回值：        

	备注： 此接口可不调用
	*****************************************************************************************************/ 
    public void ICE_CAMSDK_LogConfig(int nEnableLog, String filePath)
    {
        // Only stores the settings; they take effect on the next writeLogToFile call. With
        // nEnableLog set to 1, filePath is used as a directory path there.
        enableLog = nEnableLog;
        strLogFilePath = filePath;
    }

    /**
     * Resolves "." to the canonical working directory. On IOException it returns with bGetPath
     * still false, so the next log call tries again.
     */
    private void setLogPath(){
            //java获取当前路径方法：
            File directory = new File("."); 
            try
            {
                String filePath = directory.getCanonicalPath();
                strWinLogPath = filePath + "/"+strIP+".txt";
                bGetPath = true;
            }
            catch (IOException e)
            {
                return;
            }            
    }
    
    private void writeLogToFile(String text)
    {
        Date now = new Date(); 
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); 
		String dateNow = dateFormat.format(now);
        // Each line is a millisecond timestamp, two spaces, the camera IP, one space, then the
        // message.
        String strLogText = dateNow +"  "+strIP+ " "+ text;		
        File file= null;
        // Enabled logging always appends to <strLogFilePath>/ipcCamLog.txt and creates the
        // directory if needed. Otherwise a message is written only into a per-IP file that already
        // exists: first the /var/log/ipclog path, then the working-directory file. Neither file is
        // created here.
        if(enableLog==1)
        {
            File fileDir = new File(strLogFilePath);
            file = new File(strLogFilePath+"/ipcCamLog.txt");
		    if(!fileDir.exists()){//如果文件夹不存在
			    if(!fileDir.isDirectory()){//判断是否是文件夹
    				 fileDir.mkdirs();//创建目录   
    			}
    		} 
        }
        else
        {
        	    file = new File(strLinuxLogPath);
        	    if(!file.exists() || file.isDirectory()) { 
        	    // The first call that finds no Linux file only computes the working-directory
        	    // path, and that message is dropped; later calls use the computed path.
        	    if( !bGetPath)
        	    {
        	        setLogPath();//获取当前运行程序路径
        	        return;
        	    }
        	        file = new File(strWinLogPath);
        	        if(!file.exists() || file.isDirectory()) { 
                    return;
                    }
                }
        }
          
        FileWriter fileHandle = null;
        BufferedWriter bufCurWriter  = null;
        try
        {
            // Append mode, and the writer is opened and closed for each message, so every message
            // lands as one new line after the existing content.
            fileHandle = new FileWriter(file, true); // true表用在原有内容后面添加内容  
            bufCurWriter = new BufferedWriter(fileHandle);
            bufCurWriter.write(strLogText); // 添加内容  
            bufCurWriter.newLine(); 
            bufCurWriter.close(); 
            fileHandle.close(); 
        }
        catch (IOException e) {  
            e.printStackTrace();  
        }  
    }

	/**
	 * Runs in two states chosen by iReConnectInterval: 0 means connected and sending periodic
	 * keepalives; a nonzero value means reconnecting, with that many milliseconds between
	 * attempts.
	 */
	private class KeepAliveThread extends Thread 
	{  
	    public void run() 
	    {
	    	// Starts at 100 so the first keepalive goes out on the first pass instead of after a
	    	// 10 s wait.
	    	int iCount = 100;
	    	int iReConnectInterval = 0;
	    	int iFailCount = 0;
	    	while (CamSdk.this.run) 
	    	{             	        		
	    		if (iReConnectInterval == 0)
	    		{
	    			//每100次轮询（约10s）发送一次心跳包
	    			if (iCount < 100)
	    			{
	    				// 100 polls of 100 ms each make the roughly 10 s keepalive period. Each
	    				// poll rechecks run, so disconnecting is noticed within 100 ms.
	    				iCount++;
	    				try 
	    				{    
	    					sleep(100);    
	    				} 
	    				catch (InterruptedException e) 
	    				{            
	    				}
	    				continue;
	    			}
	    			iCount = 0;
	    			// Counts failures within this keepalive round only; the counter is reset at
	    			// the start of every round.
	    			iFailCount = 0;
	            	// Up to three attempts, each waiting up to 3000 ms for a reply and followed by
	            	// a 3 s pause when it fails; the worst case is about 3 x (3 + 3) = 18 s before
	            	// giving up.
	            	for (int i=0; i<3; i++)
	            	{	  
	            		Date now = new Date(); 
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 				
						String dateNow = dateFormat.format(now);
	            		
						String strReq = "{\r\n" 
							+"\"cmd\":\"keepalive\",\r\n" 
							+"\"datetime\":\"" + dateNow + "\"\r\n"
							+"}\r\n";
						int iRet = SetParam(strReq, UserAppCmd.HXSDK_USERAPP_CMD_KEEPALIVE,3000);

						// Checking run lets ICE_CAMSDK_DisConnect end the retries without waiting
						// for all three attempts.
						if (iRet == ICE_CAMSTATUS_NOERROR || run == false)
	                	{
	                		break;
	                	}
	                	iFailCount++;
	                	try 
	                	{    
	                		sleep(3 * 1000);    
	                	} 
	                	catch (InterruptedException e) 
	                	{  
	                	    writeLogToFile("CamSdk KeepAliveThread InterruptedException1:" + errorTrackSpace(e));  
	                	}
	            	}
	            	
	            	// The link is marked down only after three consecutive failed attempts.
	            	// Clearing bConnect makes the setters refuse calls, and clearing reader makes
	            	// RecvThread stop reading the old stream.
	            	if (3 == iFailCount)
	            	{
	            		iReConnectInterval = 1000;
	            		bConnect = false;
	            		write = null;
	            		reader = null;
	            	}
	    		}
	    		else
	    		{ 
	    			try 
	            	{
	            		// In the reconnecting state, one Connect attempt is made every 1000 ms
	            		// until one succeeds or run becomes false.
	            		sleep(iReConnectInterval);  
	            	} 
	            	catch (InterruptedException e)
	            	{
	            	    writeLogToFile("CamSdk KeepAliveThread InterruptedException2:" + errorTrackSpace(e));
	            	}
	    			// Connect installs a new socket and new streams. On success the thread returns
	    			// to keepalive mode and restoring bConnect lets RecvThread resume on the new
	    			// reader; iCount was reset to 0, so the next keepalive follows about 10 s
	    			// later.
	    			int iRet = Connect();
	    			if (iRet == ICE_CAMSTATUS_NOERROR)
	    			{
	    				iReConnectInterval = 0;
	    				bConnect = true;
	    			}
	    		}
	    	}        	
	    	return;      	
	    }      
	} 
	  
	//接收线程    
	private class RecvThread extends Thread
	{
		/**
		 * Reads frames of a 32-byte header plus a body whose length sits at header offset 28, and
		 * turns each readable body into one list entry for the waiting request.
		 */
		public void run()
		{
			while(CamSdk.this.run)
			{				
				// The local copy keeps the null check and the reads below on the same stream even
				// if KeepAliveThread sets reader to null in the meantime.
				DataInputStream in = reader;
				if (bConnect == false || null == in)
				{
					try 
	            	{    
	            		sleep(30);    
	            	} 
	            	catch (InterruptedException e) 
	            	{            
	            	}
					continue;
				}
				byte[] header = new byte[32];
				try
				{
					// The 3 s socket timeout set in Connect makes this read throw after 3 s
					// without data; the IOException is logged and the loop tries again. A partial
					// header is completed by readFully below.
					int recvLen = in.read(header, 0, 32);
					if (recvLen <= 0)
					{
						continue;
					}
					in.readFully(header, recvLen, 32 - recvLen);

					// Little-endian length, e.g. header bytes 0x10 0x00 0x00 0x00 give 16.
					int len = byteArrayToInt(header, 28, 4);
					// Keeps every body within the 4096-byte result buffer; larger bodies are
					// skipped instead of copied.
					if (len <= 0 || len > result.length)
					{
						in.skipBytes(len);
						continue;
					}
					
	                // Zero-filling first means the parse of new String(result) sees only this body
	                // followed by zero bytes, not the tail of a longer earlier body.
	                Arrays.fill (result, (byte)0);
	                in.readFully(result, 0, len);
	                if(len > 0)
	                {
	                	// Command id at header offset 8 and status at offset 24; status 0 means
	                	// the camera accepted the request.
	                	int iCmdId = byteArrayToInt(header, 8, 4);
	                	int istatus = byteArrayToInt(header, 24, 4);
						// errMsg is looked at only for a nonzero status: "noSupport" becomes 2,
						// "resolutionError" becomes 6, and any other text keeps the camera's
						// status. A parse failure or a missing errMsg is logged and also keeps the
						// status.
						if(istatus != 0)
						{
							try
							{
								JSONObject jsonObject = JSONObject.parseObject(new String(result));
								if(jsonObject != null)
								{
									if(jsonObject.getString("errMsg").equals("noSupport"))
									{
										istatus = 2;//用于返回ICE_CAMSTATUS_NOT_SUPPORT
									}
									else if(jsonObject.getString("errMsg").equals("resolutionError"))
									{
										istatus = ICE_CAMSTATUS_FILE_NOT_COMPLIANT;//用于返回ICE_CAMSTATUS_FILE_NOT_COMPLIANT；
									}
								}							
							}
							catch (Exception e)
							{
		                        writeLogToFile("CamSdk RecvThread Exception:" + errorTrackSpace(e));								
							}
						}
	                	// Exactly one entry per response body read, whether or not a caller is
	                	// waiting for that command id.
	                	DataUtil util = new DataUtil(iCmdId,istatus); 
						list.add(util);
	                }	                
				}
				catch (IOException e) 
            	{    
                    writeLogToFile("CamSdk RecvThread IOException:" + errorTrackSpace(e));
            	}
		   }
		}
	}      
	    
	 //设置参数    
	private int SetParamEx(String strReq, int iCmdId, byte[] bytes, int iTimeoutMs)
	{
		// Same exchange as SetParam, but the payload is the JSON, a zero byte, then the raw bytes.
		// The length field covers all three, e.g. 120 JSON bytes plus a 50000-byte file give 120 +
		// 50000 + 1 = 50121.
		try
		{
			byte[] header = new byte[32];	
			// The length counts UTF-8 bytes, not characters, so file names with multi-byte
			// characters get the correct length.
			int iLen = strReq.getBytes("UTF-8").length;
			if(bytes != null)
			{
				iLen += bytes.length+1;
			}
			// Header bytes 16 to 27 are never set and stay zero.
			intToByteArray(UserAppCmd.HXSDK_IDENTIFY_MASK, header, 0, 4);
			intToByteArray(HxSdk.HXSDK_CMD_TYPE_REQUEST, header, 4, 4);
			intToByteArray(iCmdId, header, 8, 4);
			intToByteArray(HxSdk.HXSDK_PKT_SEQ_START_END_MASK, header, 12, 4);
			intToByteArray(iLen,header, 28, 4);
			synchronized (write)
			{
				write.write(header);
				write.write(strReq.getBytes("UTF-8"));
				if(bytes != null)
				{
					write.write(0);
					write.write(bytes);
				}
				write.flush();
			}
			
			// The reply is polled every 30 ms, so 3000 ms gives 100 polls. Integer division means
			// a timeout under 30 ms gives no polls at all.
			int iCount = iTimeoutMs/30; 
			while(iCount-- > 0)
			{
				try 
				{
					Thread.sleep(30); 
					// Holding the list lock while iterating keeps RecvThread from adding during
					// the scan. The method returns right after removing the entry, so the loop
					// never continues over the changed list.
					synchronized (list)
					{
						for(DataUtil util : list)
						{
							if(util.getCmdId() == iCmdId)
							{
							    list.remove(util);
							   // Result mapping here: status 6 gives
							   // ICE_CAMSTATUS_FILE_NOT_COMPLIANT, any other nonzero status gives
							   // ICE_CAMSTATUS_FAIL, and 0 gives ICE_CAMSTATUS_NOERROR.
							   if(ICE_CAMSTATUS_FILE_NOT_COMPLIANT == (util.getStatus()))
							   {
								   return ICE_CAMSTATUS_FILE_NOT_COMPLIANT;
							   }
							   if(util.getStatus() != 0)
							   {
								   return ICE_CAMSTATUS_FAIL;
							   }
							   return ICE_CAMSTATUS_NOERROR;
							}
						}
					}
				} catch (InterruptedException e) 
		    	{            
		    	    writeLogToFile("CamSdk SetParamEx InterruptedException:" + errorTrackSpace(e));  	
		    	}			
			}
		}
		catch (IOException e) {      
			writeLogToFile("CamSdk SetParamEx IOException:" + errorTrackSpace(e)); 	 
		}	
		// Reached after the polls run out or after an IOException; both give ICE_CAMSTATUS_FAIL.
		writeLogToFile("CamSdk SetParamEx timeout."); 
		return ICE_CAMSTATUS_FAIL;
	}
	
	 //设置参数    
	private int SetParam(String strReq, int iCmdId, int iTimeoutMs)
	{
		// Writes header plus UTF-8 JSON under the write lock, then waits up to iTimeoutMs for a
		// list entry with the same command id. Status 2 gives NOT_SUPPORT, another nonzero status
		// gives CAM_RTN_FAIL, 0 gives NOERROR, and a timeout or I/O error gives FAIL.
		try
		{
			byte[] header = new byte[32];		
			intToByteArray(UserAppCmd.HXSDK_IDENTIFY_MASK, header, 0, 4);
			intToByteArray(HxSdk.HXSDK_CMD_TYPE_REQUEST, header, 4, 4);
			intToByteArray(iCmdId, header, 8, 4);
			intToByteArray(HxSdk.HXSDK_PKT_SEQ_START_END_MASK, header, 12, 4);
			intToByteArray(strReq.getBytes("UTF-8").length,header, 28, 4);
			synchronized (write)
			{
				write.write(header);
				write.write(strReq.getBytes("UTF-8"));
				write.flush();
			}
			
			int iCount = iTimeoutMs/30; 
			while(iCount-- > 0)
			{
				try 
				{
					Thread.sleep(30); 
					synchronized (list)
					{
						for(DataUtil util : list)
						{
							if(util.getCmdId() == iCmdId)
							{							
								list.remove(util);
								if(2 == (util.getStatus()))
								{
									return ICE_CAMSTATUS_NOT_SUPPORT;
								}
								if(util.getStatus() != 0)
								{
									return ICE_CAMSTATUS_CAM_RTN_FAIL;
								}
								return ICE_CAMSTATUS_NOERROR;
							}
						}
					}
				} catch (InterruptedException e) 
		    	{            
		    	    writeLogToFile("CamSdk SetParam InterruptedException:" + errorTrackSpace(e));  	
		    	}			
			}
		}
		catch (IOException e) {      
			writeLogToFile("CamSdk SetParam IOException:"+ errorTrackSpace(e));  	 
		}	
		writeLogToFile("CamSdk SetParam timeout.");
		return ICE_CAMSTATUS_FAIL;
	}
	

	/**
	 * Opens a new socket and completes the connDev handshake by reading the reply directly from
	 * reader. It therefore has to run while RecvThread is not started or is idling on bConnect
	 * false, or RecvThread could consume the reply.
	 */
	private int Connect()
	{
		//建立与智能相机之间的连接
		if (socket != null) 
		{
            try 
            {
                // Any earlier socket is closed before a new one is made, so reconnecting does not
                // keep the old connection open.
                socket.close();
            } 
            catch (IOException e) 
            {
            }
            socket = null;
        }
		
		byte[] buf = new byte[4096];
		int iRet = ICE_CAMSTATUS_FAIL;
		try 
		{ 
		    // 连接服务器
		    socket = new Socket(strIP, iUserAppPort); // 创建连接    		    
		    // This 3 s read timeout also governs every later read by RecvThread on this socket.
		    socket.setSoTimeout(3 * 1000);	
		    write = new DataOutputStream(socket.getOutputStream());
		    reader = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		    

		    // 发送json格式的连接请求
		   	String strReq = "{\"cmd\":\"connDev\",\n" +
		   		   			"\"userName\":\"UserAppSDK\",\n"+
                            "\"passwd\":\"4QwoTPm4Whk+TeKD8n+WUe==\",\n"+
                            "\"fullPic\":0,\n"+
                            "\"platePic\":0,\n"+
                            "\"resultSendType\":\"together\",\n"+                            	 		    
                            "\"keepaliveTimeout\":30,\n"+
                            "\"version\":\"1.0\"}";
		    byte[] header = new byte[32];
			intToByteArray(UserAppCmd.HXSDK_IDENTIFY_MASK, header, 0, 4);
			intToByteArray(HxSdk.HXSDK_CMD_TYPE_REQUEST, header, 4, 4);
			intToByteArray(UserAppCmd.HXSDK_USERAPP_CMD_CONNECT_DEV, header, 8, 4);
			intToByteArray(HxSdk.HXSDK_PKT_SEQ_START_END_MASK, header, 12, 4);
			intToByteArray(strReq.getBytes().length,header, 28, 4);
			write.write(header);
			write.write(strReq.getBytes());
			write.flush();
			
			// 接收连接响应
			int recvLen = reader.read(buf, 0, 32);
			if (recvLen < 32)
			{
				iRet = ICE_CAMSTATUS_FAIL;
				return iRet;
			}

			int len = byteArrayToInt(buf, 28, 4);
			// The reply body must fit the 4096-byte local buffer.
			if (len <= 0 || len > buf.length)
			{
				iRet = ICE_CAMSTATUS_FAIL;
				return iRet;
			}
			// The first read may return part of the body; readFully then fetches the remaining len
			// - recvLen bytes.
			recvLen = reader.read(buf, 0, len);
			if(recvLen <= 0)
            {
				iRet = ICE_CAMSTATUS_FAIL;
				return iRet;
            }
			reader.readFully(buf, recvLen, len - recvLen);

			// The whole 4096-byte buffer is parsed, with zero bytes after the body.
			JSONObject jsonObject = JSONObject.parseObject(new String(buf));
			if(jsonObject == null)
			{
				iRet = ICE_CAMSTATUS_FAIL;
				return iRet;
			}

			// Success requires both cmd "connDevRsp" and errMsg "noerror"; any other reply counts
			// as failure.
			if(jsonObject.getString("cmd").equals("connDevRsp") && jsonObject.getString("errMsg").equals("noerror"))
			{
				iRet = ICE_CAMSTATUS_NOERROR;
				return iRet;
			}
			else
			{   	
				iRet = ICE_CAMSTATUS_FAIL;
				return iRet;
			}			
		}
		catch (UnknownHostException e)
		{
            writeLogToFile("CamSdk Connect UnknownHostException:" +errorTrackSpace(e));
		}
		catch (IOException e) 
		{
		    
		}
		finally
		{
            buf = null;
			// Runs after every return above, so any result other than success closes the new
			// socket and clears the field.
			if (ICE_CAMSTATUS_NOERROR != iRet)
			{
				if(socket != null)
                {
					try
					{
		                socket.close();
					}
					catch (IOException e)
					{
						writeLogToFile("CamSdk Connect IOException:" +errorTrackSpace(e));
					}
                    socket = null;
                }
			}
		}	
	    return iRet;
	}
	
	/**
	 * Little-endian decode: byte i is masked to 0..255 and shifted left by 8*i, e.g. {0x34, 0x12,
	 * 0x00, 0x00} gives 0x1234 = 4660.
	 */
	private static int byteArrayToInt(byte[] bytes, int offset, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
        	value += ((int) bytes[offset + i] & 0xFF) << (8 * i);
        }
        return value;
    }

    /**
     * Inverse of byteArrayToInt, e.g. 300 is stored as {0x2C, 0x01, 0x00, 0x00}.
     */
    private static void intToByteArray(int value, byte[] bytes, int offset, int count) {
        for (int i = 0; i < count; i++) {
        	bytes[offset + i] = (byte) (value >> (8 * i) & 0xFF);
        }
	}
	
	/**
	 * Kept so that ICE_CAMSDK_DisConnect can join both threads.
	 */
	private RecvThread threadRecv = null;
	private KeepAliveThread threadKeepAlive = null;
	
    /****************************************************************************************************
	函数名：   ICE_CAMSDK_Connect
	功能描述：       UserApp SDK与智能相机建立连接函数
	参数：           
	                strIP：               智能设备IP地址

	返回值：         ICE_CAMSTATUS_* 错误码
	****************************************************************************************************/
	public int ICE_CAMSDK_Connect(String strIP, String strResv1, String strResv2)
	{
		//建立与智能相机之间的连接，申请空间资源、启动线程等		
		if (this.run == true)
		{
			// A second call while the threads run is refused, so it never opens a second link.
			return ICE_CAMSTATUS_ALREADY_RUN;
		}
		
		// Stored before Connect because both the socket and the log file names use the IP.
		this.strIP = strIP;
		//linux下以ip命名的日志文件路径
		strLinuxLogPath ="/var/log/ipclog/"+strIP;
		
		// The threads start only after a successful handshake; on failure nothing is left running
		// and the call can be repeated.
		int iRet = Connect();
		if (iRet == ICE_CAMSTATUS_NOERROR)
		{
			this.run = true;
			this.bConnect = true;
			
			threadKeepAlive = new KeepAliveThread();
			threadRecv = new RecvThread();
			
			// Daemon threads do not keep the JVM alive on their own.
			threadKeepAlive.setDaemon(true);
			threadRecv.setDaemon(true);

			threadKeepAlive.start();
			threadRecv.start();

		}
		return iRet;
	}
	
    /****************************************************************************************************
	函数名：   ICE_CAMSDK_DisConnect
	功能描述：       UserApp SDK与智能相机断开连接函数
	参数：        
	返回值：         ICE_CAMSTATUS_* 错误码
	****************************************************************************************************/
	public int ICE_CAMSDK_DisConnect()
	{
		// Calling this without a running connection is a no-op that reports success.
		if (this.run == false)
		{
			return ICE_CAMSTATUS_NOERROR;
		}
		Date now = new Date(); 
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 				
		String dateNow = dateFormat.format(now);
		
		String strReq = "{\r\n" +
    		"\"cmd\":\"disconnDev\",\r\n" +
    		"\"datetime\":\"" + dateNow + "\"\r\n" +
    		"}\r\n";
		// disconnDev is sent only when the link is up, and its result does not affect the return
		// value.
		if (this.bConnect)
		{
			SetParam(strReq, UserAppCmd.HXSDK_USERAPP_CMD_DISCONNECT_DEV, 3000);
		}
		
		// Clearing run ends both thread loops. The joins can take a few seconds: the keepalive
		// thread may be in a 3 s pause or waiting on a reply, and RecvThread may be blocked in a
		// read until its 3 s timeout.
		this.run = false;
		this.bConnect = false;
		
	    //关闭线程
	    try
	    {
	    	threadKeepAlive.join();    	
	    	threadRecv.join();
	    } catch (InterruptedException e)
	    {
	        
	    }

	    threadKeepAlive = null;
	    threadRecv = null;

	    // The socket is closed only after both threads have stopped using its streams.
	    if (socket != null)
	    {
	    	try
	    	{
	    		socket.close();
	    	}
	    	catch (IOException e)
	    	{
	    	}
	    }
		
		return ICE_CAMSTATUS_NOERROR; //不考虑API是否启动	
	}
		
	/**
	 * Both bounds are inclusive, e.g. rangeCheck(10, 1, 10) is true.
	 */
	private boolean rangeCheck(int data, int lower, int upper) 
	{
		return (data >= lower && data <= upper);
	}

    /****************************************************************************************************
	函数名：   ICE_CAMSDK_SetLcdCtrlMode
	功能描述：       设置显示屏控制模式
	参数：     
	                iCtrlMode:              控制模式 
	                                        1,主动 2,被动
						
	返回值：         ICE_CAMSTATUS_* 错误码
	****************************************************************************************************/
	public int ICE_CAMSDK_SetLcdCtrlMode(int iCtrlMode)
	{
		if (this.bConnect == false)
		{
			return ICE_CAMSTATUS_NOT_CONNECT;
		}
		
		// 1 is sent as "active" and 2 as "passive".
		if (!rangeCheck(iCtrlMode, 1, 2)) 
		{
			return ICE_CAMSTATUS_INVILID_PARAM;
		}
		
		String strReq = "{\r\n" +
			    "\"cmd\":\"setLcdCtrlMode\",\r\n" +
			    "\"ctrlMode\":\"" + ((iCtrlMode == 1) ? "active" : "passive")+ "\"\r\n" +
			    "}";
		
		return SetParam(strReq, UserAppCmd.HXSDK_USERAPP_CMD_SET_LCD_CTRLMODE, 3000);
	}
	
    /****************************************************************************************************
	函数名：   ICE_CAMSDK_SetLcdBkLight
	功能描述：       设置显示屏亮度
	参数：     
	                iLcdBkLight:            车牌显示屏亮度 1~10
						
	返回值：         ICE_CAMSTATUS_* 错误码
	****************************************************************************************************/
	public int ICE_CAMSDK_SetLcdBkLight(int iLcdBkLight)
	{
		if (this.bConnect == false)
		{
			return ICE_CAMSTATUS_NOT_CONNECT;
		}
		
		// The level goes out as a bare JSON number in the range 1 to 10.
		if (!rangeCheck(iLcdBkLight, 1, 10)) 
		{
			return ICE_CAMSTATUS_INVILID_PARAM;
		}
		
		String strReq = "{\r\n" +
			    "\"cmd\":\"setLcdBkLight\",\r\n" +
			    "\"lightLevel\":" + iLcdBkLight + "\r\n" +
			    "}";
		
		return SetParam(strReq, UserAppCmd.HXSDK_USERAPP_CMD_SET_LCD_BKLIGHT, 3000);
	}
	
    /****************************************************************************************************
	函数名：   ICE_CAMSDK_SetSplitScreen
	功能描述：       设置分屏模式
	参数：     
	                iSplitScreen:           分屏模式 
	                                        1,全屏 2,半屏
						
	返回值：         ICE_CAMSTATUS_* 错误码
	****************************************************************************************************/
	public int ICE_CAMSDK_SetSplitScreen(int iSplitScreen)
	{
		if (this.bConnect == false)
		{
			return ICE_CAMSTATUS_NOT_CONNECT;
		}		
		
		// 1 is sent as "fullScreen" and 2 as "halfScreen".
		if (!rangeCheck(iSplitScreen, 1, 2)) 
		{
			return ICE_CAMSTATUS_INVILID_PARAM;
		}
		
		String strReq = "{\r\n" +
			    "\"cmd\":\"setSplitScreen\",\r\n" +
			    "\"splitScreen\":\"" + ((iSplitScreen == 1) ? "fullScreen" : "halfScreen") + "\"\r\n" +
			    "}";
		
		return SetParam(strReq, UserAppCmd.HXSDK_USERAPP_CMD_SET_LCD_SPLIT_SCREEN, 3000);
	}
	
    /****************************************************************************************************
	函数名：   LineTextOsd
	功能描述：       单行文本OSD
	****************************************************************************************************/	
	public class LineTextOsd
    {
		/**
		 * Indexes {"large", "medium", "small"} in ICE_CAMSDK_SetLcdShowInfo, which caps the text
		 * at 64, 84 or 128 UTF-8 bytes for sizes 0, 1 and 2.
		 */
		public int iTextSize; //各行文本字体大小
        public int iTextColor; //文字显示颜色，范围0x000000~0xFFFFFF,默认0x000000
	    public int iAlignMode; //对齐方式0,居左 1,居中 2,居右
	    public String strText;  //文本内容，最大支持128字节长度
		
		public LineTextOsd()
		{
			iTextSize = 0;
			iTextColor = 0;
			iAlignMode = 0;
			strText = "";
		}
    }
	
    /****************************************************************************************************
	函数名：   TextOsd
	功能描述：       两行文本OSD
	****************************************************************************************************/	
	public class TextOsd
    {
	    public LineTextOsd lineTextOsd1;
	    public LineTextOsd lineTextOsd2;
		public TextOsd()
		{
			lineTextOsd1 = new LineTextOsd();
			lineTextOsd2 = new LineTextOsd();
		}
    }

    /****************************************************************************************************
	函数名：   ICE_CAMSDK_SetTextOsd
	功能描述：       设置OSD，建议直接用ICE_CAMSDK_SetLcdShowInfo设置
	参数：     
	                textOsd:                OSD内容

	返回值：        	ICE_CAMSTATUS_* 错误码  		    
	备注： 	不支持此接口
	****************************************************************************************************/
    public int ICE_CAMSDK_SetTextOsd(TextOsd textOsd)
    {
        // Returns without a connection check and without reading the argument.
        return ICE_CAMSTATUS_NOT_SUPPORT;        
    }
	
    /****************************************************************************************************
	函数名：   PlateOsd
	功能描述：       车牌OSD
	****************************************************************************************************/	
	public class PlateOsd
    {
  		/**
  		 * Sent as uppercase hex with no padding; ICE_CAMSDK_SetLcdShowInfo enforces 0 to 0xFFFFFF
  		 * and at most 18 UTF-8 bytes of plate text.
  		 */
  		public int iTextColor = 0; //文字显示颜色，范围0x000000~0xFFFFFF,默认0x000000
	    public String strPlate = "";  //文本内容，最大支持18字节长度	  
    }
	

	
    /****************************************************************************************************
	函数名：   ICE_CAMSDK_SetPlateOsd
	功能描述：       设置车牌OSD，建议直接用ICE_CAMSDK_SetLcdShowInfo设置
	参数：     
	                plateOsd:               OSD内容

	返回值：         ICE_CAMSTATUS_* 错误码

	备注： 	不支持此接口
	****************************************************************************************************/
    public int ICE_CAMSDK_SetPlateOsd(PlateOsd plateOsd)
    {
		// Returns without a connection check and without reading the argument.
		return ICE_CAMSTATUS_NOT_SUPPORT;        
    }

	
    /****************************************************************************************************
	函数名：   ICE_CAMSDK_ClearOsd
	功能描述：       清除OSD
	参数：     
			
	返回值：         ICE_CAMSTATUS_* 错误码

	备注： 	
	****************************************************************************************************/
    public int ICE_CAMSDK_ClearOsd()
    {
		if (this.bConnect == false)
		{
			return ICE_CAMSTATUS_NOT_CONNECT;
		}
		
		String strReq = "{\r\n" +
			    "\"cmd\":\" clearOsd \"\r\n" +
			    "}";
		
		// Takes no parameters beyond the connection check.
		return SetParam(strReq, UserAppCmd.HXSDK_USERAPP_CMD_CLEAR_LCD_OSD, 3000);		        
    }
 
    /****************************************************************************************************
	函数名：   LcdParam
	功能描述：       LED显示参数
	****************************************************************************************************/	
	public class LcdParam
    {
   		/**
   		 * The constructor defaults (10, 10, 0, 0) all pass the checks in ICE_CAMSDK_SetLcdParam.
   		 */
   		public int iPicSwitchTime;     //非识别图片切换时间 1~300(单位：秒)
	    public int iPlateShowTime;     //识别的车牌信息显示时间 1~100
	    public int iScreenDisplayDir;  //文字显示方向 0,正常显示  1,反向显示
	    public int iQrCodeBgColor;     //二维码图片背景颜色，默认0x000000
		public LcdParam()
		{
			iPicSwitchTime = 10;
			iPlateShowTime = 10;
			iScreenDisplayDir = 0;
			iQrCodeBgColor = 0;
		}
    }
	
    /****************************************************************************************************
	函数名：   ICE_CAMSDK_SetLcdParam
	功能描述：       设置广告屏显参数
	参数：     
	                param:                  LED显示参数
						
	返回值：         ICE_CAMSTATUS_* 错误码

	备注： 此接口可不调用
	****************************************************************************************************/
    public int ICE_CAMSDK_SetLcdParam(LcdParam param)
    {
        if (this.bConnect == false)
		{
			return ICE_CAMSTATUS_NOT_CONNECT;
		}

		// iQrCodeBgColor is not range-checked. It is formatted as uppercase hex without 0x or
		// padding, e.g. 0xFF00 gives "FF00" and -1 gives "FFFFFFFF".
		if (null == param || !rangeCheck(param.iPicSwitchTime, 1, 300) || !rangeCheck(param.iPlateShowTime, 1, 100)
			|| !rangeCheck(param.iScreenDisplayDir, 0, 1))
		{
			return ICE_CAMSTATUS_INVILID_PARAM;
		}
	    
		// Indexing is in bounds because screenDisplayDir was checked to be 0 or 1: 0 is "normal"
		// and 1 is "invert".
		String[] strDisplayDir = {"normal", "invert"};
		String strReq = "{\r\n"+
						"\"cmd\":\"setLcdParam\",\r\n" + 
						"\"picSwitchTime\":" + param.iPicSwitchTime + ",\r\n" +
						"\"plateShowTime\":" + param.iPlateShowTime + ",\r\n" +
						"\"screenDisplayDir\":\"" + strDisplayDir[param.iScreenDisplayDir] + "\",\r\n"+
	                    "\"qrCodeBgColor\":\"" + String.format("%X", param.iQrCodeBgColor) + "\"\r\n"+
						"}";
	
		return SetParam(strReq, UserAppCmd.HXSDK_USERAPP_CMD_SET_LCD_PARAM, 3000);
    }
	
    /****************************************************************************************************
	函数名：  ICE_CAMSDK_ClearAdvertPic
	功能描述：       清除广告图片
	参数：     
	                iAdPicType:           广告图片类型,1-全屏、2-半屏
						
	返回值：         ICE_CAMSTATUS_* 错误码

	备注： 	
	****************************************************************************************************/
    public int ICE_CAMSDK_ClearAdvertPic(int iAdPicType)
    {
		if (this.bConnect == false)
		{
			return ICE_CAMSTATUS_NOT_CONNECT;
		}

		// 1 is sent as "full" and 2 as "half".
		if (!rangeCheck(iAdPicType, 1, 2)) 
		{
			return ICE_CAMSTATUS_INVILID_PARAM;
		}

		String strReq = "{\r\n" +
	                    "\"cmd\":\"clearAdvertPic\",\r\n" +   
						"\"advertPicType\":\"" + ((iAdPicType == 1) ? "full" : "half") + "\"\r\n" +
						"}";	  
	   
		return SetParam(strReq, UserAppCmd.HXSDK_USERAPP_CMD_CLEAR_ADVERT_PIC, 3000);	        
    }

    /****************************************************************************************************
	函数名：  ICE_CAMSDK_ShowQRCodePic
	功能描述：       设置二维码图片
	参数：     
	                strQRCodeUrl:           二维码图片url
						
	返回值：         ICE_CAMSTATUS_* 错误码
	备注： 	不支持此接口
	****************************************************************************************************/
    public int ICE_CAMSDK_ShowQRCodePic(String strQRCodeUrl)
    {
        return ICE_CAMSTATUS_NOT_SUPPORT;
    }
		
	/**
	 * Checks that the file exists, ends in jpg or JPG, is at most 2 MiB, and has exactly the
	 * full-screen size for type 1 or the half-screen size for any other type. It returns
	 * FILE_NOT_EXIST, FILE_NOT_COMPLIANT or NOERROR.
	 */
	private int CheckAdPic(int iAdPicType, String strAdPicPath)
 	{
		File file = new File(strAdPicPath);
		if(!file.exists())
		{
 			return ICE_CAMSTATUS_FILE_NOT_EXIST;
 		}
		
		// The suffix is whatever follows the last dot; a path with no dot yields the whole path,
		// which then fails the jpg test.
		String suffixType = strAdPicPath.substring(strAdPicPath.lastIndexOf(".")+1);
 		if(!suffixType.equals("jpg") && !suffixType.equals("JPG"))
 		{
 			return ICE_CAMSTATUS_FILE_NOT_COMPLIANT;
 		}
 		
 		if(file.length() > PIC_MAX_SIZE)
 		{
 			return ICE_CAMSTATUS_FILE_NOT_COMPLIANT;
 		}
 		
 		// Only the first ImageIO reader for the suffix is used, and it is disposed in finally;
 		// with no reader the picture counts as non-compliant.
 		Iterator<ImageReader> iter = ImageIO.getImageReadersBySuffix(suffixType);
 		if(iter.hasNext())
 		{
	 		ImageReader reader = iter.next();
	 		try (ImageInputStream input = new FileImageInputStream(file))
	 		{
	 			reader.setInput(input);
	 			// Dimensions come from the first image index the reader reports.
	 			int width = reader.getWidth(reader.getMinIndex());
	 			int height = reader.getHeight(reader.getMinIndex());
	 			if(iAdPicType == 1)//全屏
	 			{
		 			if (width != iFullPicWidth || height != iFullPicHeight)
		 				return ICE_CAMSTATUS_FILE_NOT_COMPLIANT;
	 			}
	 			else
	 			{
	 				if (width != iHalfPicWidth || height != iHalfPicHeight)
	 	 				return ICE_CAMSTATUS_FILE_NOT_COMPLIANT;	 				
	 			}
	 		}
	 		catch(IOException e)
	 		{
	 			return ICE_CAMSTATUS_FILE_NOT_COMPLIANT;
	 		}
	 		finally
	 		{
	 			reader.dispose();
	 		}
	 		return ICE_CAMSTATUS_NOERROR;
 		}
 		
 		return ICE_CAMSTATUS_FILE_NOT_COMPLIANT;    		
 	}
	 	
	private String GetFileName(String strAdPicPath)
    {
		// Backslash is searched first and slash only if there is none. So "C:\ads\a.jpg" and
		// "/tmp/a.jpg" give "a.jpg", a bare "a.jpg" is returned as is, and a mixed "C:\x/y.jpg"
		// gives "x/y.jpg".
		int index = strAdPicPath.lastIndexOf("\\");
        if (-1 == index)
        {
            index = strAdPicPath.lastIndexOf("/");
            if (-1 == index)
            {
                return strAdPicPath;
            }
        }

		return strAdPicPath.substring(index + 1);
    }
    /****************************************************************************************************
	函数名：  ICE_CAMSDK_UploadAdvertPic
	功能描述：       推送广告图片
	参数：     
	                iAdPicType:           广告图片类型,1-全屏、2-半屏、3-背景图
	                strAdPicPath:         推送图片文件路径
						
	返回值：         ICE_CAMSTATUS_* 错误码
	备注： 	
	****************************************************************************************************/
	public int ICE_CAMSDK_UploadAdvertPic(int iAdPicType, String strAdPicPath)
	{
		if (this.bConnect == false)
		{
			return ICE_CAMSTATUS_NOT_CONNECT;
		}

		// Types 1 to 3 are accepted here, which adds the background type that ClearAdvertPic does
		// not take.
		if (!rangeCheck(iAdPicType, 1, 3) || null == strAdPicPath )
		{
			return ICE_CAMSTATUS_INVILID_PARAM;
		}

		File file = new File(strAdPicPath);
        if (!file.exists())
        {
            return ICE_CAMSTATUS_FILE_NOT_EXIST;
        }
                        
		// Same suffix rule as CheckAdPic: only a lowercase or uppercase jpg ending passes.
		String suffixType = strAdPicPath.substring(strAdPicPath.lastIndexOf(".")+1);
		if (!suffixType.equals("jpg") && !suffixType.equals("JPG"))
        {
            return ICE_CAMSTATUS_FILE_NOT_COMPLIANT;
        }
		
		if(file.length() > PIC_MAX_SIZE)
 		{
 			return ICE_CAMSTATUS_FILE_NOT_COMPLIANT;
 		}
		
		// Stay 0 when no ImageIO reader matches the suffix, and the upload still goes ahead. The
		// sizes are not compared with the expected dimensions here; a camera reply of
		// "resolutionError" comes back as FILE_NOT_COMPLIANT through SetParamEx.
		int width = 0;
		int height = 0;
		Iterator<ImageReader> iter = ImageIO.getImageReadersBySuffix(suffixType);
 		if(iter.hasNext())
 		{
	 		ImageReader reader = iter.next();
	 		try (ImageInputStream input = new FileImageInputStream(file))
	 		{
	 			reader.setInput(input);
	 			width = reader.getWidth(reader.getMinIndex());
	 			height = reader.getHeight(reader.getMinIndex());
	 		}
	 		catch(IOException e)
	 		{
	 			return ICE_CAMSTATUS_FILE_NOT_COMPLIANT;
	 		}
	 		finally
	 		{
	 			reader.dispose();
	 		}
 		}

		try 
		{
			FileInputStream fInputStream = new FileInputStream(new File(strAdPicPath));
			// The buffer is sized from available() and filled with a single read call.
			int iLen = fInputStream.available();
			byte[] bytes = new byte[iLen];
			fInputStream.read(bytes);
			fInputStream.close();
			
			// The index iAdPicType-1 maps types 1, 2 and 3 to the first three names.
			String[] strType = {"full", "half", "background", "cloud_background"};
			String strReq = "{\r\n" +
                            "\"cmd\":\"uploadAdvertPic\",\r\n" +
                            "\"advertPicType\":\"" + strType[iAdPicType-1] + "\", \r\n" +
                            "\"picName\":\"" + jsonEscape(GetFileName(strAdPicPath)) + "\",\r\n" +
                            "\"picSize\":" + iLen + ",\r\n" +
                            "\"width\":" + width + ",\r\n" +
                            "\"height\":" + height + "\r\n" +
                            "}";

			// The picture bytes follow the JSON after a zero byte; the camera has 3000 ms to
			// acknowledge.
			return SetParamEx(strReq, UserAppCmd.HXSDK_USERAPP_CMD_UPLOAD_ADVERT_PIC, bytes, 3000);
		} 
		catch (FileNotFoundException e)
		{
			
		} 
		catch (IOException e)
		{ 
			
		}

		// Reached when opening or reading the file throws.
		return ICE_CAMSTATUS_FAIL;
	}
	
    /****************************************************************************************************
	函数名：  AdPicPlayParam
	功能描述：       广告图片动态播放参数
	****************************************************************************************************/	
	public class AdPicPlayParam
	{
		public int iEnable;       //是否开启动态图广告 0,关闭  1,开启
	    public int iAdPicType;    //动态播放广告图片类型
		
		public AdPicPlayParam()
		{
			iEnable = 0;
			iAdPicType = 1;
		}
	}

    /****************************************************************************************************
	函数名：   ICE_CAMSDK_EnableAdvertPicPlay
	功能描述：       动态图广告播放开关接口
	参数：  
	                param:                  广告图片动态播放参数
						
	返回值：         ICE_CAMSTATUS_* 错误码
	备注： 	不支持此接口
	****************************************************************************************************/
    public int ICE_CAMSDK_EnableAdvertPicPlay(AdPicPlayParam param)
    {
        // Returns without a connection check and without reading the argument.
        return ICE_CAMSTATUS_NOT_SUPPORT;
    }
	
    /****************************************************************************************************
	函数名：   ICE_CAMSDK_SetAdvertPicSize
	功能描述：       设置广告推送图片大小
	参数：  
	                iScreenType:            广告图尺寸类型
   					
	返回值：         ICE_CAMSTATUS_* 错误码
	备注： 	不支持此接口
	****************************************************************************************************/
    public int ICE_CAMSDK_SetAdvertPicSize(int iScreenType)
    {        
        // Returns without a connection check and without reading the argument.
        return ICE_CAMSTATUS_NOT_SUPPORT;
    }
    

	  /****************************************************************************************************
	  函数名：    LineInfo
	  功能描述：       LINE文本行
	  ****************************************************************************************************/ 
	 public class LineInfo
	 {
		public LineTextOsd [] lineTextOsds;
		public LineInfo()
		{
			// Six lines are allocated, but ICE_CAMSDK_SetLcdShowInfo checks and sends only the
			// first 2 in plate mode or the first 4 otherwise.
			lineTextOsds = new LineTextOsd[6]; 
			for(int i = 0; i < 6; i++)
				lineTextOsds[i] = new LineTextOsd();
		}
	 }

	 /****************************************************************************************************
	  函数名：    LcdShowInfo
	  功能描述：	   LED屏显内容结构体
	 ****************************************************************************************************/ 
	 public class LcdShowInfo
	{
		/**
		 * 0 selects plate mode (plate info plus two lines); 1 selects four plain lines.
		 */
		public int iTextType;      //文本数据类型  0，车牌文本   1,常规文本
		public PlateOsd plateOsd;
		public LineInfo lineInfo;
		/**
		 * strQRCodeUrl is sent only when this is 1.
		 */
		public int iSetQRCodeUrl;  //是否设置二维码图片0,不要设置 1,要设置
		public String strQRCodeUrl;
		/**
		 * strVoiceInfo is sent only when this is 1.
		 */
		public int iSetVoiceInfo;  //是否设置文本语音 0,不要设置 1,要设置
		public String strVoiceInfo;
		public LcdShowInfo()
		{
		    plateOsd = new PlateOsd();
		    lineInfo = new LineInfo();
			iSetQRCodeUrl = 0;
			strQRCodeUrl = "";
			iSetVoiceInfo = 0;
			strVoiceInfo = "";
		}
	 }

	 /****************************************************************************************************
	 函数名：  ICE_CAMSDK_SetLcdShowInfo
	 功能描述：	   控屏内容
	 参数：  
		 lcdShowInfo:    设置LED屏显内容
		  
	 返回值：		  ICE_CAMSTATUS_* 错误码

	 备注：	
	 ****************************************************************************************************/
	 public int ICE_CAMSDK_SetLcdShowInfo(LcdShowInfo lcdShowInfo)
	 {
		 if (this.bConnect == false)
		 {
			 return ICE_CAMSTATUS_NOT_CONNECT;
		 }
		 
		 if (null == lcdShowInfo 
			 || !rangeCheck(lcdShowInfo.iTextType, 0, 1)
			 || !rangeCheck(lcdShowInfo.iSetQRCodeUrl, 0, 1)
			 || !rangeCheck(lcdShowInfo.iSetVoiceInfo, 0, 1)
		 )
		 {
			 return ICE_CAMSTATUS_INVILID_PARAM;
		 }
		 
		 // Plate mode limits the request to two text lines and adds the plateInfo block; any other
		 // valid type sends four lines and no plate.
		 int iMaxLineNum = 4;
		 int iSetPlateInfo = 0;
		 if (lcdShowInfo.iTextType == 0)
		 {
		 	 iMaxLineNum = 2;
			 iSetPlateInfo = 1;
		 }
		 
		 try
		{
		    // The plate fields are validated only in plate mode. UTF-8 is a charset every Java
		    // platform must support, so the catch never runs in practice.
		    if ((1 == iSetPlateInfo) && 
		        (null == lcdShowInfo.plateOsd 
		        	|| !rangeCheck(lcdShowInfo.plateOsd.iTextColor, 0, 0xFFFFFF)  
		         || null == lcdShowInfo.plateOsd.strPlate	
		          || lcdShowInfo.plateOsd.strPlate.getBytes("UTF-8").length > 18		          	
		          )
		    )
		    {
		        return ICE_CAMSTATUS_INVILID_PARAM;
		    }  
		}
		catch(UnsupportedEncodingException e)
		{
			
		}
		
        if (null == lcdShowInfo.lineInfo )
        {
        	return ICE_CAMSTATUS_INVILID_PARAM;
        }
        
        // Only the first iMaxLineNum slots are checked for null; later slots are neither checked
        // nor sent.
        for (int i = 0; i < iMaxLineNum; i++)
      	{
      		if (null == lcdShowInfo.lineInfo.lineTextOsds[i])
      			return ICE_CAMSTATUS_INVILID_PARAM;
      	}
		
      	for (int i = 0; i < iMaxLineNum; i++)
      	{
			try
			{
	      		// Limits depend on font size, e.g. 30 Chinese characters are 90 UTF-8 bytes, which
	      		// is rejected for size 0 (64) and size 1 (84) but allowed for size 2 (128).
	      		if (!rangeCheck(lcdShowInfo.lineInfo.lineTextOsds[i].iTextSize, 0, 2) 
	      				|| !rangeCheck(lcdShowInfo.lineInfo.lineTextOsds[i].iTextColor, 0, 0xFFFFFF) 
		        		|| ( lcdShowInfo.lineInfo.lineTextOsds[i].iTextSize == 0 && lcdShowInfo.lineInfo.lineTextOsds[i].strText.getBytes("UTF-8").length > 64)
		        		|| ( 1 == lcdShowInfo.lineInfo.lineTextOsds[i].iTextSize && lcdShowInfo.lineInfo.lineTextOsds[i].strText.getBytes("UTF-8").length > 84 )
		        		|| ( 2 == lcdShowInfo.lineInfo.lineTextOsds[i].iTextSize &&  lcdShowInfo.lineInfo.lineTextOsds[i].strText.getBytes("UTF-8").length > 128) 
	      		)
		        {
		            return ICE_CAMSTATUS_INVILID_PARAM;
		        }
			}
			catch(UnsupportedEncodingException e)
			{
				
			}
      	}

        // The plate block ends with a comma so the lineInfo array can follow inside showInfo;
        // outside plate mode it is empty.
        String strPlateInfoReq = "";
        if (1 == iSetPlateInfo)
        {
            strPlateInfoReq = "\"plateInfo\": {\r\n" +
                                    "\"plateNum\": \"" + jsonEscape(lcdShowInfo.plateOsd.strPlate) + "\",\r\n" +
                                    "\"textColor\": \"" + String.format("%X", lcdShowInfo.plateOsd.iTextColor) + "\"\r\n" +
                                    "},\r\n";	 	  
        }
		 
		 // Safe to index because each iTextSize was checked to be 0 to 2.
		 String[] strTextSize = {"large", "medium", "small"}; 
		 String strLineInfo = "\"lineInfo\": [";
	     for (int i = 0; i < iMaxLineNum; i++)
	     {
			 strLineInfo = strLineInfo + "{\r\n" +
				   	"\"lineText\": \"" + jsonEscape(lcdShowInfo.lineInfo.lineTextOsds[i].strText) + "\",\r\n" +
	                "\"fontSize\": \"" + strTextSize[lcdShowInfo.lineInfo.lineTextOsds[i].iTextSize] + "\",\r\n" +
	                "\"textColor\": \"" + String.format("%X", lcdShowInfo.lineInfo.lineTextOsds[i].iTextColor) + "\"\r\n";
	     		 		 
	     	
			// Objects are separated by commas with none after the last, e.g. two lines give
			// [{...},{...}].
			if (i == iMaxLineNum - 1)
			{
				 strLineInfo = strLineInfo + "}";
			}
			else
			{
				strLineInfo = strLineInfo + "},";
			}
		 
	     }
	     
	     strLineInfo =  strLineInfo +  "]";
		 
		 String strQRCodeUrl = "";
		 if (1 == lcdShowInfo.iSetQRCodeUrl)
		 {
			// Adds a QRcodeUrl member inside showInfo, after the lineInfo array.
			strQRCodeUrl = ",\r\n" +
							"\"QRcodeUrl\": \" " + jsonEscape(lcdShowInfo.strQRCodeUrl) + "\""; 
		 }
		 
		 String strVoiceInfo = "";
        if (1 == lcdShowInfo.iSetVoiceInfo)
        {
            // Added after showInfo has been closed, so voiceInfo is a top-level member next to
            // cmd.
            strVoiceInfo = ",\r\n" +
                            "\"voiceInfo\": {\r\n" +
                            "\"voiceText\": \" " + jsonEscape(lcdShowInfo.strVoiceInfo) + "\"\r\n" +
                            "}" ; 
        }

		 
		// Resulting layout: {cmd, showInfo: {textType, plateInfo in plate mode, lineInfo, optional
		// QRcodeUrl}, optional voiceInfo}, with textType "plateline" for type 0 and "anyline" for
		// type 1.
		String strReq = "{\r\n"+
						"\"cmd\": \"lcdShowInfo\",\r\n"+
						"\"showInfo\": {\r\n" + 
						"\"textType\": \"" + ((lcdShowInfo.iTextType == 0) ? "plateline" : "anyline") + "\",\r\n"+
						strPlateInfoReq +
						strLineInfo +
						strQRCodeUrl	+ "}\r\n" +
						strVoiceInfo    + "}"; 
		 
		// A camera reply of "noSupport" surfaces here as ICE_CAMSTATUS_NOT_SUPPORT.
		return SetParam(strReq, UserAppCmd.HXSDK_USERAPP_CMD_LCD_SHOW_INFO, 3000);
	 }
	
}
