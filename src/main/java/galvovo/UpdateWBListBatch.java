/*
 * Turns a CSV list of plate entries into a tab-separated text file and uploads it to a device with
 * a TFTP write over UDP. update_WBListBatch_start reads the CSV as GBK or UTF-8, keeps only rows
 * whose dates, times, type and reserve field pass validation, normalises them into fileDataBuf as
 * GB2312 bytes and picks the remote file name. sendWBListFile must run after it: it sends a write
 * request carrying the byte count as tsize, then 512-byte DATA blocks, each resent until its
 * matching ACK, and then waits for the device's verdict on the last block. Both methods report
 * through small integer codes, with 1 meaning success. Every return from the send path closes the
 * socket and drops all four buffers, so an instance serves one transfer.
 */
package galvovo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public class UpdateWBListBatch{
	static final char TFTP_OPCODE_READ = 1;  
	static final char TFTP_OPCODE_WRITE = 2;  
	static final char TFTP_OPCODE_DATA = 3;  
	static final char TFTP_OPCODE_ACK = 4;  
	static final char TFTP_OPCODE_ERROR = 5; 
	/**
	 * Opcode 6 is the option acknowledgment a server returns for a request carrying options such
	 * as tsize; isACK accepts it as well as a plain ACK.
	 */
	static final char TFTP_OPCODE_ACK2 = 6;
	
	static final int TFTP_PACKET_MAX_SIZE = 1024;
	/**
	 * TFTP block size; a DATA block shorter than this, including an empty one, marks the end of
	 * the transfer.
	 */
	static final int TFTP_PACKET_DATA_SIZE = 512;

    /**
     * Send attempts per packet; with the 3000 ms receive timeout, one packet can wait up to about
     * 90 seconds.
     */
    static final int MAX_RESND = 30;
    /**
     * Receive polls after each send of the last block; at 200 ms each that is up to 216 seconds
     * per send.
     */
    static final int MAX_TRY = 1080;
    static final int WHITELIST_VALID_TIME_LEN = 10;
    static final String TFTP_DEFAULT_TRANSFER_MODE = "octet";
    
	/**
	 * Result codes of both public methods; 1 means success and TFTP_UPDATE_CHECKSUM also covers a
	 * non-csv path and read errors.
	 */
	static final int TFTP_UPDATE_FLASH = 0x02;
	static final int TFTP_UPDATE_CHECKSUM = 0x03;
	static final int TFTP_UPDATE_TIMEOUT = 0x04;
    static final int TFTP_FILE_NOT_EXIST=0x05; 				/*file not exists*/
    static final int MAX_SIZE = 33554432; //32mb
    /**
     * Initial capacity of fileDataBuf; update_WBListBatch_start replaces the array with one of the
     * exact encoded length.
     */
    static final int MAX_WHITELIST_BUF=2*1024*1024; //2mb
    
    private DatagramSocket socket;
    private String strIp;
    /**
     * Starts as the server port and is replaced by the port the first reply comes from, where the
     * rest of the transfer is sent.
     */
    private int nPort;
    /**
     * Outgoing packet under construction; current_packet_size is the write position used by the
     * add methods.
     */
    private byte [] data;
    private byte [] recvData;
    /**
     * Staging area for one DATA block, zeroed before each copy.
     */
    private byte [] fileData = new byte[TFTP_PACKET_DATA_SIZE];
    private byte [] fileDataBuf = new byte[MAX_WHITELIST_BUF];
    private int current_packet_size = 0;
    private String strFileName = "whitelist_ex.txt";
    private String strFilePath;
    private int nInputType = 0;
    /**
     * 1 reads the CSV as GBK; any other value reads it as UTF-8.
     */
    private int nCharset = 0;

    public UpdateWBListBatch(String ip, int port, String filePath,int nType,int ncharset)
    {
        current_packet_size = 0;
        data = new byte[TFTP_PACKET_MAX_SIZE];
        recvData = new byte[TFTP_PACKET_MAX_SIZE];
        strIp = ip;
        nPort = port;
        strFilePath = filePath;
        nInputType = nType;
        nCharset = ncharset;
        try {
			socket = new DatagramSocket();
			// Receive timeout for the request and the full blocks; the last-block wait lowers it
			// to 200 ms.
			socket.setSoTimeout(3000);
		} catch (SocketException e) {
		}
    }

    /**
     * True for any existing path, whether it is a file or a directory.
     */
    private Boolean isFileExist(String strPath)
    {
		File f = new File(strPath);
		if (f.exists())
		{
			return true;
		}
		return false;
    }
    
    /**
     * Checks the text after the last dot, case-sensitively: "list.csv" passes, while "list.CSV"
     * and a path with no dot fail.
     */
    private Boolean isCsvFile(String strPath)
    {
    	int nPos = strPath.lastIndexOf(".");
    	if (nPos != -1)
    	{
	    	String extFlag=strPath.substring(nPos+1);
	    	if (extFlag.equals("csv"))
	    	{
	    		return true;
	    	}
    	}
    	return false;
    }

    public int sendWBListFile()
    {
    	// The tsize value and the total sent are the length of fileDataBuf, the GB2312 bytes built
    	// by update_WBListBatch_start.
    	int nFileSize = fileDataBuf.length;
    	int count,mod,packet_no=0, i, j;
    	createWRQ(strFileName,nFileSize);
		for(i=0; i<MAX_RESND; i++)
		{ 
			try {
				DatagramPacket sendPacket = new DatagramPacket(data, current_packet_size, InetAddress.getByName(strIp), nPort);
				socket.send(sendPacket);
				DatagramPacket recvPacket = new DatagramPacket(recvData, recvData.length);
				socket.receive(recvPacket);
				// The server answers from a new port (its transfer ID), so every DATA packet goes
				// there rather than to the port passed to the constructor.
				nPort = recvPacket.getPort();
				if (isACK(recvData))
				{
					break;
				}
			}catch(UnknownHostException e) { 
			} catch (IOException e) 
			{
			}
		}
		
		// i reaches MAX_RESND only when no acknowledgment arrived in any attempt.
		if (i == MAX_RESND)
			{
				disconnect();
				return TFTP_UPDATE_TIMEOUT;
			}

		// Example: 1300 bytes gives count 2 and mod 276, so blocks 1 and 2 carry 512 bytes each
		// and block 3 carries 276; 1024 bytes gives mod 0, so block 3 is empty and only marks the
		// end.
		count=nFileSize/TFTP_PACKET_DATA_SIZE;
		mod = nFileSize%TFTP_PACKET_DATA_SIZE;
		for (j=0; j<count; j++)
		{
			for(i=0; i<TFTP_PACKET_DATA_SIZE; i++)
			{
				fileData[i] = 0;
			}
			System.arraycopy(fileDataBuf, j*TFTP_PACKET_DATA_SIZE, fileData, 0, TFTP_PACKET_DATA_SIZE);
			packet_no++;
			createData(packet_no,fileData,TFTP_PACKET_DATA_SIZE);
			for(i=0; i<MAX_RESND; i++)
			{ 
				try {
					DatagramPacket sendPacket = new DatagramPacket(data, current_packet_size, InetAddress.getByName(strIp), nPort);
					socket.send(sendPacket);
					// Zeroing the reply buffer keeps bytes from an earlier, longer reply from
					// being read as part of this one.
					for(int k=0; k<TFTP_PACKET_MAX_SIZE; k++)
					{
						recvData[k] = 0;
					}
					DatagramPacket recvPacket = new DatagramPacket(recvData, recvData.length);
					socket.receive(recvPacket);
					// The acknowledged block number is big-endian in bytes 2 and 3, masked to
					// unsigned; block 300 arrives as 0x01, 0x2C and yields 256 + 44.
					if (isACK(recvData) && packet_no == (((recvData[2]&0x000000FF)<<8)+(recvData[3]&0x000000FF)))
					{
						break;
					}
				}catch(UnknownHostException e) { 
				} catch (IOException e) 
				{
				}
			}
			
			if (i == MAX_RESND)
			{
				disconnect();
				return TFTP_UPDATE_TIMEOUT;
			}
		}

		for(i=0; i<TFTP_PACKET_DATA_SIZE; i++)
		{
			fileData[i] = 0;
		}
		System.arraycopy(fileDataBuf, count*TFTP_PACKET_DATA_SIZE, fileData, 0, mod);
		packet_no++;
		// The last block always goes out, even with mod 0, so the receiver sees a short block that
		// ends the transfer.
		createData(packet_no,fileData,mod);
		for(j=0; j<MAX_RESND; j++)
		{
			try {
				DatagramPacket sendPacket = new DatagramPacket(data, current_packet_size, InetAddress.getByName(strIp), nPort);
				socket.send(sendPacket);
			} catch (IOException e) 
			{
				continue;
			} 
			try {
				// A short timeout lets the loop poll many times for the device's verdict, which
				// can arrive well after the last block was sent.
				socket.setSoTimeout(200);
			} catch (SocketException e) { }
			for(i=0; i<MAX_TRY; i++)
			{
				for(int k=0; k<TFTP_PACKET_MAX_SIZE; k++)
				{
					recvData[k] = 0;
				}
				try {
					DatagramPacket recvPacket = new DatagramPacket(recvData, recvData.length);
					socket.receive(recvPacket);
					// Only replies whose opcode high byte is zero are examined; anything else is
					// skipped.
					if (recvData[0] != 0)
						continue;
					// For an ERROR reply, recvData[2], the first byte of the error-code field,
					// decides the result: 3 gives TFTP_UPDATE_FLASH, 8 gives TFTP_UPDATE_CHECKSUM,
					// and other values keep the loop waiting.
					if (recvData[1] == TFTP_OPCODE_ERROR)
					{
						if (recvData[2] == 3)
						{
							disconnect();
							return TFTP_UPDATE_FLASH;
						}
						else if (recvData[2] == 8)
						{
							disconnect();
							return TFTP_UPDATE_CHECKSUM;
						}
					}else if (recvData[1] == TFTP_OPCODE_ACK)
					{
						// An ACK that carries the last block's number is the success case and
						// returns 1.
						if (packet_no == (((recvData[2]&0x000000FF)<<8)+(recvData[3]&0x000000FF)))
						{
							disconnect();
							return 0x01;
						}				
					}
				}catch (IOException e) 
				{
				}
			}
			if (i < MAX_TRY)
			{
				break;
			}
		}
		if (MAX_RESND == j)
		{
			disconnect();
			return TFTP_UPDATE_TIMEOUT;
		}
		disconnect();
		return TFTP_UPDATE_TIMEOUT;
    }

    /**
     * Joins the first two bytes into the 16-bit opcode and accepts either ACK (4) or option
     * acknowledgment (6).
     */
    private boolean isACK(byte [] data)
    {
        char opcode;

        opcode = (char)((data[0] << 8) | data[1]);

        if (opcode == TFTP_OPCODE_ACK || opcode == TFTP_OPCODE_ACK2)
            return true;

        return false;
    }

    /**
     * Appends one byte at the write position and returns false once the 1024-byte packet is full.
     */
    private boolean addByte(byte b)
    {
        if (current_packet_size >= TFTP_PACKET_MAX_SIZE)
            return false;
        data[current_packet_size] = b;
        current_packet_size++;

        return true;
    }
    /**
     * Writes the value big-endian, high byte first, so opcode 2 becomes 0x00, 0x02.
     */
    private boolean addWord(char w)
    {
        if (!addByte((byte)((w&0xff00)>>8)))
            return false;
        return addByte((byte)(w&0xff));
    }

    /**
     * Adds the GB2312 bytes without a terminator, so callers append the zero byte; on overflow it
     * stops partway and returns false.
     */
    private boolean addString (String s)
    {
		try {
			byte[] b = s.getBytes("GB2312");
			for (int i=0; i<b.length; i++)
			{
				if (!addByte(b[i]))
					return false;
			}
		} catch (UnsupportedEncodingException e) 
		{
			return false;
		}

        return true;
    }

    /**
     * Rejects a copy that would bring the packet to 1024 bytes or more; a 4-byte header plus 512
     * data bytes (516) fits.
     */
    private boolean addMemory(byte[] buf, int buf_size)
    {
    	int i;
        if (current_packet_size + buf_size >= TFTP_PACKET_MAX_SIZE)
        {
            return false;
        }
        for (i=0; i<buf_size; i++)
        {
        	data[current_packet_size+i] = buf[i];
        }
        current_packet_size += buf_size;
        return false;
    }

    /**
     * Resets the write position and zeroes the whole packet so a shorter packet carries no bytes
     * from a longer one.
     */
    private void clear()
    {
    	current_packet_size = 0;
    	for (int i=0; i<TFTP_PACKET_MAX_SIZE; i++)
    	{
    		data[i] = 0;
    	}
    }
    /**
     * Builds opcode 2, file name, 0, "octet", 0, "tsize", 0, the size in decimal, 0; a size of
     * 1300 is sent as the text "1300".
     */
    private void createWRQ(String fileName,int nSize)
    {
        clear();

        addWord(TFTP_OPCODE_WRITE);
        addString(fileName);
        addByte((byte)0);
        addString(TFTP_DEFAULT_TRANSFER_MODE);
        addByte((byte)0);
        addString("tsize");
        addByte((byte)0);
        addString(Integer.toString(nSize));
        addByte((byte)0);
    }

    /**
     * Builds opcode 3 and the block number as a 16-bit big-endian word; a data_size of 0 or -1
     * leaves a 4-byte header-only packet.
     */
    private void createData(int block, byte[] data, int data_size)
    {
        clear();
        addWord(TFTP_OPCODE_DATA);
        addWord((char)block);

        if (data_size != -1)
            addMemory(data, data_size);
    }

    /**
     * Nulling the buffers means sendWBListFile cannot run again on this instance.
     */
    private void disconnect()
    {
    	if (socket != null)
    	{
    		socket.close();
    		socket = null;
    	}
        data = null;
        recvData = null;
        fileData = null;
        fileDataBuf = null;
    }
    /**
     * One validated row, already normalised, in the field order used for each output line.
     */
    private class WHITELIST_ITEM
    {
		public String strPlate;
		public String strDateBegin;
		public String strDateEnd;
		public String strTimeBegin;
		public String strTimeEnd;
		public String strType;
		public String strRsrv;
    }

	/**
	 * Must run before sendWBListFile, which sends whatever fileDataBuf holds.
	 */
	public int update_WBListBatch_start()
	{
		if (!isFileExist(strFilePath))  //文件不存在
		{
			return TFTP_FILE_NOT_EXIST;
		}

		if(!isCsvFile(strFilePath))   //不是csv文件
		{
			return TFTP_UPDATE_CHECKSUM;
		}
		String strLine = "";
		String strSendBuf = "";
		BufferedReader reader = null;
		try{  
			if(nCharset == 1)
			{
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(strFilePath),"GBK"));  
			}
			else
			{
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(strFilePath),"UTF-8"));  
			}
			
			while((strLine = reader.readLine()) != null){
				// Rows that fail validation are skipped silently; if none pass, the buffer is
				// empty and the upload sends tsize 0 and a single empty block.
				WHITELIST_ITEM item = parse_whitelist(strLine);
				if (item == null)
				{
					continue; 
				}
				// Each row becomes seven tab-separated fields ending in a newline, with dates as
				// zero-padded year/month/day and times as hh:mm:ss.
				strSendBuf = strSendBuf+item.strPlate+"\t"+item.strDateBegin+"\t"+item.strDateEnd+"\t"+item.strTimeBegin+"\t"+item.strTimeEnd+"\t"+item.strType+"\t"+item.strRsrv+"\n";
			}
			reader.close();
			
			// The text is re-encoded as GB2312 whatever the input charset was; characters it
			// cannot represent are replaced by the encoder's substitute byte.
			fileDataBuf = strSendBuf.getBytes("GB2312");
		} catch (FileNotFoundException e) {
			return TFTP_FILE_NOT_EXIST;
		} catch (IOException e) { 
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e1) {
			}
			// Any other read error shares the code used for a non-csv path.
			return TFTP_UPDATE_CHECKSUM;
		}
		// Type 0 selects whitelist_ex.txt and 1 selects whitelist.txt; any other value keeps the
		// current name, which starts as whitelist_ex.txt.
		if (nInputType == 0)
		{
			strFileName = "whitelist_ex.txt";
		}else if (1 ==nInputType )
		{
			strFileName = "whitelist.txt";
		}
		return 1;
	}
	

	/**
	 * Returns the index of the first zero byte among len bytes starting at offset, or len if there
	 * is none.
	 */
	private int strlen(byte[] data, int offset, int len)
	{
		for (int i=0; i<len; i++)
		{
			if (data[offset+i] == 0)
			{
				return i;
			}
		}
		return len;
	}
	/**
	 * Returns null for any invalid row; otherwise it returns a fresh item with dates and times
	 * rewritten into fixed-width form.
	 */
	private WHITELIST_ITEM parse_whitelist(String strLine)
	{
		WHITELIST_ITEM item = new WHITELIST_ITEM();
		int i;
		String[] strWList = new String[7];
		for (i=0; i<7; i++)
		{
			strWList[i] = "";
		}
		// Defaults apply to absent fields: empty strings, with type "W".
		strWList[5] = "W";
        
		// Fields may be separated by commas or tabs, and fields past the seventh are ignored;
		// split drops trailing empty fields, so "P1,a,b,c,d,,," yields five and the type defaults
		// to W.
		String[] sArray = strLine.split(",|\t");
		int nArrayLen = sArray.length>7?7:sArray.length;
		for (i=0; i<nArrayLen; i++)
		{
			strWList[i] = sArray[i];
		}
		// At least five fields are needed, since an empty end time fails isTime.
		if (!isDate(strWList[1]) 
			|| !isDate(strWList[2])
			|| !isTime(strWList[3])
			|| !isTime(strWList[4]))
		{
			return null;
		}
		// The begin date may equal the end date, but the begin time must be strictly earlier than
		// the end time.
		if (!compare_date(strWList[1], strWList[2]) 
			|| !compare_time(strWList[3], strWList[4]))
		{
			return null;
		}

		if (!strWList[5].equals("W") && !strWList[5].equals("B"))
		{
			return null;
		}
		
		try {
			// The reserve field may be at most 63 bytes once encoded as GB2312.
			if (strWList[6].getBytes("GB2312").length > 63)
			{
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		
		// These calls cannot return null, because isDate and isTime already parsed the same
		// strings.
		stDate stdateBegin = getDate(strWList[1]);
		stDate stdateEnd = getDate(strWList[2]);
		stTime stTimeBegin = getTime(strWList[3]);
		stTime stTimeEnd = getTime(strWList[4]);
		item.strPlate = strWList[0];
		item.strDateBegin = String.format("%04d", stdateBegin.year)+"/"+String.format("%02d", stdateBegin.month)+"/"+
				String.format("%02d", stdateBegin.day);
		item.strDateEnd = String.format("%04d", stdateEnd.year)+"/"+String.format("%02d", stdateEnd.month)+"/"+
				String.format("%02d", stdateEnd.day);
		item.strTimeBegin = String.format("%02d", stTimeBegin.hour)+":"+String.format("%02d", stTimeBegin.min)+":"+
				String.format("%02d", stTimeBegin.sec);
		item.strTimeEnd = String.format("%02d", stTimeEnd.hour)+":"+String.format("%02d", stTimeEnd.min)+":"+
				String.format("%02d", stTimeEnd.sec);
		item.strType = strWList[5];
		item.strRsrv = strWList[6];

		return item;
	}
	
	/**
	 * Accepts digits only; the empty string also matches, and getDate or getTime then reject it
	 * when parseInt fails.
	 */
	private static boolean isNumeric(String str){ 
	      Pattern pattern = Pattern.compile("[0-9]*"); 
	      return pattern.matcher(str).matches();    
	 } 
	private class stDate
	{
		int year;
		int month;
		int day;
		public stDate()
		{
			year = 0;
			month = 0;
			day = 0;
		}
	}
	private class stTime
	{
		int hour;
		int min;
		int sec;
		public stTime()
		{
			hour = 0;
			min = 0;
			sec = 0;
		}
	}
	/**
	 * Needs exactly three numeric parts split on '/' or '-', so mixed separators pass; "1//5"
	 * fails because its empty middle part cannot be parsed, and digit runs too long for an int
	 * fail the same way.
	 */
	private stDate getDate(String str)
	{
		String[] date = new String[3];
		String str_year = null;
		String str_month = null;
		String str_day = null;
		
		stDate stdate = new stDate();
		if (str.split("/|-").length != 3)
		{
			return null;
		}
		date = str.split("/|-");
		for (int i=0; i<date.length; i++)
		{
			if (!isNumeric(date[i]))
			{
				return null;
			}
		}
		str_year = date[0];
		str_month = date[1];
		str_day = date[2];
		try{  
		  stdate.year = Integer.parseInt(str_year);
		  stdate.month = Integer.parseInt(str_month);
		  stdate.day = Integer.parseInt(str_day);
		} catch (NumberFormatException e){  
			return null;   
		}
		return stdate;
	}
	/**
	 * Needs exactly three numeric parts split on ':'; range checks are left to isTime.
	 */
	private stTime getTime(String str)
	{
		String[] time = new String[3];
		String str_hour = null;
		String str_min = null;
		String str_sec = null;
		stTime sttime = new stTime();
		if (str.split(":").length != 3)
		{
			return null;
		}
		time = str.split(":");
		for (int i=0; i<time.length; i++)
		{
			if (!isNumeric(time[i]))
			{		
				return null;
			}
		}
		str_hour = time[0];
		str_min = time[1];
		str_sec = time[2];
		try{  
			sttime.hour = Integer.parseInt(str_hour);
			sttime.min = Integer.parseInt(str_min);
			sttime.sec = Integer.parseInt(str_sec);
		} catch (NumberFormatException e){  
			return null;   
		}
		return sttime;
	}
	/**
	 * Parses the date, then applies range rules: month 1 to 12, day 1 to the month's length, and
	 * no year above 2038.
	 */
	private boolean isDate(String str)
	{
		stDate stdate = getDate(str);
		if (stdate == null)
		{
			return false;
		}
		int year = stdate.year;
		int month = stdate.month;
		int day = stdate.day;
		if (year > 2038 || month > 12 || day > 31 || month < 1 || day < 1)
		{
			return false;
		}
		// In year 2038 only January days 1 to 18 are accepted.
		if (year == 2038)
		{
			if (month != 1)
			{
				return false;
			}
			if (day > 18)
			{
				return false;
			}
		}
		if (month == 4 || month == 6 || month == 9 || month == 11)
		{
			if (day > 30)
			{
				return false;
			}
		}
		// Gregorian leap rule: 2000 allows a 29th of February, 1900 does not.
		if (((year%4 == 0) && (year%100 != 0)) || (year%400 == 0))
		{
			if (month == 2)
			{
				if (day > 29)
				{
					return false;
				}
			}
		}else
		{
			if (month == 2)
			{
				if (day > 28)
				{
					return false;
				}
			}		
		}
		
		return true;
	}
	/**
	 * Accepts hours 0 to 23 and minutes and seconds 0 to 59; negatives cannot occur, since only
	 * digits pass.
	 */
	private boolean isTime(String str)
	{
		stTime sttime = getTime(str);
		if (sttime == null)
		{
			return false;
		}
		int hour = sttime.hour;
		int min = sttime.min;
		int sec = sttime.sec;
		if (hour > 23 || min > 59 || sec > 59)
		{
			return false;
		}
		return true;
	}
	private static boolean compare_date(String strDateBegin, String strDateEnd)
	{
		String[] date = new String[3];
		
		date = strDateBegin.split("/|-");
		// Packs the date as year*10000 + month*100 + day, which sorts like the calendar because
		// month and day are below 100; year 5, month 12, day 31 gives 51231.
		int dateBegin = Integer.parseInt(date[0])*10000+Integer.parseInt(date[1])*100+Integer.parseInt(date[2]);
		date = strDateEnd.split("/|-");
		int dateEnd = Integer.parseInt(date[0])*10000+Integer.parseInt(date[1])*100+Integer.parseInt(date[2]);
		if (dateBegin > dateEnd)
		{
			return false;
		}
		return true;
	}
	/**
	 * Assumes validated input, since parseInt would throw on a malformed part.
	 */
	private static boolean compare_time(String strTimeBegin, String strTimeEnd)
	{
		String[] time = new String[3];
		
		time = strTimeBegin.split(":");
		// Converts to seconds since midnight: 08:05:00 gives 8*3600 + 5*60 = 29100.
		int timeBegin = Integer.parseInt(time[0])*3600+Integer.parseInt(time[1])*60+Integer.parseInt(time[2]);
		time = strTimeEnd.split(":");
		int timeEnd = Integer.parseInt(time[0])*3600+Integer.parseInt(time[1])*60+Integer.parseInt(time[2]);
		if (timeBegin >= timeEnd)
		{
			return false;
		}
		return true;
	}

	/**
	 * Counts ASCII bytes and bytes in well-formed two- and three-byte UTF-8 sequences; input that
	 * is empty or all ASCII returns false.
	 */
	public static boolean isUTF8(byte[] rawtext){
		int score = 0;
		int i,rawtextlen = 0;
		int goodbytes = 0,asciibytes = 0;
		// Maybe also use UTF8 Byte Order Mark: EF BB BF
		rawtextlen = rawtext.length;
		for (i = 0; i < rawtextlen; i++){
			if ((rawtext[i] & (byte) 0x7F) == rawtext[i]){  // One byte
				asciibytes++;
			}
			// Do not count bad bytes, suppose they are random data
			else if (((byte)0xC0 <= (rawtext[i] & (byte) 0xFF)
					&& ((rawtext[i] & (byte) 0xFF) <= (byte)0xDF))
					&& (i + 1 < rawtextlen)
					&& ((byte) 0x80 <= rawtext[i+1] && rawtext[i+1] <= (byte) 0xBF)){
				goodbytes += 2; // Two bytes
				i ++;
			} 
			else if (((byte) 0xE0 <= (rawtext[i] & (byte) 0xFF) && (rawtext[i] & (byte) 0xFF) <= (byte) 0xEF)
					&& (i + 2 < rawtextlen)
					&& ((byte) 0x80 <= rawtext[i+1] && rawtext[i+1] <= (byte) 0xBF)
					&& ((byte) 0x80 <= rawtext[i+2] && rawtext[i+2] <= (byte) 0xBF)){
				goodbytes += 3; // Three bytes
				i += 2;
			}
		}
		if (asciibytes == rawtextlen){
			return false;
		}
		// The score is the share of non-ASCII bytes that lie in valid sequences: 96 good bytes out
		// of 100 non-ASCII bytes scores 96, which passes because it exceeds 95 and 96 is above 30.
		score = 100 * goodbytes / (rawtextlen - asciibytes);
		if (score > 98)    {
			return true;
		}else if (score > 95 && goodbytes > 30){
			return true;
		}else{
			return false;
		}
	}
	
	
	
}
