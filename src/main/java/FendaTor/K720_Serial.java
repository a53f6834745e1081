/*
 * Drives a serial-attached card device through one static port, turning each call into a framed
 * command and its reply. open, reached from K720_CommOpen or K720_CommOpenWithBaud, fills the
 * shared port and stream fields; the command methods then build a frame of STX, two ASCII address
 * digits, a big-endian length, the command bytes and parameters, ETX and an XOR check byte.
 * SendData writes the frame, and most commands then call CommandEX_Addr, which reads the device's
 * three-byte ACK, sends ENQ with the address and reads the reply frame, which the caller checks
 * for a command echo and a 'P' or 'N' status before copying data out. RecordInfo[0] gathers a hex
 * trace of the bytes sent and received, and ErrorCode turns a returned code into Chinese or
 * English text. The port and streams are static fields without locking, so exchanges must run one
 * at a time, after an open and before K720_CommClose.
 */
package FendaTor;

import android.content.Context;

import android_ttceserialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

/**
 * Holds only static members, so all callers in the process share one connection and one set of
 * constants.
 */
public class K720_Serial  {

    /**
     * Result codes. OK (0) is the success value of every method here. ERR (-1) is what the card
     * commands return when reply byte 6 does not echo the command class or the reply carries
     * another address. The Bad_* values further down come from the port layer and frame checks,
     * while positive results are the device's own error byte passed through.
     */
    static int ERR = -1;
    static int OK =0;
    static int NOCARD =1;
    static int ERRCARD =2;
    static int ERRRDCARD =3;
    static int ERRWRCARD =4;
    static int ERRCARDSEC =5;
    static int ERRCARDKEY =6;
    static int ERRCARDLOCKED =7;
    static int ERRMSG = 8;
    static int ERRRFCARD = 9;
    static int ERRFORMAT = 10;
    static int ERROVERFLOW = 11;
    static int UNKNOWCARD = 12;
    static int ERRCARDPOSITION = 14;
    static int PAC_ADDRESS = 1021;
    /**
     * Framing bytes: STX opens every command and reply frame, ETX closes the payload just before
     * the XOR check byte, ACK or NAK is the first byte the device answers with, and ENQ followed
     * by the address digits asks it for the reply frame.
     */
    static byte  ENQ  =0x05;
    static int  ACK =0x06;
    static int NAK = 0x15;
    static byte  EOT = 0x04;
    static int CAN=0x18;
    static byte  STX = 0x02;
    static int ETX = 0x03;
    static int US = 0x1f;
    static int JINKA_TIMEOUT =-3;
    static int Bad_CommOpen = -101 ;             //打开串口错误
    static int Bad_CommSet = -102;               //设置串口错误
    static int Bad_CommTimeouts = -999 ;         //串口超时
    static int Bad_CommQueue =-998;              //串口没有响应
    static int Bad_CommClose = -105;             //关闭串口错误
    static int Bad_SendByte = -106;              //串口发送字节传 0 
    static int Bad_SendData_Len= -107;           //串口发送长度不对
    static int Bad_ReceiveData_ReadFile=-103;    //ReceiveData 读数据失败
    static int Bad_ReceiveData_Len = -104;       //ReceiveData 接收数据没有长度
    /**
     * Returned before any traffic for an address outside 0..15 or an out-of-range sector or block,
     * and after an exchange when the device answers 'N' with a zero error byte.
     */
    static int Bad_Parameter = -200;         //传入参数错误
    /**
     * Bad_CheckAck is returned when the first handshake byte is neither ACK nor NAK; Bad_CheckSTX
     * is returned when the reply header does not start with STX.
     */
    static int Bad_CheckAck = -120;
    static int Bad_CheckSTX=-121;
    static int Bad_HaveNoRight = -122;
    
    /**
     * Reported by K720_GetDllVersion as is; the device is not asked for it.
     */
    private static String VERSION = "K720_Dll_Andriod_V1.0.0";
    /**
     * The one open port. open replaces it after closing any earlier one and K720_CommClose clears
     * it, so there is never more than one connection at a time.
     */
    private static  SerialPort open_Serial;
    /**
     * Taken from open_Serial on open and cleared on close; SendData, ReceiveData and the handshake
     * methods treat a null stream as a closed port and return Bad_CommOpen.
     */
    private static InputStream mInputStream = null;
    private static OutputStream mOutputStream = null;
    /**
     * Set by CopyContext and handed to LogUtiltemp1.init inside open, so CopyContext has to run
     * before open for that setup to get the context.
     */
    private static Context contex = null; 
    private static String TAG = "Serial Data";
    private static String TAG1 = "Call Function";
    /**
     * Gates every LogUtiltemp1 call; the RecordInfo trace built by each command is written whether
     * it is on or off.
     */
    private static boolean Debug = true;

    /**
     * Only stores the context for the logger setup in the next open; calling it after open has no
     * effect on the current connection.
     */
    public static void CopyContext(Context contex1){
    	contex = contex1;
    }

    /**
     * Throws on failure instead of returning a code; K720_CommOpen and K720_CommOpenWithBaud catch
     * the exceptions and turn them into Bad_CommOpen.
     */
    public static void open(String StrPort, int Baudate) throws SecurityException,
    IOException,InvalidParameterException{
        // Closes a port still open from an earlier call, then opens the device file with flags 0.
        // The streams below stay null until this succeeds, which makes the send and receive calls
        // return Bad_CommOpen.
        if(open_Serial != null) K720_CommClose();
        // If this constructor throws, open_Serial is left null, because the close above has
        // already cleared it, and the stream fields stay null too.
        open_Serial = new SerialPort(new File(StrPort), Baudate, 0);
        // The streams are fetched only after the port object exists, so they always belong to the
        // port now stored in open_Serial.
        mOutputStream = open_Serial.getOutputStream();
        mInputStream = open_Serial.getInputStream();
        // With Debug on, the logger is initialised on every successful open using whatever context
        // CopyContext last stored.
        if(Debug)
        	LogUtiltemp1.init(contex,true,5);
    } 
    /**
     * Copies length bytes from data starting at offset into dest starting at destoffset, one by
     * one. It does no bounds check of its own, so a short array throws
     * ArrayIndexOutOfBoundsException from the copy itself.
     */
    private static void CopyArray(byte[] dest, int destoffset,byte[] data,int offset, int length )
    {
    	// A negative length is read as an unsigned byte count by adding 256, so -16 copies 240
    	// bytes; zero copies nothing.
    	if(length <0 ) length += 256;
    	
    	for(int i=0;i<length;i++)
    		dest[i + destoffset] = data[i + offset];
    }
    /**
     * Writes the first SendLength bytes of Send_Data and returns OK, Bad_CommOpen if no port is
     * open, or Bad_SendByte on an IOException.
     */
    private static int SendData(byte[] Send_Data, int SendLength){   
    	// 1. 检查串口是否已打开
    	// 2. 发送
    	if ((mInputStream == null) || (mOutputStream == null))
    	{
    		return Bad_CommOpen;
    		
    	}

    	// As in CopyArray, a negative length is taken as length + 256.
    	if(SendLength <0 ) SendLength += 256;
    	try {
    		mOutputStream.flush();
			// Bytes already waiting in the input are read and dropped before writing, so the next
			// ReceiveData starts at the device's answer to this frame rather than at leftovers
			// from an earlier exchange.
			int available = mInputStream.available();
			if(available > 0){   
				// The scratch buffer is 2048 bytes larger than the reported count, so the single
				// read can take more than what was waiting when available() was checked; its
				// contents are thrown away.
				byte[] b = new byte[2048 + available];
				mInputStream.read(b,0,2048 + available);	
			}
			
			// Each byte goes out in its own write call; an IOException stops the loop with the
			// earlier bytes already written and returns Bad_SendByte.
			for(int i=0; i < SendLength; i++)	
			{	
				mOutputStream.write(Send_Data[i]);
			}
			if(Debug)
				LogUtiltemp1.i(TAG,  "Send Data: " + ByteArrayToString(Send_Data,SendLength));
			
		} catch (IOException e) {
			e.printStackTrace();
			return Bad_SendByte;
		}
		
    	return OK;   	
    }
    /**
     * Fills RecvData from index 0 with exactly Recvlength bytes. It returns OK, Bad_CommOpen, or
     * Bad_ReceiveData_ReadFile on timeout, read error, interrupt or a non-positive length.
     */
    private static int ReceiveData(byte[] RecvData , int Recvlength){     
    	int nRead =0;
    	int count = 0;
		// 1. 检查串口是否已打开
		// 2. 接收
		if ((mInputStream == null) || (mOutputStream == null))
		{
			return Bad_CommOpen;
			
		}

		try {
			// Polls every 10 ms and fails on the 201st poll, about 2 seconds plus scheduling
			// delay; a 3-byte ACK that never arrives costs that whole wait.
			while (mInputStream.available() < Recvlength)
			{
				Thread.sleep(10);
				if(++count>200)
					return Bad_ReceiveData_ReadFile;	
			}
				
			count = 0;
			
			// All requested bytes are already available, so this loop normally needs one read; if
			// the data takes more than five reads, the call fails.
			while(nRead < Recvlength)
			{
				nRead += mInputStream.read(RecvData, nRead, Recvlength - nRead);
				if(++count>5)
					return Bad_ReceiveData_ReadFile;
			}

			// nRead stays below 1 only when Recvlength is 0 or negative, since the loop then never
			// runs; such a request is reported as a read failure.
			if( nRead < 1) 
				return Bad_ReceiveData_ReadFile;
			else
				if(Debug)
				LogUtiltemp1.i(TAG,  "Recv Data: " + ByteArrayToString(RecvData,Recvlength));
				
		} catch (IOException e) {
			e.printStackTrace();
			return Bad_ReceiveData_ReadFile;
		} catch (InterruptedException e) {
			e.printStackTrace();
			// The interrupt flag is restored so code further up the stack still sees the
			// interrupt.
			Thread.currentThread().interrupt();
			return Bad_ReceiveData_ReadFile;
		}
		
		return OK;    
    }
    /**
     * Identical to ReceiveData except for the wait limit; K720_AutoTestMac uses it for the ACK
     * probe.
     */
    private static int ReceiveDatatest(byte[] RecvData , int Recvlength){     
    	int nRead =0;
    	int count = 0;
		// 1. 检查串口是否已打开
		// 2. 接收
		if ((mInputStream == null) || (mOutputStream == null))
		{
			return Bad_CommOpen;
			
		}

		try {
			while (mInputStream.available() < Recvlength)
			{
				Thread.sleep(10);
				// Fails on the sixth poll, about 60 ms, instead of ReceiveData's 2 seconds, so
				// probing an address with no device returns quickly.
				if(++count>5)
					return Bad_ReceiveData_ReadFile;	
			}
				
			count = 0;
			
			while(nRead < Recvlength)
			{
				nRead += mInputStream.read(RecvData, nRead, Recvlength - nRead);
				if(++count>5)
					return Bad_ReceiveData_ReadFile;
			}

			if( nRead < 1) 
				return Bad_ReceiveData_ReadFile;
			else
				if(Debug)
				LogUtiltemp1.i(TAG,  "Recv Data: " + ByteArrayToString(RecvData,Recvlength));
				
		} catch (IOException e) {
			e.printStackTrace();
			return Bad_ReceiveData_ReadFile;
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			return Bad_ReceiveData_ReadFile;
		}
		
		return OK;    
    }
    /**
     * Returns the XOR of Data[0] through Data[length-1], the frame's check byte; for example 0x02
     * ^ 0x30 ^ 0x31 gives 0x03, and length 0 gives 0. Callers pass the check byte's own index, so
     * the XOR spans STX through ETX.
     */
    private static byte CalXOR(byte[] Data,int length)
    {
    	byte XORValue=0;
    	for(int i=0;i<length ; i++)
    	{
    		XORValue ^= Data[i];
    	}
    	return XORValue;
    }

    /**
     * Turns each of the first len bytes into one char by a plain cast, used to log command bytes
     * as text; bytes from 0x80 up are negative and become chars U+FF80 to U+FFFF.
     */
    public static String ByteToString(byte[] by,int len){
    	String str="";
    	char ch='\0';
    	for(int i=0; i<len; i++){
    		ch=(char)by[i];
    		str=str+ch;
    	}
    	return str;
    }
    /**
     * Gives two uppercase hex digits for one byte. Masking with 0xff first turns -1 into "FF"
     * instead of a sign-extended value, and a single digit gets a leading zero, so 0x05 gives
     * "05".
     */
    public static String ByteToString(byte by){
    	String str="" ;
    	String hex;
    	hex = Integer.toHexString(by&0xff);
    	if(hex.length() == 1)
    		hex = '0'+hex; 	
    	str=str+hex.toUpperCase();
    	return str;
    }
    /**
     * Joins the two-digit hex of the first length bytes with no separator, for example {0x02,
     * 0xAB} gives "02AB"; length 0 gives an empty string.
     */
    public static String ByteArrayToString(byte[] by,int length)
    {
    	String str = "";
    	String hex;
    	
    	for(int i = 0;i < length;i++)
    	{
    		hex = Integer.toHexString(by[i]&0xff);
    		if(hex.length() == 1)
    			hex = '0' + hex;
    		str += hex.toUpperCase();
    	}
    	
    	return str;
    }
   

    /**
     * Runs only the handshake that follows a sent command frame: it reads three bytes, requires
     * ACK first, then sends ENQ and the address digits and returns without reading any reply
     * frame. Returns OK, -11 for NAK, Bad_CheckAck for any other first byte, Bad_Parameter for an
     * address outside 0..15, or a port error.
     */
    private static int K720_AckEnq(byte MacAddr,String[] RecordInfo)
    {
    	int re = 0;
    	byte[] SendBuf = new  byte[3];
    	byte[] Address = new byte[2];
    	byte[] RecvBuf = new byte[10];
    	if( (mInputStream == null) || (mOutputStream == null) )
    		return Bad_CommOpen;
    	
    	// MacAddr is a signed byte, so values from 0x80 up are negative and fail this check the
    	// same way as 16..127.
    	if (MacAddr < 0x00 || MacAddr > 0x0f)
    			return Bad_Parameter;
    	// Addresses 0..9 become '0' and the digit, and 10..15 become '1' and the units digit, so
    	// 12 goes out as '1','2' (0x31 0x32).
    	if (MacAddr >= 0x00 && MacAddr <= 0x09)    		
    	{
    		Address[0] = '0';
    		Address[1] = (byte)('0' + MacAddr);
    	}
    	else
    	{
    		Address[0] = 0x31;
    		Address[1] = (byte)(0x30 + MacAddr - 0x0a);
    	}		
    	
    	// The device's first answer is always read as three bytes; only the first is judged, and
    	// the other two only reach the trace.
    	re = ReceiveData(RecvBuf,3);
    	if(re != OK) return re;
    	
    	// RecordInfo[0] is appended to, so these lines follow the TX line the calling command
    	// already put there.
    	RecordInfo[0] += "RX: " ;
    	RecordInfo[0] += ByteToString(RecvBuf[0]); 
    	RecordInfo[0] += ByteToString(RecvBuf[1]); 
    	RecordInfo[0] += ByteToString(RecvBuf[2]); 
    	RecordInfo[0] += "\r\n";
    	
    	// NAK gets the bare code -11, which has no named constant here.
    	if(RecvBuf[0]==NAK)     return -11;
    	if(RecvBuf[0]!=ACK)	 return Bad_CheckAck;
    	
    	// ENQ goes out with the two address digits, making a three-byte request for the reply.
    	SendBuf[0] = ENQ;    	
    	SendBuf[1] = Address[0];
    	SendBuf[2] = Address[1];
    	
    	re = SendData(SendBuf,3);
    	if(re != OK) return re ;
    	
    	RecordInfo[0] += "TX: " ;
    	RecordInfo[0] += ByteToString(SendBuf[0]) ;
    	RecordInfo[0] += ByteToString(SendBuf[1]) ;
    	RecordInfo[0] += ByteToString(SendBuf[2]) ;
    	RecordInfo[0] += "\r\n" ;

    	
    	return OK;
    }
    /**
     * Completes an exchange for a frame already sent and reads the reply into RecvData: the ACK
     * and ENQ handshake of K720_AckEnq, a 30 ms pause, the five-byte header, then the body sized
     * by the header. On OK, RecvData holds the whole frame from STX to the check byte and
     * Recvlength[0] holds its byte count.
     */
    private static int CommandEX_Addr(byte MacAddr,byte[] RecvData,int[] Recvlength,String[] RecordInfo)
    {
    	int re = 0;
    	int len = 0;
    	byte[] SendBuf = new byte[4];
    	byte[] Address = new byte[2];
    	// Each stage is read into this 500-byte scratch buffer and then copied to the caller's
    	// RecvData, which is usually only 40 bytes.
    	byte[] RecvBuf = new byte[500];
    	
    	if( (mInputStream == null) || (mOutputStream == null) )
    		return Bad_CommOpen;

    	
    	if (MacAddr < 0x00 || MacAddr > 0x0f)
    			return Bad_Parameter;
    	if ( MacAddr >= 0x00 && MacAddr <= 0x09 )    		
    	{
    		Address[0] = '0';
    		Address[1] = (byte)('0' + MacAddr);
    	}
    	else
    	{
    		Address[0] = 0x31;
    		Address[1] = (byte)(0x30 + MacAddr - 0x0a);
    	}
    		
    	// The handshake here repeats K720_AckEnq step by step, with the same -11, Bad_CheckAck and
    	// Bad_Parameter results.
    	re = ReceiveData(RecvBuf,3);
    	if(re != OK) return re;
    	
    	RecordInfo[0] += "RX: " ;
    	RecordInfo[0] += ByteToString(RecvBuf[0]) ;
    	RecordInfo[0] += ByteToString(RecvBuf[1]) ;
    	RecordInfo[0] += ByteToString(RecvBuf[2]) ;
    	RecordInfo[0] +="\r\n";
    	
    	if(RecvBuf[0]==NAK)     return -11;
    	if(RecvBuf[0]!=ACK)	 return Bad_CheckAck;
    	
    	SendBuf[0] = ENQ;    	
    	SendBuf[1] = Address[0];
    	SendBuf[2] = Address[1];
    	
    	re = SendData(SendBuf,3);
    	if(re != OK) return re;
    	
    	RecordInfo[0] += "TX: ";
    	RecordInfo[0] +=	ByteToString(SendBuf[0]);
    	RecordInfo[0] +=	ByteToString(SendBuf[1]);
    	RecordInfo[0] +=	ByteToString(SendBuf[2]);
    	RecordInfo[0] +=	"\r\n";
    	
    	try {
			// The pause comes between ENQ and the header read; if it is interrupted, the flag is
			// restored and the exchange goes on without it.
			Thread.sleep(30);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
    	
    	
    	// The header is STX, the two address digits and a big-endian payload length; on a read
    	// failure the bytes in the scratch buffer are still traced before returning.
    	re = ReceiveData(RecvBuf,5);
        if(re != OK)
        {
        	RecordInfo[0] +="RX: ";
        	for(int i=0;i<5; i++)
        		RecordInfo[0] +=ByteToString(RecvBuf[i]) ;
        	RecordInfo[0] +="\r\n";
        	return re;
        }

    	
    		
    	// The length bytes are trusted only after the header starts with STX and, below, carries
    	// the same address digits that were sent; a reply from another address returns ERR.
    	if(RecvBuf[0] != STX)
    	{
    	  RecordInfo[0] +="RX: ";
    	  for(int i=0;i<5; i++)
    		  RecordInfo[0] +=ByteToString(RecvBuf[i]) ;
    	  RecordInfo[0] +="\r\n";
    	  return Bad_CheckSTX;
    	}
    	
    	if(RecvBuf[1] == Address[0] && RecvBuf[2] == Address[1])
    	{
    		// The four branches turn the two signed header bytes into one unsigned 16-bit length
    		// and add 2 for the ETX and check byte that follow the payload. Example: header bytes
    		// 0x00 and 0x90 (-112 as a Java byte) give 0 * 256 + (-112 + 256) + 2 = 146 bytes
    		// still to read.
    		if(RecvBuf[3]<0 && RecvBuf[4]>=0) len=(RecvBuf[3]+0x100)*256+RecvBuf[4]+0x02;
    		else if(RecvBuf[3]>=0 && RecvBuf[4]<0)  len=RecvBuf[3]*256+(RecvBuf[4]+0x100)+0x02;
    		else if(RecvBuf[3]<0 && RecvBuf[4]<0) len = (RecvBuf[3]+0x100)*256+(RecvBuf[4]+0x100)+2;
    		else len = RecvBuf[3]*256+RecvBuf[4]+0x02;
    		
    		// Both buffers must hold the frame. With a 40-byte RecvData a length field up to 33
    		// passes (33 + 2 + 5 = 40), while 34 returns Bad_ReceiveData_Len before any body byte
    		// is read.
    		if(len > RecvBuf.length || len + 5 > RecvData.length)
    		{
    			RecordInfo[0] +="RX: ";
    			for(int i=0;i<5; i++)
    				RecordInfo[0] +=ByteToString(RecvBuf[i]) ;
    			RecordInfo[0] +="\r\n";
    			return Bad_ReceiveData_Len;
    		}
    		
    		// The header goes to RecvData first because the body read below reuses the scratch
    		// buffer from index 0.
    		CopyArray(RecvData,0,RecvBuf,0,5);
    		//recv the following data to buffer
    		re = ReceiveData(RecvBuf,len);
    		// A failed body read returns without tracing the partial bytes, unlike the header
    		// failures above.
    		if(re != OK) return re;

    		// The body lands right after the header, so RecvData[5] is the first payload byte.
    		CopyArray(RecvData,5,RecvBuf,0,len);
    		//record the whole received frame
    		RecordInfo[0] +="RX: ";
    		for(int i=0; i<len+5; i++)
    			RecordInfo[0] +=ByteToString(RecvData[i]) ;
    		
    		RecordInfo[0] +="\r\n";
    		
    		// The total counts header and body, so callers find their data at indices 8 through
    		// Recvlength[0] - 3, which is Recvlength[0] - 10 bytes; a 4-byte card ID comes in a
    		// 14-byte frame.
    		Recvlength[0] = len + 5;
    		return OK;
    	}
    	else
    	{	
    		// On an address mismatch the header is traced and ERR returned without reading the
    		// body, which stays in the input until the next SendData discards it.
    		RecordInfo[0] +="RX: ";
    		for(int i=0;i<5; i++)
    		RecordInfo[0] +=ByteToString(RecvBuf[i]) ;
    		
    		RecordInfo[0] +="\r\n";
    		return ERR;		
    	} 
    
    }
    
    //*****************************************General Port Handle Function*******************************************
    //StrPort = "/dev/ttyS1","/dev/ttyS3" ...
    public static int K720_CommOpen(String StrPort) 
    {
    	// Always opens at 9600 baud; whichever exception open throws is printed and becomes
    	// Bad_CommOpen, so the only results are OK and Bad_CommOpen.
    	int re= OK;
    	
    	// Exceptions from open are printed and return Bad_CommOpen, as the commands then do.
    	try {			
			open(StrPort,9600);
			if(Debug)
				LogUtiltemp1.i(TAG1,  "K720_CommOpen(" + StrPort + ")");
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			re = Bad_CommOpen;
		} catch (SecurityException e) {
			
			e.printStackTrace();
			re = Bad_CommOpen;
		} catch (IOException e) {
			
			e.printStackTrace();
			re = Bad_CommOpen;
		}
    	
    	return re;
    };
    //StrPort = "/dev/ttyS3" ...
    public static int K720_CommOpenWithBaud(String StrPort,int Baudate) 
    {
    	// Same as K720_CommOpen with a caller-chosen rate, which open passes to SerialPort
    	// unchanged; the kind of failure is also printed to standard output.
    	int re=OK;
    	
    	try {  
    		open(StrPort,Baudate);
    		if(Debug)
    			LogUtiltemp1.i(TAG1, "K720_CommOpenWithBaud("+StrPort+", "+Baudate+")");
			
		} catch (InvalidParameterException e) {
			System.out.println("Open InvalidParameterException");
			e.printStackTrace();
			re = Bad_CommOpen;
		} catch (SecurityException e) {
			System.out.println("Open SecurityException");
			e.printStackTrace();
			re = Bad_CommOpen;
		} catch (IOException e) {   
			System.out.println("Open IOException");
			e.printStackTrace();
			re = Bad_CommOpen;
		}	
		return re;
    };
    
    /**
     * Requires a prior successful open. The stream fields are cleared, so the commands return
     * Bad_CommOpen until the next open.
     */
    public static int K720_CommClose()
    {	
    	open_Serial.close();
    	if(Debug)
    		LogUtiltemp1.i(TAG1,  "K720_CommClose()");
    	// Clearing the fields after close is what lets open skip its own close the next time it
    	// runs.
    	open_Serial = null;
    	mInputStream = null;
    	mOutputStream = null;
    	return OK;               
    }
    
    /**
     * Writes the fixed VERSION string into strVersion[0] and always returns OK; no port is needed.
     */
    public static int K720_GetDllVersion(String[] strVersion)
    {
    	strVersion[0] = VERSION;
    	
    	return OK;
    }

    /**
     * Sends class ';' sub-command '0' and reports whether a card is there: OK for a 'P' reply,
     * Bad_Parameter for 'N' with a zero error byte, -1 when reply byte 6 does not echo ';',
     * otherwise the device's error byte.
     */
    public static int K720_S50DetectCard(byte MacAddr,String[] RecordInfo)
    {
    	byte[] SendBuf = new byte[10];
    	byte[] RecvBuf = new byte[40];
    	int    nSendLen = 0;
    	int[] msgDataLen = new int[2];
    	
    	SendBuf[0] = STX; 	
    	// The address is range-checked before anything is sent, so a bad MacAddr causes no serial
    	// traffic and leaves RecordInfo untouched.
    	if (MacAddr >= 0 && MacAddr <= 0x0f)	
    	{
    		if (MacAddr >= 0 && MacAddr <= 0x09)
    		{
    			SendBuf[1] = 0x30;
    			SendBuf[2] = (byte)(0x30 + MacAddr);
    		}
    		else
    		{
    			SendBuf[1] = 0x31;
    			SendBuf[2] = (byte)(0x30 + MacAddr - 0x0a);
    		}	
    	}
    	else
    	{
    		if(Debug)
    			LogUtiltemp1.i(TAG1,  "K720_S50DetectCard(" + MacAddr + ", RecordInfo) return Bad_Parameter");
    		return Bad_Parameter;
    	}
    	// Length 0x0002 counts the two command bytes; ETX at index 7 and the check byte at index
    	// 8, computed over indices 0..7, make a nine-byte frame.
    	SendBuf[3] = 0x00;
    	SendBuf[4] = 0x02;
    	SendBuf[5] = ';';
    	SendBuf[6] = '0';
    	SendBuf[7] = (byte)ETX;
    	SendBuf[8] = CalXOR(SendBuf, 8);
    	nSendLen = 9;
    	
    	int nRet = SendData(SendBuf, nSendLen);
    	if(nRet != OK)
    	{
    		if(Debug)
    			LogUtiltemp1.i(TAG1,  "K720_S50DetectCard(" + MacAddr + ", RecordInfo)->SendData return " + nRet);
    		return nRet;
    	}
    	
    	// RecordInfo[0] is replaced here with this call's TX line, and CommandEX_Addr appends the
    	// handshake and RX lines; on a send failure it keeps whatever the caller stored.
    	RecordInfo[0] = "TX: ";
    	for(int i = 0; i < nSendLen; i++)
    		RecordInfo[0] += ByteToString(SendBuf[i]);	
    	RecordInfo[0] += "\r\n";
    	
    	// The reply lands in a 40-byte buffer, so reply frames longer than 40 bytes fail with
    	// Bad_ReceiveData_Len.
    	nRet = CommandEX_Addr(MacAddr,RecvBuf,msgDataLen,RecordInfo);
    	if(nRet != 0)
    	{
    		if(Debug)
    			LogUtiltemp1.i(TAG1,  "K720_S50DetectCard(" + MacAddr +", RecordInfo)->CommandEX_Addr return " + nRet);
    		return nRet;
    	}
    	
    	// In the reply, index 5 is the 'P' or 'N' status, index 6 echoes the command class byte
    	// and index 8 carries the device's error byte.
    	if(RecvBuf[6] != SendBuf[5])
    	{
    		if(Debug)
    			LogUtiltemp1.i(TAG1,  "K720_S50DetectCard(" + MacAddr +", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
    		return -1;
    	}	
    	
    	// 'N' with a nonzero error byte skips both tests and ends at the final return of that
    	// byte.
    	if(RecvBuf[5] == 'N' && RecvBuf[8] == 0)
    	{
    		if(Debug)
    			LogUtiltemp1.i(TAG1,  "K720_S50DetectCard(" + MacAddr + ", RecordInfo) return Bad_Parameter");
    		return Bad_Parameter;
    	}
    	
    	if(RecvBuf[5] == 'P')
    	{
    		if(Debug)
    			LogUtiltemp1.i(TAG1,  "K720_S50DetectCard(" + MacAddr + ", RecordInfo) return OK");
    		return OK;
    	}
    	
    	if(Debug)
    		LogUtiltemp1.i(TAG1,  "K720_S50DetectCard(" + MacAddr + ", RecordInfo) return "+RecvBuf[8]);
    	// The error byte is a signed Java byte, so 0x45 returns 69 while values from 0x80 up come
    	// back negative.
    	return RecvBuf[8];
    }


/**
 * Static helpers that build K720 frames for S50 card commands, send them and read the reply. Each
 * returns OK, ERR, Bad_Parameter, a send or exchange error code, or the device's error byte.
 */
	// -------- S50 --------
	public static int K720_S50GetCardID(byte MacAddr, byte[] CardID, String[] RecordInfo)
	{
		// msgDataLen only needs index 0, where CommandEX_Addr stores the reply's total length.
		int nRet, nSendLen = 0;
		int []msgDataLen = new int[2];
		byte []SendBuf = new byte[10];
		byte []RecvBuf = new byte[40];

		SendBuf[0] = STX;

		// An out-of-range address returns before any frame is built or sent.
		if (!(MacAddr >= 0 && MacAddr <= 15))
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		if (MacAddr >= 0 && MacAddr <= 9)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30 + MacAddr);
		}
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30 + MacAddr - 10);
		}
		SendBuf[3] = 0x00;
		SendBuf[4] = 0x02;
		SendBuf[5] = ';';

		// Sub-command '1' under class ';' asks for the card ID; the frame is otherwise the same
		// nine bytes as the detect command.
		SendBuf[6] = '1';
		SendBuf[7] = (byte)ETX;
		SendBuf[8] = CalXOR(SendBuf, 8);

		nSendLen = 9;

		nRet = SendData(SendBuf, nSendLen); 
		if (nRet != OK)
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		RecordInfo[0] = "TX: ";
		for (int i=0; i < nSendLen; i++)
		{
			RecordInfo[0] += ByteToString(SendBuf[i]);
		}
		RecordInfo[0] += "\r\n";

		nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if (nRet != 0)
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr + ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}


		if (RecvBuf[6] != SendBuf[5])
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		if (RecvBuf[5] == 'N')
		{
			if (RecvBuf[8] == 0x00)
			{
				if (Debug == true)
					LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
				return Bad_Parameter;
			}
		}
		// Only a 'P' reply copies data; any other status returns the error byte below and leaves
		// CardID as it was.
		if (RecvBuf[5] == 'P')
		{
			// The copy size follows the reply: msgDataLen[0] - 10 bytes from index 8. A 14-byte
			// reply gives a 4-byte ID, and CardID must be at least that long.
			CopyArray(CardID, 0, RecvBuf, 8, (msgDataLen[0] -10));
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr + ", \"" + ByteArrayToString(CardID, 4) + "\", RecordInfo) return OK");
			return OK;
		}
		if (Debug == true)
			LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
		return RecvBuf[8];
	}

	/**
	 * Sends class ';' sub-command '2' with the sector, key type and six key bytes; only a status
	 * comes back, no data.
	 */
	public static int K720_S50LoadSecKey(byte MacAddr, byte SectorAddr, byte _KeyType, byte[] _Key, String[] RecordInfo)
	{
		int nRet, nSendLen = 0;
		int []msgDataLen = new int[2];
		byte []SendBuf = new byte[18];
		byte []RecvBuf = new byte[40];

		SendBuf[0] = STX;

		if (!(MacAddr >= 0 && MacAddr <= 15))
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50LoadSecKey(" + MacAddr + ", " + SectorAddr + ", " + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		if (MacAddr >= 0 && MacAddr <= 9)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30 + MacAddr);
		}
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30 + MacAddr - 10);
		}
		SendBuf[3] = 0x00;
		// Length 0x0a is the payload count: two command bytes, sector, key type and six key bytes.
		SendBuf[4] = 0x0a;
		SendBuf[5] = ';';
		SendBuf[6] = '2';

		// SectorAddr and _KeyType are sent exactly as given at indices 7 and 8.
		SendBuf[7] = SectorAddr;
		SendBuf[8] = _KeyType;
		// _Key must hold at least six bytes; they fill indices 9..14, ahead of ETX at 15 and the
		// check byte at 16.
		CopyArray(SendBuf, 9, _Key, 0, 6);
		SendBuf[15] = (byte)ETX;
		SendBuf[16] = CalXOR(SendBuf, 16);

		nSendLen = 17;

		nRet = SendData(SendBuf, nSendLen); 
		if (nRet != OK)
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50LoadSecKey(" + MacAddr + ", " + SectorAddr + ", " + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		RecordInfo[0] = "TX: ";
		for (int i=0; i < nSendLen; i++)
		{
			RecordInfo[0] += ByteToString(SendBuf[i]);
		}
		RecordInfo[0] += "\r\n";

		nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if (nRet != 0)
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50LoadSecKey(" + MacAddr + ", " + SectorAddr + ", " + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}


		if (RecvBuf[6] != SendBuf[5])
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50LoadSecKey(" + MacAddr + ", " + SectorAddr + ", " + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		if (RecvBuf[5] == 'N')
		{
			if (RecvBuf[8] == 0x00)
			{
				if (Debug == true)
					LogUtiltemp1.i(TAG1, "K720_S50LoadSecKey(" + MacAddr + ", " + SectorAddr + ", " + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return Bad_Parameter");
				return Bad_Parameter;
			}
		}
		if (RecvBuf[5] == 'P')
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50LoadSecKey(" + MacAddr + ", " + SectorAddr + ", " + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return OK");
			return OK;
		}
		if (Debug == true)
			LogUtiltemp1.i(TAG1, "K720_S50LoadSecKey(" + MacAddr + ", " + SectorAddr + ", " + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return " + RecvBuf[8]);
		return RecvBuf[8];
	}

	/**
	 * Reads one block with class ';' sub-command '3' and copies the returned data into BlockData.
	 */
	public static int K720_S50ReadBlock(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData, String[] RecordInfo)
	{
		int nRet, nSendLen = 0;
		int []msgDataLen = new int[2];
		byte []SendBuf = new byte[11];
		byte []RecvBuf = new byte[40];

		SendBuf[0] = STX;

		if (!(MacAddr >= 0 && MacAddr <= 15))
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50ReadBlock(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr+ ", BlockData, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		if (MacAddr >= 0 && MacAddr <= 9)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30 + MacAddr);
		}
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30 + MacAddr - 10);
		}
		SendBuf[3] = 0x00;
		// Length 3: two command bytes and the one-byte block number.
		SendBuf[4] = 0x03;
		SendBuf[5] = ';';
		SendBuf[6] = '3';

		// The block number is sector * 4 + block, e.g. sector 3 block 1 gives 13; a sum past 127
		// wraps when cast to byte but still goes out as its low eight bits.
		SendBuf[7] = (byte)(SectorAddr * 4 + BlockAddr);
		SendBuf[8] = (byte)ETX;
		SendBuf[9] = CalXOR(SendBuf, 9);

		nSendLen = 10;

		nRet = SendData(SendBuf, nSendLen); 
		if (nRet != OK)
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50ReadBlock(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr+ ", BlockData, RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		RecordInfo[0] = "TX: ";
		for (int i=0; i < nSendLen; i++)
		{
			RecordInfo[0] += ByteToString(SendBuf[i]);
		}
		RecordInfo[0] += "\r\n";

		nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if (nRet != 0)
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50ReadBlock(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr+ ", BlockData, RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}


		if (RecvBuf[6] != SendBuf[5])
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50ReadBlock(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr+ ", BlockData, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		if (RecvBuf[5] == 'N')
		{
			if (RecvBuf[8] == 0x00)
			{
				if (Debug == true)
					LogUtiltemp1.i(TAG1, "K720_S50ReadBlock(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr+ ", BlockData, RecordInfo) return Bad_Parameter");
				return Bad_Parameter;
			}
		}
		if (RecvBuf[5] == 'P')
		{
			// BlockData receives msgDataLen[0] - 10 bytes from index 8 and must be large enough
			// for them; the debug log prints 16.
			CopyArray(BlockData, 0, RecvBuf, 8, (msgDataLen[0] -10));
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50ReadBlock(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");
			return OK;
		}
		if (Debug == true)
			LogUtiltemp1.i(TAG1, "K720_S50ReadBlock(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr+ ", BlockData, RecordInfo) return " + RecvBuf[8]);
		return RecvBuf[8];
	}

	/**
	 * Writes 16 bytes from BlockData to one block with class ';' sub-command '4' and returns only
	 * the status.
	 */
	public static int K720_S50WriteBlock(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData, String[] RecordInfo)
	{
		int nRet, nSendLen = 0;
		int []msgDataLen = new int[2];
		byte []SendBuf = new byte[27];
		byte []RecvBuf = new byte[40];

		SendBuf[0] = STX;

		if (!(MacAddr >= 0 && MacAddr <= 15))
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50WriteBlock(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		if (MacAddr >= 0 && MacAddr <= 9)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30 + MacAddr);
		}
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30 + MacAddr - 10);
		}
		SendBuf[3] = 0x00;
		// Length 0x13 = 19: two command bytes, the block number and 16 data bytes.
		SendBuf[4] = 0x13;
		SendBuf[5] = ';';
		SendBuf[6] = '4';
		SendBuf[7] = (byte)(SectorAddr * 4 + BlockAddr);
		// BlockData must provide 16 bytes; they fill indices 8..23, ahead of ETX at 24 and the
		// check byte at 25, for a 26-byte frame.
		CopyArray(SendBuf, 8, BlockData, 0, 16);

		SendBuf[24] = (byte)ETX;
		SendBuf[25] = CalXOR(SendBuf, 25);

		nSendLen = 26;

		nRet = SendData(SendBuf, nSendLen); 
		if (nRet != OK )
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50WriteBlock(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		RecordInfo[0] = "TX: ";
		for (int i=0; i < nSendLen; i++)
		{
			RecordInfo[0] += ByteToString(SendBuf[i]);
		}
		RecordInfo[0] += "\r\n";

		// The written data is not read back; success means only that the device answered 'P'.
		nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if (nRet != 0)
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50WriteBlock(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}


		// Index 6 must equal ';', the class byte held in SendBuf[5].
		if (RecvBuf[6] != SendBuf[5])
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50WriteBlock(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		if (RecvBuf[5] == 'N')
		{
			if (RecvBuf[8] == 0x00)
			{
				if (Debug == true)
					LogUtiltemp1.i(TAG1, "K720_S50WriteBlock(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
				return Bad_Parameter;
			}
		}
		if (RecvBuf[5] == 'P')
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50WriteBlock(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");
			return OK;
		}
		if (Debug == true)
			LogUtiltemp1.i(TAG1, "K720_S50WriteBlock(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return " + RecvBuf[8]);
		return RecvBuf[8];
	}

	/*
	 * Function K720_S50InitValue
	 * 
	 * Description Write an initial value into a Mifare one value block
	 * 
	 * Parameter MacAddr : Character mode address (Hex)
	 * SectorAddr : Card sector address
	 * BlockAddr : Card block address
	 * BlockData : Initial value
	 * RecordInfo : Log Information
	 * 
	 * Return OK (0) on success, otherwise an error code
	 */
	public static int K720_S50InitValue(byte MacAddr,byte SectorAddr, byte BlockAddr, byte[] BlockData, String[] RecordInfo)
	{
		int i, nSendLen, nRet;
		byte 	[] SendBuf = new byte[27];
		byte 	[] RecvBuf = new byte [40]; 
		int 	[] msgDataLen = new int[2];
		
		SendBuf[0] = STX;

		if((MacAddr < 0) || (MacAddr > 0x0F)){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
				
			return Bad_Parameter;
		}
		else 
		{
			if((MacAddr >= 0) && (MacAddr <= 0x09))
			{
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte)(0x30+MacAddr);
			}
			else
			{
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte)(0x30+MacAddr-10);
			}
		}
		SendBuf[3] = 0x00;
		// Length 0x13 = 19: the command pair, the block number and the 16-byte value block built
		// below.
		SendBuf[4] = 0x13;
		SendBuf[5] = 0x3B;
		SendBuf[6] = 0x35;
		// The block number uses the same sector * 4 + block formula as the read and write
		// commands.
		SendBuf[7] = (byte)((SectorAddr*4) + BlockAddr);
		// Value block layout: value, inverted value, value, then address / inverted address pairs
		CopyArray(SendBuf, 8, BlockData, 0, 4);

		// The inverted copy flips every bit, so value bytes 01 00 00 00 become FE FF FF FF at
		// indices 12..15.
		for(i = 0; i < 4; i++)
		{
			SendBuf[12 + i] = (byte)(~BlockData[i]);
		}
		
		CopyArray(SendBuf, 16, BlockData, 0, 4);
		
		// Even positions get the block number and odd ones its complement; for sector 1 block 2
		// the block number 6 gives 06 F9 06 F9 at indices 20..23.
		for(i = 0; i < 4; i++)
		{
			if(i%2 == 0)
			{
				SendBuf[20 + i] = (byte)((SectorAddr*4) + BlockAddr);
			}
			else
			{
				SendBuf[20 + i] = (byte)(~((SectorAddr*4) + BlockAddr));
			}
		}
		
		SendBuf[24] = (byte)ETX;
		// The check byte covers indices 0..24, STX through ETX.
		SendBuf[25] = CalXOR(SendBuf, 25);		
		nSendLen = 26;
		
		nRet = SendData(SendBuf, nSendLen);
		if(nRet != OK)
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->SendData return " + nRet);		
			return nRet;
		}
		
		RecordInfo[0] = "TX: ";
		for(i=0;i<nSendLen;i++)
		RecordInfo[0] += ByteToString(SendBuf[i]);
		RecordInfo[0] += "\r\n";
			
		nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if(nRet != 0)
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->CommandEX_Addr return " + nRet);	
			return nRet;
		}
		
		if((RecvBuf[6])!=SendBuf[5])
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");	
			return ERR;
		}
		// Check RecvBuf[5] and RecvBuf[8]: 0x4E ('N') is a negative reply, 0x50 ('P') a positive one
		if( ((RecvBuf[5])==0x4E) && ((RecvBuf[8])==0x00) )
		{			
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");	
			
			return Bad_Parameter;
		}
		else if((RecvBuf[5])!=0x50)
		{						
			// Any status other than 'P', including 'N' with a nonzero error byte, returns that
			// error byte.
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return " + RecvBuf[8]);	
			return RecvBuf[8];
		}
		if (Debug) LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return OK");	
		
		return OK;
	}
	
	
	
	
	/*
	 * Function K720_S50Increment
	 * 
	 * Description Increment a Mifare one value block
	 * 
	 * Parameter MacAddr : Character mode address (Hex)
	 * SectorAddr : Card sector address
	 * BlockAddr : Card block address
	 * BlockData : Increment value
	 * RecordInfo : Log Information
	 * 
	 * Return OK (0) on success, otherwise an error code
	 */
	
	
	public static int K720_S50Increment(byte MacAddr,byte SectorAddr, byte BlockAddr, byte[] BlockData, String[] RecordInfo)
	{
		int i, nSendLen, nRet;
		byte 	[] SendBuf = new byte[27];
		byte 	[] RecvBuf = new byte [40]; 
		int 	[] msgDataLen = new int[2];
	
		SendBuf[0] = STX;

		if((MacAddr < 0) || (MacAddr > 0x0F)){						

			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");	

			return 	Bad_Parameter;
		}	
		else 
		{
			if((MacAddr >= 0) && (MacAddr <= 0x09))
			{
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte)(0x30+MacAddr);
			}
			else
			{
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte)(0x30+MacAddr-10);
			}
		}

		SendBuf[3] = 0x00;
		// Length 7: the command pair, the block number and a four-byte amount, giving a 14-byte
		// frame.
		SendBuf[4] = 0x07;
		SendBuf[5] = 0x3B;
		SendBuf[6] = 0x36;
		SendBuf[7] = (byte)((SectorAddr*4) + BlockAddr);
		// The first four bytes of BlockData are sent in the order given; no byte order is imposed
		// here.
		CopyArray(SendBuf, 8, BlockData, 0, 4);

		SendBuf[12] = (byte)ETX;
		SendBuf[13] = CalXOR(SendBuf, 13);
		nSendLen = 14;
				
		nRet = SendData(SendBuf, nSendLen);
		if(nRet != OK)
		{	
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->SendData return " + nRet);
		
			return nRet;
		}
		RecordInfo[0] = "TX: ";
		for(i=0;i<nSendLen;i++)
		RecordInfo[0] += ByteToString(SendBuf[i]);
		RecordInfo[0] += "\r\n";
			
		nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if(nRet != 0)
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->CommandEX_Addr return " + nRet);

			return nRet;
		}
		
		if((RecvBuf[6])!=SendBuf[5])
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}
	
		if( ((RecvBuf[5])==0x4E) && ((RecvBuf[8])==0x00) )
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");			
			return Bad_Parameter;
		}
		else if((RecvBuf[5])!=0x50)
		{
			// Here too a non-'P' reply returns the raw error byte, which is negative for values
			// from 0x80.
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return " + RecvBuf[8]);			
			return RecvBuf[8];
		}

		if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return OK");			
		return OK;
	}

	
	
	
	/*
	 * Function K720_S50Decrement
	 * 
	 * Description Decrement a Mifare one value block
	 * 
	 * Parameter MacAddr : Character mode address (Hex)
	 * SectorAddr : Card sector address
	 * BlockAddr : Card block address
	 * BlockData : Decrement value
	 * RecordInfo : Log Information
	 * 
	 * Return OK (0) on success, otherwise an error code
	 */
	
	
	public static int K720_S50Decrement(byte MacAddr,byte SectorAddr, byte BlockAddr, byte[] BlockData, String[] RecordInfo)
	{
		int i, nSendLen, nRet;
		byte 	[] SendBuf = new byte[27];
		byte 	[] RecvBuf = new byte [40]; 
		int 	[] msgDataLen = new int[2];
		
		SendBuf[0] = STX;

	
		if((MacAddr < 0) || (MacAddr > 0x0F)){	
			
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
			
		
			return 	Bad_Parameter;
		}	
		else 
		{
			if((MacAddr >= 0) && (MacAddr <= 0x09))
			{
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte)(0x30+MacAddr);
			}
			else
			{
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte)(0x30+MacAddr-10);
			}
		}
		SendBuf[3] = 0x00;
		SendBuf[4] = 0x07;
		SendBuf[5] = 0x3B;
		// Only this sub-command byte differs from K720_S50Increment; frame size, amount layout and
		// reply checks are the same.
		SendBuf[6] = 0x37;
		SendBuf[7] = (byte)((SectorAddr*4) + BlockAddr);
		CopyArray(SendBuf, 8, BlockData, 0, 4);
				
		SendBuf[12] = (byte)ETX;
		SendBuf[13] = CalXOR(SendBuf, 13);
		nSendLen = 14;
				
		nRet = SendData(SendBuf, nSendLen);
		if(nRet != OK)
		{
			
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->SendData return " + nRet);
			
			return nRet;
		}
		RecordInfo[0] = "TX: ";
		for(i=0;i<nSendLen;i++)
		RecordInfo[0] += ByteToString(SendBuf[i]);
		RecordInfo[0] += "\r\n";
			
		nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if(nRet != 0)
		{
			
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}
		
		if((RecvBuf[6])!=SendBuf[5])
	    {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");		
			return ERR;
		}
	
		if( ((RecvBuf[5])==0x4E) && ((RecvBuf[8])==0x00) )
		{
			
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");	
			
			
			return Bad_Parameter;
		}
		else if((RecvBuf[5])!=0x50)
		{
			
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return " + RecvBuf[8]);		
			
			return RecvBuf[8];
		}

		
		if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return OK");	
		
		return OK;
	}

	/**
	 * Sends class ';' sub-command byte 0x38 with no parameters and returns only the status;
	 * nothing is copied from the reply.
	 */
	public static int K720_S50Halt(byte MacAddr, String[] RecordInfo)
	{
		int i, nSendLen, nRet;	
		byte 	[] SendBuf = new byte[10];
		byte 	[] RecvBuf = new byte [40]; 
		int 	[] msgDataLen = new int[2];

		SendBuf[0] = STX;

		if((MacAddr < 0) || (MacAddr > 0x0F)){	
		
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Halt(" + MacAddr + ", RecordInfo) return Bad_Parameter");	
			
		
			return 	Bad_Parameter;
		}	
		else 
		{
			if((MacAddr >= 0) && (MacAddr <= 0x09))
			{
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte)(0x30+MacAddr);
			}
			else
			{
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte)(0x30+MacAddr-10);
			}
		}
		SendBuf[3] = 0x00;
		SendBuf[4] = 0x02;
		SendBuf[5] = 0x3B;
		// Length 2 covers only the command pair, so ETX sits at index 7 and the check byte at
		// index 8.
		SendBuf[6] = 0x38;
		SendBuf[7] = (byte)ETX;
		SendBuf[8] = CalXOR(SendBuf, 8);
		nSendLen = 9;
				
		nRet = SendData(SendBuf, nSendLen);
		if(nRet != OK)
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Halt(" + MacAddr + ", RecordInfo)->SendData return " + nRet);	
			
			return nRet;
		}
			
		RecordInfo[0] = "TX: ";
		for(i=0;i<nSendLen;i++)
		RecordInfo[0] += ByteToString(SendBuf[i]);
		RecordInfo[0] += "\r\n";
			
		nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if(nRet != 0)
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Halt(" + MacAddr + ", RecordInfo)->CommandEX_Addr return " + nRet);	
			return nRet;
		}
			
		if((RecvBuf[6])!=SendBuf[5])
	    {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Halt(" + MacAddr + ", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");	
			return ERR;
		}
	
		if( ((RecvBuf[5])==0x4E) && ((RecvBuf[8])==0x00) )
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Halt(" + MacAddr + ", RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}
		else if((RecvBuf[5])!=0x50)
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Halt(" + MacAddr + ", RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}
			
		if (Debug) LogUtiltemp1.i(TAG1, "K720_S50Halt(" + MacAddr + ", RecordInfo) return OK");
		return OK;
	}
	
	
	/**
	 * Same exchange as K720_S50DetectCard but under class byte 0x3C, so the echo check at index 6
	 * expects 0x3C.
	 */
	public static int K720_S70DetectCard(byte MacAddr, String[] RecordInfo)
	{
		int i, nSendLen, nRet;	
		byte 	[] SendBuf = new byte[10];
		byte 	[] RecvBuf = new byte [40]; 
		int 	[] msgDataLen = new int[2];

		SendBuf[0] = STX;

		if((MacAddr < 0) || (MacAddr > 0x0F)){	
			
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70DetectCard(" + MacAddr + ", RecordInfo) return Bad_Parameter");
					
			return 	Bad_Parameter;
		}	
		else 
		{
			if((MacAddr >= 0) && (MacAddr <= 0x09))
			{
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte)(0x30+MacAddr);
			}
			else
			{
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte)(0x30+MacAddr-10);
			}
		}

		SendBuf[3] = 0x00;
		SendBuf[4] = 0x02;
		SendBuf[5] = 0x3C;
		SendBuf[6] = 0x30;
		SendBuf[7] = (byte)ETX;
		SendBuf[8] = CalXOR(SendBuf, 8);
		nSendLen = 9;
				
		nRet = SendData(SendBuf, nSendLen);
		if(nRet != OK)
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70DetectCard(" + MacAddr + ", RecordInfo)->SendData return " + nRet);
			return nRet;
		}
		RecordInfo[0] = "TX: ";
		for(i=0;i<nSendLen;i++)
		RecordInfo[0] += ByteToString(SendBuf[i]);
		RecordInfo[0] += "\r\n";
			
		nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if(nRet != 0)
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70DetectCard(" + MacAddr + ", RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}
			
		// A reply to a different command class fails here with ERR before its status is looked at.
		if((RecvBuf[6])!=SendBuf[5])
	    {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70DetectCard(" + MacAddr + ", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}
	
		if( ((RecvBuf[5])==0x4E) && ((RecvBuf[8])==0x00) )
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70DetectCard(" + MacAddr + ", RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}
		else if((RecvBuf[5])!=0x50)
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70DetectCard(" + MacAddr + ", RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}
			
		if (Debug) LogUtiltemp1.i(TAG1, "K720_S70DetectCard(" + MacAddr + ", RecordInfo) return OK");
		
		return OK;
	}

/**
 * Static helpers that build K720 command frames for S70 cards, send them, and check the reply.
 * Every public call returns 0 on success and leaves the TX bytes in RecordInfo[0] once sending has
 * worked.
 */
	//K720_S70GetCardID
	//Input:
	//MacAddr: 0x00 ~ 0x0F, 00 ~ 15
	//
	//Ouput:
	//CardID: Card ID
	//RecordInfo: TX and RX Command
	//
	//Return:
	//0: Success
	//-1: Response command does not match
	//-200: Bad_Parameter
	//Else: Error code from sending, receiving or the device
	public static int K720_S70GetCardID(byte MacAddr, byte[] CardID, String[] RecordInfo)
	{
		
		byte[] SendBuf = new byte[10];				
		byte[] RecvBuf = new byte[40];	
		int    nRet, i;
		int[]  msgDataLen = new int[2];
		
		// Unlike the S50 variant, the address check wraps the whole body, and its Bad_Parameter
		// branch sits at the end.
		SendBuf[0] = STX;      		
		// Macine Address
		if((MacAddr >= 0x00)&&(MacAddr <= 0x0F))
		{
			// 00~09
			if((MacAddr >= 0x00)&&(MacAddr <= 0x09))
			{
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte)(0x30 + MacAddr);
			}
			// 0A~0F
			else
			{
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte)(0x30 + MacAddr - 0x0A);
			}
			
						
			// Length 2 covers only the command pair, so ETX is at index 7 and the check byte at
			// index 8.
			SendBuf[3] = 0x00;       		
			// Length
			SendBuf[4] = 0x02;            
			//Command ; '<'
			SendBuf[5] = 0x3C;
			// Command ; '1'      
			SendBuf[6] = 0x31;
			//ETX
			SendBuf[7] = (byte)ETX;
			// Bcc     
			SendBuf[8] = CalXOR(SendBuf, 8);	
			int nSendLen = 9;
			
			nRet = SendData(SendBuf, nSendLen);
			if(nRet!=OK)
			{
				if(Debug==true)						
					LogUtiltemp1.i(TAG1, "K720_S70GetCardID("+MacAddr+", CardID, RecordInfo)->SendData return "+nRet );	   					
				return nRet;
			}
			else
			{					
				RecordInfo[0] = "TX: ";
				for(i=0;i<nSendLen;i++)
				{					
					RecordInfo[0] = RecordInfo[0]+ByteToString(SendBuf[i]);
				}
				RecordInfo[0] = RecordInfo[0] + "\r\n";
			}

			nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);						
			if(nRet!=0)
			{				
				if(Debug==true)
					LogUtiltemp1.i(TAG1, "K720_S70GetCardID("+MacAddr+", CardID, RecordInfo)->CommandEX_Addr return "+nRet );	   
				return nRet;
			}				
			else 
			{	
				// The echo check runs before the status check, so a mismatched reply returns ERR
				// whatever its status.
				if(RecvBuf[6] != SendBuf[5])
				{
					if(Debug==true)	
						LogUtiltemp1.i(TAG1, "K720_S70GetCardID("+MacAddr+", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");	   
					return ERR;
				}			
				else if(RecvBuf[5] == 0x4E)
				{
					if(RecvBuf[8] == 0x00)
					{
						if(Debug==true)	
							LogUtiltemp1.i(TAG1, "K720_S70GetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter" );	   
						return Bad_Parameter;
					}				
				}
			}	
			// Reached by 'P' replies and by 'N' with a nonzero error byte, which returns that byte
			// here; only 'P' goes on to copy msgDataLen[0] - 10 ID bytes from index 8.
			if(RecvBuf[5] != 0x50)	
			{ 
				if(Debug==true)						
					LogUtiltemp1.i(TAG1, "K720_S70GetCardID("+MacAddr+", CardID, RecordInfo) return "+ RecvBuf[8] );	   
				return RecvBuf[8];
			}
			//Card ID
			CopyArray(CardID, 0, RecvBuf, 8, msgDataLen[0]-10);					
			if(Debug==true)						
				LogUtiltemp1.i(TAG1, "K720_S70GetCardID("+MacAddr+", \""+ ByteArrayToString(CardID, 4) + "\", RecordInfo) return OK");
			return OK;
			
		}				
		else
		{
			if(Debug==true)
				LogUtiltemp1.i(TAG1, "K720_S70GetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter" );	
			return Bad_Parameter;						
		}

	}
	
	//K720_S70LoadSecKey
	//Input:
	//MacAddr: 0x00 ~ 0x0F, 00 ~ 15
	//SectorAddr: Sector address
	//_KeyType: Key type
	//_Key: Key, the length is 6 bytes 
	//
	//Ouput:
	//RecordInfo: TX and RX Command
	//
	//Return:
	//0: Success
	//-1: Response command does not match
	//-200: Bad_Parameter
	//Else: Error code from sending, receiving or the device
	public static int K720_S70LoadSecKey(byte MacAddr, byte SectorAddr, byte _KeyType, byte[] _Key, String[] RecordInfo)
	{
		
		byte[] SendBuf = new byte[18];				
		byte[] RecvBuf = new byte[40];	
		int    nRet, i;
		int[]  msgDataLen = new int[2];
		
		SendBuf[0] = STX;      		
		// Macine Address
		if((MacAddr >= 0x00)&&(MacAddr <= 0x0F))
		{
			// 00~09
			if((MacAddr >= 0x00)&&(MacAddr <= 0x09))
			{
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte)(0x30 + MacAddr);
			}
			// 0A~0F
			else
			{
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte)(0x30 + MacAddr - 0x0A);
			}
			
						
			SendBuf[3] = 0x00;       		
			// Length
			SendBuf[4] = 0x0A;            
			//Command ; '<'
			SendBuf[5] = 0x3C;
			// Command ; '2'      
			SendBuf[6] = 0x32;
			// Sector and key type go out unchanged, not converted to a block number as the S70
			// read and write commands do; the six key bytes follow at indices 9..14.
			SendBuf[7] = SectorAddr;
			SendBuf[8] = _KeyType;	
			//key
			CopyArray(SendBuf, 9, _Key, 0, 6);
			//ETX
			SendBuf[15] = (byte)ETX;
			// Bcc     
			SendBuf[16] = CalXOR(SendBuf, 16);	
			// The frame is 17 bytes, and the check byte at index 16 covers indices 0..15.
			int nSendLen = 17;
			
			nRet = SendData(SendBuf, nSendLen);
			if(nRet!=OK)
			{
				if(Debug==true)						
					LogUtiltemp1.i(TAG1, "K720_S70LoadSecKey("+MacAddr+", "+SectorAddr+", "+_KeyType+", _Key, RecordInfo)->SendData return "+nRet );	   					
				return nRet;
			}
			else
			{					
				RecordInfo[0] = "TX: ";
				for(i=0;i<nSendLen;i++)
				{					
					RecordInfo[0] = RecordInfo[0]+ByteToString(SendBuf[i]);
				}
				RecordInfo[0] = RecordInfo[0] + "\r\n";
			}

			nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);						
			if(nRet!=0)
			{				
				if(Debug==true)
					LogUtiltemp1.i(TAG1, "K720_S70LoadSecKey("+MacAddr+", "+SectorAddr+", "+_KeyType+", _Key, RecordInfo)->CommandEX_Addr return "+nRet );	   
				return nRet;
			}				
			else 
			{	
				if(RecvBuf[6] != SendBuf[5])
				{
					if(Debug==true)	
						LogUtiltemp1.i(TAG1, "K720_S70LoadSecKey("+MacAddr+", "+SectorAddr+", "+_KeyType+", _Key, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");	   
					return ERR;
				}			
				else if(RecvBuf[5] == 0x4E)
				{
					if(RecvBuf[8] == 0x00)
					{
						if(Debug==true)	
							LogUtiltemp1.i(TAG1, "K720_S70LoadSecKey("+MacAddr+", "+SectorAddr+", "+_KeyType+", _Key, RecordInfo) return Bad_Parameter" );	   
						return Bad_Parameter;
					}				
				}
			}	
			if(RecvBuf[5] != 0x50)	
			{ 
				if(Debug==true)						
					LogUtiltemp1.i(TAG1, "K720_S70LoadSecKey("+MacAddr+", "+SectorAddr+", "+_KeyType+", _Key, RecordInfo) return "+ RecvBuf[8] );	   
				return RecvBuf[8];
			}
			if(Debug==true)						
				LogUtiltemp1.i(TAG1, "K720_S70LoadSecKey("+MacAddr+", "+SectorAddr+", "+_KeyType+", _Key, RecordInfo) return OK");
			return OK;
			
		}				
		else
		{
			if(Debug==true)
				LogUtiltemp1.i(TAG1, "K720_S70LoadSecKey("+MacAddr+", "+SectorAddr+", "+_KeyType+", _Key, RecordInfo) return Bad_Parameter" );	
			return Bad_Parameter;						
		}

	}
	
	//K720_S70ReadBlock
	//Input:
	//MacAddr: 0x00 ~ 0x0F, 00 ~ 15
	//SectorAddr: 0x00 ~ 0x27, 0 ~ 39
	//BlockAddr: 0x00 ~ 0x0F, 0 ~ 15 (0 ~ 3 for sectors 0 ~ 31)
	//
	//Ouput:
	//BlockData: Read Data
	//RecordInfo: TX and RX Command
	//
	//Return:
	//0: Success
	//-1: Response command does not match
	//-200: Bad_Parameter
	//Else: Error code from sending, receiving or the device
	public static int K720_S70ReadBlock(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData, String[] RecordInfo)
	{
		
		byte[] SendBuf = new byte[11];				
		byte[] RecvBuf = new byte[40];	
		int    nRet, i;
		int[]  msgDataLen = new int[2];
		
		SendBuf[0] = STX;      		
		// Macine Address
		if((MacAddr >= 0x00)&&(MacAddr <= 0x0F))
		{
			// 00~09
			if((MacAddr >= 0x00)&&(MacAddr <= 0x09))
			{
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte)(0x30 + MacAddr);
			}
			// 0A~0F
			else
			{
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte)(0x30 + MacAddr - 0x0A);
			}						
		}
		else
		{
			if(Debug==true)
				LogUtiltemp1.i(TAG1, "K720_S70ReadBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", BlockData, RecordInfo) return Bad_Parameter" );	
			return Bad_Parameter;			
		}
		
		//BlockAddr
		if((BlockAddr >= 0x00)&&(BlockAddr <= 0x0F))
		{
			//Do Nothing
		}
		else
		{
			if(Debug==true)
				LogUtiltemp1.i(TAG1, "K720_S70ReadBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", BlockData, RecordInfo) return Bad_Parameter" );	
			return Bad_Parameter;						
		}
		
		// Block and sector checks run before any traffic, and each failure returns Bad_Parameter.
		byte Addr;
		
		// Sectors 0..31 have four blocks and map to sector * 4 + block (0..127); sectors 32..39
		// have sixteen and map to 0x80 + (sector - 32) * 16 + block (128..255). Example: sector 33
		// block 5 gives 128 + 16 + 5 = 149, sent as 0x95.
		if((SectorAddr >= 0x00)&&(SectorAddr <= 0x27))
		{
			//00 ~ 31
			if((SectorAddr >= 0x00)&&(SectorAddr <= 0x1F))
			{
				if((BlockAddr >= 0x00)&&(BlockAddr <= 0x03))
				{			
					Addr = (byte)(SectorAddr*4 + BlockAddr);
				}
				else
				{
					if(Debug==true)
						LogUtiltemp1.i(TAG1, "K720_S70ReadBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", BlockData, RecordInfo) return Bad_Parameter" );	
					return Bad_Parameter;						
				}				
			}
			//32 ~ 39
			else
			{					
				// The cast keeps the low eight bits, so block numbers from 128 are negative in
				// Java but go out as 0x80..0xFF.
				Addr = (byte)(0x80 + (SectorAddr-0x20)*0x10 + BlockAddr);					
			}
		}
		else
		{
			if(Debug==true)
				LogUtiltemp1.i(TAG1, "K720_S70ReadBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", BlockData, RecordInfo) return Bad_Parameter" );	
			return Bad_Parameter;						
		}
		// Length
		SendBuf[3] = 0x00;            
		// Length 3: the command pair and the computed block number.
		SendBuf[4] = 0x03;            
		//Command ; '<'
		SendBuf[5] = 0x3C;
		// Command ; '3'      
		SendBuf[6] = 0x33;
		SendBuf[7] = Addr;
		//ETX
		SendBuf[8] = (byte)ETX;
		// Bcc     
		SendBuf[9] = CalXOR(SendBuf, 9);	
		int nSendLen = 10;
		
		nRet = SendData(SendBuf, nSendLen);
		if(nRet!=OK)
		{
			if(Debug==true)						
				LogUtiltemp1.i(TAG1, "K720_S70ReadBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", BlockData, RecordInfo)->SendData return "+nRet );	   					
			return nRet;
		}
		else
		{					
			RecordInfo[0] = "TX: ";
			for(i=0;i<nSendLen;i++)
			{					
				RecordInfo[0] = RecordInfo[0]+ByteToString(SendBuf[i]);
			}
			RecordInfo[0] = RecordInfo[0] + "\r\n";
		}

		nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);						
		if(nRet!=0)
		{				
			if(Debug==true)
				LogUtiltemp1.i(TAG1, "K720_S70ReadBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", BlockData, RecordInfo)->CommandEX_Addr return "+nRet );	   
			return nRet;
		}				
		else 
		{	
			if(RecvBuf[6] != SendBuf[5])
			{
				if(Debug==true)	
					LogUtiltemp1.i(TAG1, "K720_S70ReadBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", BlockData, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");	   
				return ERR;
			}			
			else if(RecvBuf[5] == 0x4E)
			{
				if(RecvBuf[8] == 0x00)
				{
					if(Debug==true)	
						LogUtiltemp1.i(TAG1, "K720_S70ReadBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", BlockData, RecordInfo) return Bad_Parameter" );	   
					return Bad_Parameter;
				}				
			}
		}	
		// A 'P' reply copies msgDataLen[0] - 10 bytes from index 8 into BlockData below; any other
		// status returns the error byte and leaves BlockData unchanged.
		if(RecvBuf[5] != 0x50)	
		{ 
			if(Debug==true)						
				LogUtiltemp1.i(TAG1, "K720_S70ReadBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", BlockData, RecordInfo) return "+ RecvBuf[8] );	   
			return RecvBuf[8];
		}
		//Data
		CopyArray(BlockData, 0, RecvBuf, 8, msgDataLen[0]-10);					
		if(Debug==true)						
			LogUtiltemp1.i(TAG1, "K720_S70ReadBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", \""+ ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");
		return OK;
		
		

	}
	
	//K720_S70WriteBlock
	//Input:
	//MacAddr: 0x00 ~ 0x0F, 00 ~ 15
	//SectorAddr: 0x00 ~ 0x27, 0 ~ 39
	//BlockAddr: 0x00 ~ 0x0F, 0 ~ 15 (0 ~ 3 for sectors 0 ~ 31)
	//BlockData: Write Data, 16 bytes
	//
	//Ouput:
	//RecordInfo: TX and RX Command
	//
	//Return:
	//0: Success
	//-1: Response command does not match
	//-200: Bad_Parameter
	//Else: Error code from sending, receiving or the device
	public static int K720_S70WriteBlock(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData, String[] RecordInfo)
	{
		
		byte[] SendBuf = new byte[27];				
		byte[] RecvBuf = new byte[40];	
		int    nRet, i;
		int[]  msgDataLen = new int[2];
		
		SendBuf[0] = STX;      		
		// Macine Address
		if((MacAddr >= 0x00)&&(MacAddr <= 0x0F))
		{
			// 00~09
			if((MacAddr >= 0x00)&&(MacAddr <= 0x09))
			{
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte)(0x30 + MacAddr);
			}
			// 0A~0F
			else
			{
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte)(0x30 + MacAddr - 0x0A);
			}						
		}
		else
		{
			if(Debug==true)
				LogUtiltemp1.i(TAG1, "K720_S70WriteBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", \""+ByteArrayToString(BlockData, 16)+"\", RecordInfo) return Bad_Parameter" );	
			return Bad_Parameter;			
		}
		
		//BlockAddr
		if((BlockAddr >= 0x00)&&(BlockAddr <= 0x0F))
		{	
			//Do Nothing			
		}
		else
		{
			if(Debug==true)
				LogUtiltemp1.i(TAG1, "K720_S70WriteBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", \""+ByteArrayToString(BlockData, 16)+"\", RecordInfo) return Bad_Parameter" );	
			return Bad_Parameter;						
		}
			
		
		byte Addr;
				
		// Same sector and block mapping as K720_S70ReadBlock, including the four-block limit for
		// sectors 0..31, so sector 5 block 4 is rejected.
		if((SectorAddr >= 0x00)&&(SectorAddr <= 0x27))
		{
			//00 ~ 31
			if((SectorAddr >= 0x00)&&(SectorAddr <= 0x1F))
			{
				if((BlockAddr >= 0x00)&&(BlockAddr <= 0x03))
				{			
					Addr = (byte)(SectorAddr*4 + BlockAddr);
				}
				else
				{
					if(Debug==true)
						LogUtiltemp1.i(TAG1, "K720_S70WriteBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", \""+ByteArrayToString(BlockData, 16)+"\", RecordInfo) return Bad_Parameter" );	
					return Bad_Parameter;										
				}
			}
			//32 ~ 39
			else
			{					
				Addr = (byte)(0x80 + (SectorAddr-0x20)*0x10 + BlockAddr);					
			}
		}
		else
		{
			if(Debug==true)
				LogUtiltemp1.i(TAG1, "K720_S70WriteBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", \""+ByteArrayToString(BlockData, 16)+"\", RecordInfo) return Bad_Parameter" );	
			return Bad_Parameter;						
		}
			
		// Length
		SendBuf[3] = 0x00;            
		// 19 payload bytes: the command pair, the block number and 16 data bytes.
		SendBuf[4] = 19;            
		//Command ; '<'
		SendBuf[5] = 0x3C;
		// Command ; '4'      
		SendBuf[6] = 0x34;
		SendBuf[7] = Addr;
		
		// BlockData must hold 16 bytes, copied to indices 8..23 before ETX at 24 and the check
		// byte at 25.
		CopyArray(SendBuf, 8, BlockData, 0, 16);
		//ETX
		SendBuf[24] = (byte)ETX;
		// Bcc     
		SendBuf[25] = CalXOR(SendBuf, 25);	
		int nSendLen = 26;
		
		nRet = SendData(SendBuf, nSendLen);
		if(nRet!=OK)
		{
			if(Debug==true)						
				LogUtiltemp1.i(TAG1, "K720_S70WriteBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", \""+ByteArrayToString(BlockData, 16)+"\", RecordInfo)->SendData return "+nRet );	   					
			return nRet;
		}
		else
		{					
			RecordInfo[0] = "TX: ";
			for(i=0;i<nSendLen;i++)
			{					
				RecordInfo[0] = RecordInfo[0]+ByteToString(SendBuf[i]);
			}
			RecordInfo[0] = RecordInfo[0] + "\r\n";
		}

		nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);						
		if(nRet!=0)
		{				
			if(Debug==true)
				LogUtiltemp1.i(TAG1, "K720_S70WriteBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", \""+ByteArrayToString(BlockData, 16)+"\", RecordInfo)->CommandEX_Addr return "+nRet );	   
			return nRet;
		}				
		else 
		{	
			if(RecvBuf[6] != SendBuf[5])
			{
				if(Debug==true)	
					LogUtiltemp1.i(TAG1, "K720_S70WriteBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", \""+ByteArrayToString(BlockData, 16)+"\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");	   
				return ERR;
			}			
			else if(RecvBuf[5] == 0x4E)
			{
				if(RecvBuf[8] == 0x00)
				{
					if(Debug==true)	
						LogUtiltemp1.i(TAG1, "K720_S70WriteBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", \""+ByteArrayToString(BlockData, 16)+"\", RecordInfo) return Bad_Parameter" );	   
					return Bad_Parameter;
				}				
			}
		}	
		if(RecvBuf[5] != 0x50)	
		{ 
			if(Debug==true)						
				LogUtiltemp1.i(TAG1, "K720_S70WriteBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", \""+ByteArrayToString(BlockData, 16)+"\", RecordInfo) return "+ RecvBuf[8] );	   
			return RecvBuf[8];
		}
		
		if(Debug==true)						
			LogUtiltemp1.i(TAG1, "K720_S70WriteBlock("+MacAddr+", "+SectorAddr+", "+BlockAddr+", \""+ ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");
		return OK;
		
		

	}

	/**********************************************************************************/
	/*							K720函数名称: 									     	  */
	/*							K720_S70InitValue           					      */
	/*							K720函數功能:									          */
	/*							设置扇区、区块初值			            			  */
	/*							K720函數參數:									          */
	/*							<MacAddr>		機器位置 0~15                     		  */
	/*							<SectorAddr>	扇區位置 0~39                  		      */
	/*							<BlockAddr>		塊位置 S70塊0x00~0x0F S50塊0x00~0x03   */
	/*							<BlockData>		初始值(4 byte)                         */
	/*							<RecordInfo>	紀錄運作狀態文字                         */
	/*							K720函數傳回值:									          */
	/*							傳回訊息(單位:byte)						                  */
	/**********************************************************************************/
	public static int K720_S70InitValue(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData,String[] RecordInfo)
	{
		// nrtn holds each stage's result; RecvLen plays the role msgDataLen has elsewhere, though
		// this method copies no data out.
		int nrtn;
		int nSendLen=0;  //封包送出長度
		byte Addr;
		byte[] SendBuf = new byte[27];
		byte[] RecvBuf = new byte[40];
  		int[] RecvLen = new int[2];  //接收到的訊息長度

		// The frame is built with a running index, so each step advances nSendLen and its final
		// value, 26, is the frame size passed to SendData.
		SendBuf[nSendLen++] = STX;
		//機器位置
		//000~015
		if (MacAddr >= 0 && MacAddr <= 15){
			//000~009
			if (MacAddr >= 0 && MacAddr <= 9){
				SendBuf[nSendLen++] = 48;
				SendBuf[nSendLen++] = (byte)(48 + MacAddr);
			}
			else { //010~015
				SendBuf[nSendLen++] = 49;
				SendBuf[nSendLen++] = (byte)(48 + MacAddr - 10);
			}
		}
		else{
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
			}
			return Bad_Parameter;
		}
		//扇區位置
		//S70
		//000~031   塊 0X00- 0X03 (4BLOCK)
		//032~039   塊 0X00- 0X0F (16BLOCK)
		//產生塊位置
		if (BlockAddr >= 0 && BlockAddr <= 15){
			// The block check comes first and the sector check second; both run before any traffic
			// and fail with Bad_Parameter.
			if (SectorAddr >= 0 && SectorAddr <= 39){
				//扇區0~31每區4塊(B0~B127)
				if (SectorAddr >= 0 && SectorAddr <= 31){
					// Sectors 0..31 allow only blocks 0..3 (sector * 4 + block); sectors 32..39
					// map to 128 + (sector - 32) * 16 + block, so sector 32 block 0 is 128.
					if (BlockAddr <= 3)
						Addr = (byte)((SectorAddr * 4) + BlockAddr);
					else{
						if (Debug) {
							LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
						}
						return Bad_Parameter;
					}
				}
				else //扇區32~39每區16塊(B128~B255)
					Addr = (byte)(((SectorAddr - 32) * 16) + 128 + BlockAddr);
				//指令碼
				SendBuf[nSendLen++] = 0; //長度為19
				// Length 19 with class 60 (0x3C) and sub-command 53, the same sub-command byte as
				// the S50 init command's 0x35.
				SendBuf[nSendLen++] = 19;
				SendBuf[nSendLen++] = 60;
				SendBuf[nSendLen++] = 53;
				//塊位置
				SendBuf[nSendLen++] = Addr;
				//初始值
				CopyArray(SendBuf, nSendLen, BlockData, 0, 4);
				// After the value copy nSendLen is 12, so the inverted copy below starts at index
				// 12.
				nSendLen += 4;
				//初始值反碼
				for (int i = 0; i < 4; i++){
					// The inverted copy flips every bit, so value 0A 00 00 00 gives F5 FF FF FF.
					SendBuf[nSendLen + i] = (byte)(~BlockData[i]);
				}
				nSendLen += 4;
				//初始值復碼
				CopyArray(SendBuf, nSendLen, BlockData, 0, 4);
				// The plain value appears a second time at indices 16..19.
				nSendLen += 4;
				//塊位置與其反碼交替
				for (int i = 0; i < 4; i++){
					// Block number and its complement alternate at indices 20..23; block 128
					// (0x80) gives 80 7F 80 7F.
					if (i % 2 == 0)
						SendBuf[nSendLen + i] = Addr;
					else
						SendBuf[nSendLen + i] = (byte)(~Addr);
				}
				// After this step ETX goes to index 24. The check byte's index is taken before the
				// increment, so it lands at 25 and CalXOR(SendBuf, 25) covers indices 0..24.
				nSendLen += 4;
				//ETX
				SendBuf[nSendLen++] = (byte)ETX;
				//XOR
				SendBuf[nSendLen++] = CalXOR(SendBuf, nSendLen - 1);
				//發送封包
				nrtn = SendData(SendBuf, nSendLen);
				if (nrtn != OK) {
					if (Debug) {
						LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->SendData return " + nrtn);
					}
					return nrtn;
				}
			}
			else{  //扇區位置不在0~39之間
				//記錄運作狀態字串
				if (Debug) {
					LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
				}
				return Bad_Parameter;
			}
		}
		else{  //塊位置不在0~15之間
			//記錄運作狀態字串
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
			}
			return Bad_Parameter;
		}
		//記錄運作狀態字串
		RecordInfo[0] = "TX: ";
		// The TX trace is written only after a successful send, since every failure path above has
		// already returned.
		for(int i=0; i< nSendLen; i++){
			RecordInfo[0] += ByteToString(SendBuf[i]);
		}
		RecordInfo[0] += "\r\n";
		//接收封包
		nrtn = CommandEX_Addr(MacAddr, RecvBuf, RecvLen, RecordInfo);
		// Only CommandEX_Addr is needed for the reply because the frame already went out inside
		// the nested branch above.
		if (nrtn != 0) {
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->CommandEX_Addr return " + nrtn);
			}
			return nrtn;
		}
		//判斷接收封包是否正確
		if (RecvBuf[6] != SendBuf[5]){
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			}
			return ERR;
		}
		//判斷執行成功與否，回報訊息
		if (RecvBuf[5] == 78 && RecvBuf[8] == 0){
			//記錄運作狀態字串
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
			}
			return Bad_Parameter;
		}
		// Status 80 is the 'P' that the other commands compare against; 78, checked just above, is
		// 'N'.
		if (RecvBuf[5] != 80){
			//記錄運作狀態字串
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return " + RecvBuf[8]);
			}
			return RecvBuf[8];
		}
		//記錄運作狀態字串
		if (Debug) {
			LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return OK");
		}
		return OK;
	}
	/**********************************************************************************/
	/*							K720函数名称: 									     	  */
	/*							K720_S70Increment           					      */
	/*							K720函數功能:								          */
	/*							遞增卡片扇區、區塊值由BlockData計入                     */
	/*							K720函數參數:									          */
	/*							<MacAddr>		機器位置 0~15                     		  */
	/*							<SectorAddr>	扇區位置 0~39                  		      */
	/*							<BlockAddr>		塊位置 S70塊0x00~0x0F S50塊0x00~0x03   */
	/*							<BlockData>		遞增值(4 byte)                         */
	/*							<RecordInfo>	紀錄運作狀態文字                        */
	/*							K720函數傳回值:									          */
	/*							傳回訊息(單位:byte)						                  */
	/**********************************************************************************/
	public static int K720_S70Increment(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData, String[] RecordInfo)
	{
		int nrtn;
		int nSendLen=0;  //封包送出長度
		byte Addr;
		byte[] SendBuf = new byte[27];
		byte[] RecvBuf = new byte[40];
  		int[] RecvLen = new int[2];  //接收到的訊息長度

		SendBuf[nSendLen++] = STX;
		//機器位置
		//000~015
		if (MacAddr >= 0 && MacAddr <= 15){
			//000~009
			if (MacAddr >= 0 && MacAddr <= 9){
				SendBuf[nSendLen++] = 48;
				SendBuf[nSendLen++] = (byte)(48 + MacAddr);
			}
			else { //010~015
				SendBuf[nSendLen++] = 49;
				SendBuf[nSendLen++] = (byte)(48 + MacAddr - 10);
			}
		}
		else{
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
			}
			return Bad_Parameter;
		}
		//扇區位置
		//S70
		//000~031   塊 0X00- 0X03 (4BLOCK)
		//032~039   塊 0X00- 0X0F (16BLOCK)
		//產生塊位置
		if (BlockAddr >= 0 && BlockAddr <= 15){
			// Same block and sector mapping as K720_S70InitValue: sector 39 block 15 gives 128 +
			// 112 + 15 = 255.
			if (SectorAddr >= 0 && SectorAddr <= 39){
				//扇區0~31每區4塊(B0~B127)
				if (SectorAddr >= 0 && SectorAddr <= 31){
					if (BlockAddr <= 3)
						Addr = (byte)((SectorAddr * 4) + BlockAddr);
					else{
						if (Debug) {
							LogUtiltemp1.i(TAG1, "K720_S70Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
						}
						return Bad_Parameter;
					}
				}
				else //扇區32~39每區16塊(B128~B255)
					Addr = (byte)(((SectorAddr - 32) * 16) + 128 + BlockAddr);
				//指令碼
				SendBuf[nSendLen++] = 0; //長度為5+2
				// Length 7: the command pair, the block number and four amount bytes.
				SendBuf[nSendLen++] = 7;
				SendBuf[nSendLen++] = 60;
				SendBuf[nSendLen++] = 54;
				//塊位置
				SendBuf[nSendLen++] = Addr;
				//遞增值
				CopyArray(SendBuf, nSendLen, BlockData, 0, 4);
				// nSendLen is 12 here, so ETX goes to index 12 and the check byte to 13, covering
				// indices 0..12 for a 14-byte frame.
				nSendLen += 4;
				//ETX
				SendBuf[nSendLen++] = (byte)ETX;
				//XOR
				SendBuf[nSendLen++] = CalXOR(SendBuf, nSendLen - 1);
				//發送封包
				nrtn = SendData(SendBuf, nSendLen);
				if (nrtn != OK) {
					if (Debug) {
						LogUtiltemp1.i(TAG1, "K720_S70Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->SendData return " + nrtn);
					}
					return nrtn;
				}
			}
			else{  //扇區位置不在0~39之間
				//記錄運作狀態字串
				if (Debug) {
					LogUtiltemp1.i(TAG1, "K720_S70Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
				}
				return Bad_Parameter;
			}
		}
		else{  //塊位置不在0~15之間
			//記錄運作狀態字串
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
			}
			return Bad_Parameter;
		}
		//記錄運作狀態字串
		RecordInfo[0] = "TX: ";
		for(int i=0; i< nSendLen; i++){
			RecordInfo[0] += ByteToString(SendBuf[i]);
		}
		RecordInfo[0] += "\r\n";
		//接收封包
		nrtn = CommandEX_Addr(MacAddr, RecvBuf, RecvLen, RecordInfo);
		if (nrtn != 0) {
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->CommandEX_Addr return " + nrtn);
			}
			return nrtn;
		}
		//判斷接收封包是否正確
		if (RecvBuf[6] != SendBuf[5]){
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			}
			return ERR;
		}
		//判斷執行成功與否，回報訊息
		if (RecvBuf[5] == 78 && RecvBuf[8] == 0){
			//記錄運作狀態字串
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
			}
			return Bad_Parameter;
		}
		// A non-'P' status returns the device's error byte; 'N' with zero was already handled
		// above as Bad_Parameter.
		if (RecvBuf[5] != 80)
		{
			//記錄運作狀態字串
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return " + RecvBuf[8]);
			}
			return RecvBuf[8];
		}
		//記錄運作狀態字串
		if (Debug) {
			LogUtiltemp1.i(TAG1, "K720_S70Increment(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return OK");
		}
		return OK;
	}
	/**********************************************************************************/
	/*							K720函数名称: 									     	  */
	/*							K720_S70Decrement           					      */
	/*							K720函數功能:								          */
	/*							遞减卡片扇區、區塊值由BlockData計入                    */
	/*							K720函數參數:									          */
	/*							<MacAddr>		機器位置 0~15                     		  */
	/*							<SectorAddr>	扇區位置 0~39                  		      */
	/*							<BlockAddr>		塊位置 S70塊0x00~0x0F S50塊0x00~0x03   */
	/*							<BlockData>		遞减值(4 byte)                         */
	/*							<RecordInfo>	紀錄運作狀態文字                          */
	/*							K720函數傳回值:									          */
	/*							傳回訊息(單位:byte)						                  */
	/**********************************************************************************/
	public static int K720_S70Decrement(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData, String[] RecordInfo)
	{
		int nrtn;
		int nSendLen=0;  //封包送出長度
		byte Addr;
		byte[] SendBuf = new byte[27];
		byte[] RecvBuf = new byte[40];
		int[] RecvLen = new int[2];  //接收到的訊息長度

		SendBuf[nSendLen++] = STX;
		//機器位置
		//000~015
		if (MacAddr >= 0 && MacAddr <= 15){
			//000~009
			if (MacAddr >= 0 && MacAddr <= 9){
				SendBuf[nSendLen++] = 48;
				SendBuf[nSendLen++] = (byte)(48 + MacAddr);
			}
			else { //010~015
				SendBuf[nSendLen++] = 49;
				SendBuf[nSendLen++] = (byte)(48 + MacAddr - 10);
			}
		}
		else{
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
			}
			return Bad_Parameter;
		}
		//扇區位置
		//S70
		//000~031   塊 0X00- 0X03 (4BLOCK)
		//032~039   塊 0X00- 0X0F (16BLOCK)
		//產生塊位置
		if (BlockAddr >= 0 && BlockAddr <= 15){
			if (SectorAddr >= 0 && SectorAddr <= 39){
				//扇區0~31每區4塊(B0~B127)
				if (SectorAddr >= 0 && SectorAddr <= 31){
					if (BlockAddr <= 3)
						Addr = (byte)((SectorAddr * 4) + BlockAddr);
					else{
						if (Debug) {
							LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
						}
						return Bad_Parameter;
					}
				}
				else //扇區32~39每區16塊(B128~B255)
					Addr = (byte)(((SectorAddr - 32) * 16) + 128 + BlockAddr);
				//指令碼
				SendBuf[nSendLen++] = 0; //長度為5+2
				// Length 7, as for the S70 increment.
				SendBuf[nSendLen++] = 7;
				SendBuf[nSendLen++] = 60;
				// Sub-command 55 is the only byte that differs from K720_S70Increment.
				SendBuf[nSendLen++] = 55;
				//塊位置
				SendBuf[nSendLen++] = Addr;
				//遞减值
				CopyArray(SendBuf, nSendLen, BlockData, 0, 4);
				// As in the increment, ETX lands at index 12 and the check byte at 13.
				nSendLen += 4;
				//ETX
				SendBuf[nSendLen++] = (byte)ETX;
				//XOR
				SendBuf[nSendLen++] = CalXOR(SendBuf, nSendLen - 1);
				//發送封包
				nrtn = SendData(SendBuf, nSendLen);
				if (nrtn != OK) {
					if (Debug) {
						LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->SendData return " + nrtn);
					}
					return nrtn;
				}
			}
			else{  //扇區位置不在0~39之間
				//記錄運作狀態字串
				if (Debug) {
					LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
				}
				return Bad_Parameter;
			}
		}
		else{  //塊位置不在0~15之間
			//記錄運作狀態字串
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
			}
			return Bad_Parameter;
		}
		//記錄運作狀態字串
		RecordInfo[0] = "TX: ";
		for(int i=0; i< nSendLen; i++){
			RecordInfo[0] += ByteToString(SendBuf[i]);
		}
		RecordInfo[0] += "\r\n";
		//接收封包
		nrtn = CommandEX_Addr(MacAddr, RecvBuf, RecvLen, RecordInfo);
		if (nrtn != 0) {
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->CommandEX_Addr return " + nrtn);
			}
			return nrtn;
		}
		//判斷接收封包是否正確
		if (RecvBuf[6] != SendBuf[5]){
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			}
			return ERR;
		}
		//判斷執行成功與否，回報訊息
		if (RecvBuf[5] == 78 && RecvBuf[8] == 0){
			//記錄運作狀態字串
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
			}
			return Bad_Parameter;
		}
		if (RecvBuf[5] != 80) {
			//記錄運作狀態字串
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return " + RecvBuf[8]);
			}
			return RecvBuf[8];
		}
		//記錄運作狀態字串
		if (Debug) {
			LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return OK");
		}
		return OK;
	}

	/**
	 * Sends '<' '8' with no parameters; the status handling matches the other halt commands, and
	 * nothing is copied.
	 */
	public static int K720_S70Halt(byte MacAddr,String[] RecordInfo){
		int  Retval = OK;

		byte[] SendBuf = new byte[10];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2]; 
		
		SendBuf[0] = STX;
		
		if((MacAddr<0)||(MacAddr>15)){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo) return Bad_Parameter");	
			return (Bad_Parameter);
		}
		else{
			// The range 0..15 is already ensured by the branch above, so this only picks the tens
			// digit.
			if(MacAddr<=9&&MacAddr>=0){
				SendBuf[1] = '0';					
				SendBuf[2] = (byte)('0'+MacAddr);	
			}
			else{
				SendBuf[1] = '1';					
				SendBuf[2] = (byte)('0'+(MacAddr-10));	
			}
		}
		SendBuf[3] = 0;										
		SendBuf[4] = 0x02;									
		SendBuf[5] = '<';									
		SendBuf[6] = '8';									
		SendBuf[7] = (byte)ETX;									
		SendBuf[8] = CalXOR(SendBuf, 8);					
		
		int nSendLen = 9;
		//***********
		//傳送資料
		//***********
		Retval = SendData(SendBuf,nSendLen);	//送出Command Frame
		if(Retval!=OK){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo)->SendData return "+Retval);
			return Retval;
		}								
		//-------Show TX Message------//
		RecordInfo[0] = "TX: ";				
		for(int i=0;i<nSendLen;i++)
			RecordInfo[0] += ByteToString(SendBuf[i]);
		RecordInfo[0] += "\r\n";
		
		//***********
		//接收資料
		//***********
		Retval = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if(Retval!=0){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo)->CommandEX_Addr return "+Retval);
			return Retval;	
		}
		
		if(RecvBuf[6]!=SendBuf[5]){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + ERR);
			return ERR;
		}
		
		// Bad_Parameter is returned only for 'N' with a zero error byte; other non-'P' replies
		// fall to the next test and return the error byte.
		if ((RecvBuf[5] == 'N') && (RecvBuf[8] == 0)) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo) return Bad_Parameter");
			return (Bad_Parameter);
		}

		if (RecvBuf[5] != 'P') {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}

		if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo) return OK");	
		return (OK);
	}
	
	/**
	 * Class '=' sub-command '0'; only a status comes back, with no card data copied.
	 */
	public static int K720_ULDetectCard(byte MacAddr,String[] RecordInfo){		
		int  Retval = OK;

		byte[] SendBuf = new byte[10];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2]; 
		
		SendBuf[0] = STX;
		if((MacAddr<0)||(MacAddr>15)){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo) return Bad_Parameter");	
			return (Bad_Parameter);
		}
		else{
			if(MacAddr<=9&&MacAddr>=0){
				SendBuf[1] = '0';					
				SendBuf[2] = (byte)('0'+MacAddr);	
			}
			else{
				SendBuf[1] = '1';					
				SendBuf[2] = (byte)('0'+(MacAddr-10));	
			}
		}
		SendBuf[3] = 0;										
		SendBuf[4] = 0x02;									
		SendBuf[5] = '=';									
		SendBuf[6] = '0';									
		SendBuf[7] = (byte)ETX;									
		SendBuf[8] = CalXOR(SendBuf, 8);					
		
		int nSendLen = 9;
		//***********
		//傳送資料
		//***********
		Retval = SendData(SendBuf,nSendLen);	//送出Command Frame
		if(Retval!=OK){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo)->SendData return "+Retval);
			return Retval;
		}								
		//-------Show TX Message------//
		RecordInfo[0] = "TX: ";				
		for(int i=0;i<nSendLen;i++)
			RecordInfo[0] += ByteToString(SendBuf[i]);
		RecordInfo[0] += "\r\n";
		
		//***********
		//接收資料
		//***********
		Retval = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if(Retval!=0){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo)->CommandEX_Addr return "+Retval);
			return Retval;	
		}
		
		if(RecvBuf[6]!=SendBuf[5]){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + ERR);
			return ERR;
		}
		
		if ((RecvBuf[5] == 'N') && (RecvBuf[8] == 0)) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo) return Bad_Parameter");
			return (Bad_Parameter);
		}

		if (RecvBuf[5] != 'P') {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}

		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo) return OK");	
		return (OK);
	}
	
	/**
	 * Class '=' sub-command '1'; on 'P' the ID is copied from index 8.
	 */
	public static int K720_ULGetCardID(byte MacAddr, byte[] CardID, String[] RecordInfo){
		int  Retval = OK;		

		byte[] SendBuf = new byte[10];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2]; 
		
		SendBuf[0] = STX;
		if((MacAddr<0)||(MacAddr>15)){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");	
			return (Bad_Parameter);
		}
		else{
			if(MacAddr<=9&&MacAddr>=0){
				SendBuf[1] = '0';					
				SendBuf[2] = (byte)('0'+MacAddr);	
			}
			else{
				SendBuf[1] = '1';					
				SendBuf[2] = (byte)('0'+(MacAddr-10));	
			}
		}
		SendBuf[3] = 0;										
		SendBuf[4] = 0x02;									
		SendBuf[5] = '=';									
		SendBuf[6] = '1';									
		SendBuf[7] = (byte)ETX;									
		SendBuf[8] = CalXOR(SendBuf, 8);					
		
		int nSendLen = 9;
		//***********
		//傳送資料
		//***********
		Retval = SendData(SendBuf,nSendLen);	//送出Command Frame
		if(Retval!=OK){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return "+Retval);
			return Retval;
		}								
		//-------Show TX Message------//
		RecordInfo[0] = "TX: ";				
		for(int i=0;i<nSendLen;i++)
			RecordInfo[0] += ByteToString(SendBuf[i]);
		RecordInfo[0] += "\r\n";
		
		//***********
		//接收資料
		//***********
		Retval = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if(Retval!=0){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->CommandEX_Addr return "+Retval);
			return Retval;	
		}
		
		if(RecvBuf[6]!=SendBuf[5]){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return " + ERR);
			return ERR;
		}
		
		if ((RecvBuf[5] == 'N') && (RecvBuf[8] == 0)) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
			return (Bad_Parameter);
		}

		if (RecvBuf[5] != 'P') {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}
			
		// CardID receives msgDataLen[0] - 10 bytes; the debug line prints only four.
		CopyArray(CardID, 0, RecvBuf, 8, msgDataLen[0]-10);
		
		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", \"" + ByteArrayToString(CardID, 4) + "\", RecordInfo) return OK");	
		return (OK);
	}
	
	/**
	 * Reads one block under class '=' sub-command '2'. SectorAddr is sent as the block index
	 * itself, with no sector-to-block mapping.
	 */
	public static int K720_ULReadBlock(byte MacAddr,byte SectorAddr, byte[] BlockData, String[] RecordInfo){
		int  Retval = OK;
		
		byte[] SendBuf = new byte[11];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2]; 
		
		SendBuf[0] = STX;
		if((MacAddr<0)||(MacAddr>15)){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo) return Bad_Parameter");	
			return (Bad_Parameter);
		}
		else{
			if(MacAddr<=9&&MacAddr>=0){
				SendBuf[1] = '0';					
				SendBuf[2] = (byte)('0'+MacAddr);	
			}
			else{
				SendBuf[1] = '1';					
				SendBuf[2] = (byte)('0'+(MacAddr-10));	
			}
		}
		// SectorAddr must be 0..15; outside that range the call returns Bad_Parameter with no log
		// line and no traffic.
		if((SectorAddr<0)||(SectorAddr>15))
			return (Bad_Parameter);
		else
			SendBuf[3] = 0;									
		SendBuf[4] = 0x03;
		SendBuf[5] = '=';
		SendBuf[6] = '2';
		// The block index goes out unchanged at index 7.
		SendBuf[7] = SectorAddr;
		SendBuf[8] = (byte)ETX;
		SendBuf[9] = CalXOR(SendBuf, 9);
				
		int nSendLen = 10;									
		
		//***********
		//傳送資料
		//***********
		Retval = SendData(SendBuf,nSendLen);	//送出Command Frame
		if(Retval!=OK){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo)->SendData return "+Retval);
			return Retval;
		}								
		//-------Show TX Message------//
		RecordInfo[0] = "TX: ";				
		for(int i=0;i<nSendLen;i++)
			RecordInfo[0] += ByteToString(SendBuf[i]);
		RecordInfo[0] += "\r\n";
		
		//***********
		//接收資料
		//***********
		Retval = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if(Retval!=0){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo)->CommandEX_Addr return "+Retval);
			return Retval;	
		}
		
		if(RecvBuf[6]!=SendBuf[5]){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo)->RecvBuf[6] != SendBuf[5] return " + ERR);
			return ERR;
		}
		
		if ((RecvBuf[5] == 'N') && (RecvBuf[8] == 0)) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo) return Bad_Parameter");
			return (Bad_Parameter);
		}

		if (RecvBuf[5] != 'P') {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}
		
		// BlockData gets msgDataLen[0] - 10 bytes from index 8; the 40-byte reply buffer keeps
		// that at 30 bytes or less.
		CopyArray(BlockData, 0, RecvBuf, 8, msgDataLen[0]-10);

		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");		
		return (OK);
	}
	
	/**
	 * Writes 16 bytes from BlockData to the block index SectorAddr under class '=' sub-command
	 * '3'.
	 */
	public static int K720_ULWriteBlock(byte MacAddr,byte SectorAddr, byte[] BlockData, String[] RecordInfo){
		int  Retval = OK;

		byte[] SendBuf = new byte[30];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2]; 
		
		SendBuf[0] = STX;
		if((MacAddr<0)||(MacAddr>15)){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");	
			return (Bad_Parameter);
		}
		else{
			if(MacAddr<=9&&MacAddr>=0){
				SendBuf[1] = '0';					
				SendBuf[2] = (byte)('0'+MacAddr);	
			}
			else{
				SendBuf[1] = '1';					
				SendBuf[2] = (byte)('0'+(MacAddr-10));	
			}
		}
		// Same 0..15 limit and silent Bad_Parameter as K720_ULReadBlock.
		if((SectorAddr<0)||(SectorAddr>15))
			return (Bad_Parameter);
		else
			SendBuf[3] = 0;				
		// Length 0x13 with 16 data bytes, the S50 write layout under class '='.
		SendBuf[4] = 0x13;
		SendBuf[5] = '=';
		SendBuf[6] = '3';	
	
		SendBuf[7] = SectorAddr;
		// BlockData must hold 16 bytes; SendBuf has room for 30, but the frame uses 26.
		CopyArray(SendBuf, 8, BlockData, 0, 16);
		SendBuf[24] = (byte)ETX;									
		
		SendBuf[25] = CalXOR(SendBuf, 25);					
		int nSendLen = 26;
		
		//***********
		//傳送資料
		//***********
		Retval = SendData(SendBuf,nSendLen);	//送出Command Frame	
		if(Retval!=OK){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->SendData return "+Retval);
			return Retval;
		}								
		//-------Show TX Message------//
		RecordInfo[0] = "TX: ";				
		for(int i=0;i<nSendLen;i++)
			RecordInfo[0] += ByteToString(SendBuf[i]);
		RecordInfo[0] += "\r\n";
		
		//***********
		//接收資料
		//***********
		Retval = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if(Retval!=0){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->CommandEX_Addr return "+Retval);
			return Retval;	
		}
		
		if(RecvBuf[6]!=SendBuf[5]){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + ERR);
			return ERR;
		}
		
		if ((RecvBuf[5] == 'N') && (RecvBuf[8] == 0)) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");	
			return (Bad_Parameter);
		}

		if (RecvBuf[5] != 'P') {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return " + RecvBuf[8]);	
			return RecvBuf[8];
		}

		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");	
		return (OK);
	}

    /**
     * Sends class 61 sub-command 52 with no parameters. The address check wraps the whole body, so
     * an address outside 0..15 reaches the last Bad_Parameter.
     */
    public static int K720_ULHalt(byte MacAddr, String[] RecordInfo) {
        byte[] SendBuf = new byte[27];
        byte[] RecvBuf = new byte[40];
        int[] msgDataLen = new int[2];
        SendBuf[0] = STX;
        if (MacAddr >= 0 && MacAddr <= 15) {
            // Address is sent as two ASCII digits
            if (MacAddr >= 0 && MacAddr <= 9) {
                SendBuf[1] = 48;
                SendBuf[2] = (byte) (48 + MacAddr);
            } else {
                SendBuf[1] = 49;
                SendBuf[2] = (byte) (48 + MacAddr - 10);
            }
            SendBuf[3] = 0;
            SendBuf[4] = 2;
            // 61 is the same byte as the '=' literal the other UL commands use.
            SendBuf[5] = 61;
            SendBuf[6] = 52;
            SendBuf[7] = (byte) ETX;
            // The check byte goes in the last slot, after the closing ETX. The count passed to
            // CalXOR is that slot's index, so any change to the frame layout must move both
            // together.
            SendBuf[8] = CalXOR(SendBuf, 8);
            int nSendLen = 9;
            int nRet = SendData(SendBuf, nSendLen);
            if (nRet != OK) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_ULHalt(" + MacAddr + ", RecordInfo)->SendData return " + nRet);
                }
                return nRet;
            }
            RecordInfo[0] = "TX: ";
            for (int i = 0; i < nSendLen; i++) {
                RecordInfo[0] += ByteToString(SendBuf[i]);
            }
            RecordInfo[0] += "\r\n";
            nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
            if (nRet != 0) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_ULHalt(" + MacAddr + ", RecordInfo)->CommandEX_Addr return " + nRet);
                }
                return nRet;
            }
            if (RecvBuf[6] != SendBuf[5]) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_ULHalt(" + MacAddr + ", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                }
                return ERR;
            }
            // 78 and 80 are the 'N' and 'P' status bytes that the other commands compare as chars.
            if (RecvBuf[5] == 78 && RecvBuf[8] == 0) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_ULHalt(" + MacAddr + ", RecordInfo) return Bad_Parameter");
                }
                return Bad_Parameter;
            }
            if (RecvBuf[5] != 80) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_ULHalt(" + MacAddr + ", RecordInfo) return " + RecvBuf[8]);
                }
                return RecvBuf[8];
            }
            if (Debug) {
                LogUtiltemp1.i(TAG1,
                        "K720_ULHalt(" + MacAddr + ", RecordInfo) return OK");
            }
            return OK;
        }
        if (Debug) {
            LogUtiltemp1.i(TAG1,
                    "K720_ULHalt(" + MacAddr + ", RecordInfo) return Bad_Parameter");
        }
        return Bad_Parameter;
    }

    /**
     * Sends class 71 sub-command 48 and, on a 'P' reply, copies the returned bytes into szATR.
     */
    public static int K720_CPUCardPowerOn(byte MacAddr, byte[] szATR, String[] RecordInfo) {
        byte[] SendBuf = new byte[11];
        byte[] RecvBuf = new byte[40];
        int[] msgDataLen = new int[2];
        SendBuf[0] = STX;
        if (MacAddr >= 0 && MacAddr <= 15) {
            if (MacAddr >= 0 && MacAddr <= 9) {
                SendBuf[1] = 48;
                SendBuf[2] = (byte) (48 + MacAddr);
            } else {
                SendBuf[1] = 49;
                SendBuf[2] = (byte) (48 + MacAddr - 10);
            }
            SendBuf[3] = 0;
            SendBuf[4] = 2;
            SendBuf[5] = 71;
            SendBuf[6] = 48;
            SendBuf[7] = (byte) ETX;
            SendBuf[8] = CalXOR(SendBuf, 8);
            int nSendLen = 9;
            int nRet = SendData(SendBuf, nSendLen);
            if (nRet != OK) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo)->SendData return " + nRet);
                }
                return nRet;
            }
            RecordInfo[0] = "TX: ";
            for (int i = 0; i < nSendLen; i++) {
                RecordInfo[0] += ByteToString(SendBuf[i]);
            }
            RecordInfo[0] += "\r\n";
            nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
            if (nRet != 0) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo)->CommandEX_Addr return " + nRet);
                }
                return nRet;
            }
            if (RecvBuf[6] != SendBuf[5]) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                }
                return ERR;
            }
            if (RecvBuf[5] == 78 && RecvBuf[8] == 0) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo) return Bad_Parameter");
                }
                return Bad_Parameter;
            }
            if (RecvBuf[5] != 80) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo) return " + RecvBuf[8]);
                }
                return RecvBuf[8];
            }
            // szATR receives msgDataLen[0] - 10 bytes from index 8; the 40-byte reply buffer caps
            // that at 30, so a 30-byte szATR holds any answer accepted here.
            CopyArray(szATR, 0, RecvBuf, 8, msgDataLen[0] - 10);
            if (Debug) {
                // This log prints the full copied length, unlike the card-ID logs, which print
                // four bytes.
                LogUtiltemp1.i(TAG1,
                        "K720_CPUCardPowerOn(" + MacAddr + ", \"" + ByteArrayToString(szATR, msgDataLen[0] - 10)
                        + "\", RecordInfo) return OK");
            }
            return OK;
        }
        if (Debug) {
            LogUtiltemp1.i(TAG1,
                    "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo) return Bad_Parameter");
        }
        return Bad_Parameter;
    }

    /**
     * Wraps _datalen bytes of _APDUData with the SCH byte in one frame and returns the RCH byte
     * and the remaining reply data. On OK, RCH[0], _exData and recvlen[0] are filled; on failure
     * they are left as they were.
     */
    public static int K720_CPUAPDU(byte MacAddr, byte SCH, int _datalen, byte[] _APDUData, byte[] RCH, byte[] _exData,
            int[] recvlen, String[] RecordInfo) {
        byte[] SendBuf = new byte[300];
        byte[] RecvBuf = new byte[300];
        int[] msgDataLen = new int[2];
        // templen counts the command pair, SCH, the two APDU length bytes and the APDU itself: 5 +
        // _datalen. A 5-byte APDU gives a length field of 10 and a 17-byte frame.
        int templen = 5 + _datalen;
        SendBuf[0] = STX;
        if (MacAddr >= 0 && MacAddr <= 15) {
            if (MacAddr >= 0 && MacAddr <= 9) {
                SendBuf[1] = 48;
                SendBuf[2] = (byte) (48 + MacAddr);
            } else {
                SendBuf[1] = 49;
                SendBuf[2] = (byte) (48 + MacAddr - 10);
            }
            // Both length fields are big-endian, high byte then low byte; SendBuf's 300 bytes cap
            // _datalen at 288, because the frame takes 12 + _datalen.
            SendBuf[3] = (byte) (templen / 256);
            SendBuf[4] = (byte) (templen % 256);
            SendBuf[5] = 71;
            SendBuf[6] = 51;
            SendBuf[7] = SCH;
            SendBuf[8] = (byte) (_datalen / 256);
            SendBuf[9] = (byte) (_datalen % 256);
            CopyArray(SendBuf, 10, _APDUData, 0, _datalen);
            SendBuf[10 + _datalen] = (byte) ETX;
            // ETX sits at 10 + _datalen, and the check byte after it covers indices 0 through 10 +
            // _datalen.
            SendBuf[11 + _datalen] = CalXOR(SendBuf, 11 + _datalen);
            int nSendLen = 12 + _datalen;
            int nRet = SendData(SendBuf, nSendLen);
            if (nRet != OK) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \""
                            + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen"
                            + ", RecordInfo)->SendData return " + nRet);
                }
                return nRet;
            }
            RecordInfo[0] = "TX: ";
            for (int i = 0; i < nSendLen; i++) {
                RecordInfo[0] += ByteToString(SendBuf[i]);
            }
            RecordInfo[0] += "\r\n";
            // The 300-byte reply buffer lets CommandEX_Addr accept frames up to 300 bytes, unlike
            // the 40-byte buffers of the card commands.
            nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
            if (nRet != 0) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \""
                            + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen"
                            + ", RecordInfo)->CommandEX_Addr return " + nRet);
                }
                return nRet;
            }
            if (RecvBuf[6] != SendBuf[5]) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \""
                            + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen"
                            + ", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                }
                return ERR;
            }
            if (RecvBuf[5] == 78 && RecvBuf[8] == 0) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \""
                            + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen"
                            + ", RecordInfo) return Bad_Parameter");
                }
                return Bad_Parameter;
            }
            if (RecvBuf[5] != 80) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \""
                            + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen"
                            + ", RecordInfo) return " + RecvBuf[8]);
                }
                return RecvBuf[8];
            }
            // In this reply, index 8 is the RCH byte and the data starts at index 9.
            RCH[0] = RecvBuf[8];
            // recvlen is the total frame length minus 11: a reply with two data bytes after RCH
            // has a length field of 6, a 13-byte frame and recvlen 2.
            recvlen[0] = msgDataLen[0] - 11;
            // _exData must hold recvlen[0] bytes, up to 289 with the 300-byte reply buffer.
            CopyArray(_exData, 0, RecvBuf, 9, recvlen[0]);
            if (Debug) {
                LogUtiltemp1.i(TAG1,
                        "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \""
                        + ByteArrayToString(_APDUData, _datalen) + "\", " + RCH[0] + ", \""
                        + ByteArrayToString(_exData, recvlen[0]) + "\", " + recvlen[0]
                        + ", RecordInfo) return OK");
            }
            return OK;
        }
        if (Debug) {
            LogUtiltemp1.i(TAG1,
                    "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \""
                    + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen"
                    + ", RecordInfo) return Bad_Parameter");
        }
        return Bad_Parameter;
    }

    /**
     * Frames caller-supplied payload bytes and stops after the ACK and ENQ handshake. No reply
     * frame is read here, so any reply left in the input is dropped by the next SendData.
     */
    public static int K720_SendCmd(byte MacAddr, byte[] p_Cmd, int length, String[] RecordInfo) {
        byte[] SendBuf = new byte[20];
        byte[] RecvBuf = new byte[200];
        SendBuf[0] = STX;
        if (MacAddr >= 0 && MacAddr <= 15) {
            if (MacAddr >= 0 && MacAddr <= 9) {
                SendBuf[1] = 48;
                SendBuf[2] = (byte) (48 + MacAddr);
            } else {
                SendBuf[1] = 49;
                SendBuf[2] = (byte) (48 + MacAddr - 10);
            }
            // length is used as the header length unchanged, so p_Cmd holds the whole payload,
            // including its command bytes.
            SendBuf[3] = (byte) (length / 256);
            SendBuf[4] = (byte) (length % 256);
            int i;
            // SendBuf holds 20 bytes and the frame takes 7 + length, so length may be at most 13.
            for (i = 0; i < length; i++) {
                SendBuf[5 + i] = p_Cmd[i];
            }
            // ETX at 5 + length closes the payload.
            SendBuf[5 + length] = (byte) ETX;
            // The check byte sits at 6 + length, right after the closing ETX at 5 + length.
            SendBuf[6 + length] = CalXOR(SendBuf, 6 + length);
            int nSendLen = 7 + length;
            int nRet = SendData(SendBuf, nSendLen);
            if (nRet != OK) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_SendCmd(" + MacAddr + ", \"" + ByteToString(p_Cmd, length) + "\", " + length
                            + ", RecordInfo)->SendData return " + nRet);
                }
                return nRet;
            }
            RecordInfo[0] = "TX: ";
            for (i = 0; i < nSendLen; i++) {
                RecordInfo[0] += ByteToString(SendBuf[i]);
            }
            RecordInfo[0] += "\r\n";
            // K720_AckEnq appends the ACK it reads and the ENQ it sends to RecordInfo[0], after
            // this call's TX line.
            nRet = K720_AckEnq(MacAddr, RecordInfo);
            if (nRet != 0) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_SendCmd(" + MacAddr + ", \"" + ByteToString(p_Cmd, length) + "\", " + length
                            + ", RecordInfo)->K720_AckEnq return " + nRet);
                }
                return nRet;
            }
            if (Debug) {
                LogUtiltemp1.i(TAG1,
                        "K720_SendCmd(" + MacAddr + ", \"" + ByteToString(p_Cmd, length) + "\", " + length
                        + ", RecordInfo) return OK");
            }
            return OK;
        }
        if (Debug) {
            LogUtiltemp1.i(TAG1,
                    "K720_SendCmd(" + MacAddr + ", \"" + ByteToString(p_Cmd, length) + "\", " + length
                    + ", RecordInfo) return Bad_Parameter");
        }
        return Bad_Parameter;
    }

    /**
     * Sends the status query pair 82, 70 and, on success, copies three state bytes from index 7 of
     * the reply into StateInfo.
     */
    public static int K720_Query(byte MacAddr, byte[] StateInfo, String[] RecordInfo) {
        byte[] SendBuf = new byte[20];
        byte[] RecvBuf = new byte[40];
        int[] msgDataLen = new int[2];
        SendBuf[0] = STX;
        if (MacAddr >= 0 && MacAddr <= 15) {
            if (MacAddr >= 0 && MacAddr <= 9) {
                SendBuf[1] = 48;
                SendBuf[2] = (byte) (48 + MacAddr);
            } else {
                SendBuf[1] = 49;
                SendBuf[2] = (byte) (48 + MacAddr - 10);
            }
            SendBuf[3] = 0;
            SendBuf[4] = 2;
            SendBuf[5] = 82;
            SendBuf[6] = 70;
            SendBuf[7] = (byte) ETX;
            SendBuf[8] = CalXOR(SendBuf, 8);
            int nSendLen = 9;
            int nRet = SendData(SendBuf, nSendLen);
            if (nRet != OK) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_Query(" + MacAddr + ", StateInfo, RecordInfo)->SendData return " + nRet);
                }
                return nRet;
            }
            RecordInfo[0] = "TX: ";
            for (int i = 0; i < nSendLen; i++) {
                RecordInfo[0] += ByteToString(SendBuf[i]);
            }
            RecordInfo[0] += "\r\n";
            nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
            if (nRet != 0) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_Query(" + MacAddr + ", StateInfo, RecordInfo)->CommandEX_Addr return " + nRet);
                }
                return nRet;
            }
            // This reply has its own layout: index 6 must be 70, the second command byte, and
            // index 5 must be 83 for success.
            if (RecvBuf[6] != 70) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_Query(" + MacAddr + ", StateInfo, RecordInfo)->RecvBuf[6] != 0x46 return -1");
                }
                return ERR;
            }
            // Any other status at index 5 returns the byte at index 7, not index 8 as the card
            // commands do.
            if (RecvBuf[5] != 83) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_Query(" + MacAddr + ", StateInfo, RecordInfo)->RecvBuf[5] != 0x53 return -1");
                }
                return RecvBuf[7];
            }
            // StateInfo must hold at least three bytes.
            CopyArray(StateInfo, 0, RecvBuf, 7, 3);
            if (Debug) {
                LogUtiltemp1.i(TAG1,
                        "K720_Query(" + MacAddr + ", \"" + ByteArrayToString(StateInfo, 3)
                        + "\", RecordInfo) return OK");
            }
            return OK;
        }
        if (Debug) {
            LogUtiltemp1.i(TAG1,
                    "K720_Query(" + MacAddr + ", StateInfo, RecordInfo) return Bad_Parameter");
        }
        return Bad_Parameter;
    }

    /**
     * Same reply checks as K720_Query, with command pair 65, 80; on success four state bytes from
     * index 7 go to StateInfo.
     */
    public static int K720_SensorQuery(byte MacAddr, byte[] StateInfo, String[] RecordInfo) {
        byte[] SendBuf = new byte[20];
        byte[] RecvBuf = new byte[40];
        int[] msgDataLen = new int[2];
        SendBuf[0] = STX;
        if (MacAddr >= 0 && MacAddr <= 15) {
            if (MacAddr >= 0 && MacAddr <= 9) {
                SendBuf[1] = 48;
                SendBuf[2] = (byte) (48 + MacAddr);
            } else {
                SendBuf[1] = 49;
                SendBuf[2] = (byte) (48 + MacAddr - 10);
            }
            SendBuf[3] = 0;
            SendBuf[4] = 2;
            SendBuf[5] = 65;
            SendBuf[6] = 80;
            SendBuf[7] = (byte) ETX;
            SendBuf[8] = CalXOR(SendBuf, 8);
            int nSendLen = 9;
            int nRet = SendData(SendBuf, nSendLen);
            if (nRet != OK) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_SensorQuery(" + MacAddr + ", StateInfo, RecordInfo)->SendData return " + nRet);
                }
                return nRet;
            }
            RecordInfo[0] = "TX: ";
            for (int i = 0; i < nSendLen; i++) {
                RecordInfo[0] += ByteToString(SendBuf[i]);
            }
            RecordInfo[0] += "\r\n";
            nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
            if (nRet != 0) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_SensorQuery(" + MacAddr + ", StateInfo, RecordInfo)->CommandEX_Addr return " + nRet);
                }
                return nRet;
            }
            if (RecvBuf[6] != 70) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_SensorQuery(" + MacAddr + ", StateInfo, RecordInfo)->RecvBuf[6] != 0x46 return -1");
                }
                return ERR;
            }
            if (RecvBuf[5] != 83) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_SensorQuery(" + MacAddr + ", StateInfo, RecordInfo)->RecvBuf[5] != 0x53 return -1");
                }
                return RecvBuf[7];
            }
            // StateInfo must hold at least four bytes here.
            CopyArray(StateInfo, 0, RecvBuf, 7, 4);
            if (Debug) {
                LogUtiltemp1.i(TAG1,
                        "K720_SensorQuery(" + MacAddr + ", \"" + ByteArrayToString(StateInfo, 4)
                        + "\", RecordInfo) return OK");
            }
            return OK;
        }
        if (Debug) {
            LogUtiltemp1.i(TAG1,
                    "K720_SensorQuery(" + MacAddr + ", StateInfo, RecordInfo) return Bad_Parameter");
        }
        return Bad_Parameter;
    }

	//Test MAC
	public static int K720_AutoTestMac(byte MacAddr, String[] RecordInfo) {
		// Checks whether a device answers at MacAddr: it sends a command frame, waits about 60 ms
		// for the ACK through ReceiveDatatest, then sends ENQ and returns OK without reading the
		// reply frame.
		byte[] SendBuf = new byte[20];
		byte[] RecvBuf = new byte[200];		
		int nSendLen = 0, nRet = 0, i;				
		
		//Check Parameter
		do {			
			// The do-while(false) lets each failure break straight to the single return with nRet
			// already set.
			SendBuf[nSendLen++] = STX;					//STX
			
			//MAC
			if(MacAddr >= 0 && MacAddr <= 15) {
				if(MacAddr >= 0 && MacAddr <= 9) {
					SendBuf[nSendLen++] = 0x30;	
					SendBuf[nSendLen++] = (byte) (0x30 + MacAddr);	
				}
				else {
					SendBuf[nSendLen++] = 0x31;	
					SendBuf[nSendLen++] = (byte) (0x30 + (MacAddr - 10));									
				}				
			}
			else {
				if(Debug) LogUtiltemp1.i(TAG1, "K720_AutoTestMac(" + MacAddr + ", RecordInfo) return Bad_Parameter");
				
				// Bad_Parameter here leaves RecordInfo untouched because no trace has been written
				// before this point.
				nRet = Bad_Parameter;
				break;
			}
			
			SendBuf[nSendLen++] = 0x00;						
			SendBuf[nSendLen++] = 0x02;	
			//SendBuf Command
			SendBuf[nSendLen++] = 0x52;
			SendBuf[nSendLen++] = 0x53;	
			
			SendBuf[nSendLen++] = (byte)ETX;									
			//XOR check byte over all bytes before it
			SendBuf[nSendLen] = CalXOR(SendBuf, nSendLen);
			// CalXOR above ran with nSendLen at 8, so the check byte sits at index 8 over indices
			// 0..7; this increment makes the frame 9 bytes.
			nSendLen++;
			
			nRet = SendData(SendBuf, nSendLen);				
			
			if(nRet != OK) {
				if(Debug) LogUtiltemp1.i(TAG1, "K720_AutoTestMac(" + MacAddr + ", RecordInfo)->SendData return " + nRet);
				
				break;
			}	
			
			RecordInfo[0] = "TX: ";
			for(i = 0 ; i<nSendLen; i++) {				
				RecordInfo[0] += ByteToString(SendBuf[i]);		
			}	
			RecordInfo[0] += "\r\n";
			
			
			//recv ACK
			nRet = ReceiveDatatest(RecvBuf, 3);
			
			
			// On a receive failure the call ends with only the TX line in RecordInfo[0].
			if(nRet != OK) {
				break;
			}
									
			
			// Each log stage appends to RecordInfo[0], so after a successful call it holds the
			// command TX, the ACK RX and the ENQ TX. RecordInfo must have at least one slot.
			RecordInfo[0] += "RX: ";
			for(i = 0 ; i<3; i++) {				
				RecordInfo[0] += ByteToString(RecvBuf[i]);						
			}						
			RecordInfo[0] += "\r\n";
			
			// A NAK is not told apart here; any first byte other than ACK gives Bad_CheckAck.
			if(RecvBuf[0] != ACK) {
				nRet = Bad_CheckAck;
				break;
			}
			

			//ENQ
			SendBuf[0] = ENQ;
			nRet = SendData(SendBuf, 3);				
			
			if(nRet != OK) {
				break;
			}
			
			RecordInfo[0] += "TX: ";
			for(i = 0 ; i<3; i++) {				
				RecordInfo[0] += ByteToString(SendBuf[i]);						
			}						
			RecordInfo[0] += "\r\n";
				
			if(Debug) LogUtiltemp1.i(TAG1, "K720_AutoTestMac(" + MacAddr + ", RecordInfo) return OK");				
			nRet = OK;
		} while(false);
	
		return nRet;
	}
	
	//Get Version
	public static int K720_GetVersion(byte MacAddr, byte[] Version, String[] RecordInfo) {
		// Asks the device for its version with command pair 0x47, 0x56 and copies the reply data
		// from index 8 into Version.
		byte[] SendBuf = new byte[20];
		byte[] RecvBuf = new byte[50];
		int nSendLen = 0, nRet = 0;
		int[] msgDataLen = new int[2];
		
		//Check Parameter
		do {			
			// The frame is built with a running index: after ETX nSendLen is 8, so the check byte
			// goes to index 8 and the frame is 9 bytes.
			SendBuf[nSendLen++] = STX;					//STX
			
			//MAC
			if(MacAddr >= 0 && MacAddr <= 15) {
				if(MacAddr >= 0 && MacAddr <= 9) {
					SendBuf[nSendLen++] = 0x30;	
					SendBuf[nSendLen++] = (byte) (0x30 + MacAddr);	
				}
				else {
					SendBuf[nSendLen++] = 0x31;	
					SendBuf[nSendLen++] = (byte) (0x30 + (MacAddr - 10));									
				}				
			}
			else {
				if(Debug) LogUtiltemp1.i(TAG1, "K720_GetVersion(" + MacAddr + ", Version, RecordInfo) return Bad_Parameter");
				
				nRet = Bad_Parameter;
				break;
			}
			SendBuf[nSendLen++] = 0x00;						
			SendBuf[nSendLen++] = 0x02;	
			//SendBuf Command
			SendBuf[nSendLen++] = 0x47;
			SendBuf[nSendLen++] = 0x56;	
			
			SendBuf[nSendLen++] = (byte)ETX;									
			//XOR check byte over all bytes before it
			SendBuf[nSendLen] = CalXOR(SendBuf, nSendLen);
			nSendLen++;
			
			nRet = SendData(SendBuf, nSendLen);				
			
			if(nRet != OK) {
				if(Debug) LogUtiltemp1.i(TAG1, "K720_GetVersion(" + MacAddr + ", Version, RecordInfo)->SendData return " + nRet);
				
				break;
			}					
			
			RecordInfo[0] = "TX: ";
			for(int i = 0 ; i<nSendLen; i++) {				
				RecordInfo[0] += ByteToString(SendBuf[i]);		
			}	
			RecordInfo[0] += "\r\n";

			
			nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);			
							
			if(nRet != OK) {
				if(Debug) LogUtiltemp1.i(TAG1, "K720_GetVersion(" + MacAddr + ", Version, RecordInfo)->CommandEX_Addr return " + nRet);
				
				break;
			}
			
			// Version receives msgDataLen[0] - 10 bytes; with the 50-byte reply buffer that is at
			// most 40, and the debug log shows them as text through ByteToString.
			CopyArray(Version, 0, RecvBuf, 8, msgDataLen[0]-10);	
			
			if(Debug) LogUtiltemp1.i(TAG1, "K720_GetVersion(" + MacAddr + ", \"" + ByteToString(Version, msgDataLen[0]-10) + "\", RecordInfo) return OK");
			
			nRet = OK;
		} while(false);		
						
		return nRet;
	}
	
	
	/**
	 * Maps a return code to text: LanguageFlag 0 selects Chinese and any other value English.
	 * Codes with no case give an empty string in Chinese and "Undefine Error Code" in English.
	 */
	static public String ErrorCode(int Error_Code, int LanguageFlag) {
		String ErrorString = "";
		
		if(LanguageFlag == 0) {
			//Chinese
			switch (Error_Code) {
				// The negative cases are codes produced in this class by the port layer and frame
				// checks; the non-negative cases are device error bytes as the commands return
				// them.
				case -200 :	//Parameter Error
					ErrorString = "参数错误";
					break;
				case -122 :	//Have No Right Option Serial
					ErrorString = "无权限操作串口";
					break;
				case -121 :	//STX Check Error
					ErrorString = "STX验证错误";
					break;
				case -120 :	//Ack Check Error
					ErrorString = "ACK验证错误";
					break;			
				case -107 :
					ErrorString = "串口写入多个字节错误";
					break;
				case -106 :
					ErrorString = "串口写入单个字节错误";
					break;							
				case -105 :
					ErrorString = "串口关闭错误";
					break;
				case -104 :
					ErrorString = "串口读取数据长度错误";
					break;
				case -103 :
					ErrorString = "串口读取数据错误";
					break;
				case -102 :
					ErrorString = "串口参数设置错误";
					break;
				case -101 :
					ErrorString = "串口打开错误";
					break;					
				case -3 :
					ErrorString = "进卡超时";
					break;
				case 33:
					ErrorString = "CPU卡复位失败";
					break;
				case 34:
					ErrorString = "T=0的CPU卡片命令执行失败";
					break;
				case 36:
					ErrorString = "T=1的CPU卡片命令执行失败";
					break;
				case 35:
					ErrorString = "T=1的CPU卡片容量请求失败";
					break;
				case 48:
					ErrorString = "SAM卡片复位失败";
					break;
				case 49:
					ErrorString = "T=0的SAM卡命令执行失败";
					break;
				case 50:
					ErrorString = "T=1的SAM卡容量请求失败";
					break;
				case 51:
					ErrorString = "T=1的SAM卡命令执行失败";
					break;
				case 0:
					ErrorString = "未定义的命令";
					break;
				case 1:
					ErrorString = "命令参数错误";
					break;
				case 2:
					ErrorString = "命令数据错误";
					break;
				case 3:
					ErrorString = "命令不能执行";
					break;
				case 4:
					ErrorString = "命令执行失败";
					break;
				case 5:
					ErrorString = "电源错误，过高>13v";
					break;
				case 6:
					ErrorString = "电源错误，过低<10v";
					break;
				case 7:
					ErrorString = "主电源过低或不存在";
					break;
				case 8:
					ErrorString = "传感器异常";
					break;
				case 10:
					ErrorString = "卡片堵塞";
					break;
				case 11:
					ErrorString = "打开闸门失败";
					break;
				case 12:
					ErrorString = "卡片异常，有长卡";
					break;
				case 13:
					ErrorString = "卡片异常，有短卡";
					break;
				case 14:
					ErrorString = "后进卡超时";
					break;
				case 128:
					ErrorString = "卡片离开射频位置";
					break;
				case 129:
					ErrorString = "卡片不支持CID";
					break;
				case 64:
					ErrorString = "射频卡位置无卡,射频卡的操作命令不能执行";
					break;
				case 65:
					ErrorString = "寻卡失败";
					break;
				case 66:
					ErrorString = "读序列号失败";
					break;
				case 67:
					ErrorString = "验证密码错误";
					break;
				case 68:
					ErrorString = "选择卡片错误";
					break;
				case 69:
					ErrorString = "读数据失败";
					break;
				case 70:
					ErrorString = "写数据失败";
					break;
				case 73:
					ErrorString = "增值失败";
					break;
				case 74:
					ErrorString = "减值失败";				
					break;
				// -1 is ERR, the value returned when a reply does not echo the command.
				case -1:
					ErrorString = "一般错误";	
					break;
				// -999 and -998 map to empty Chinese text, the same as an unlisted code.
				case -999:
					ErrorString = "";
					break;
				case -998:
					ErrorString = "";				
					break;
				case 80:
					ErrorString = "IC卡位置无卡片，IC卡命令不能执行";
					break;
				case 81:
					ErrorString = "AT24系列卡读数据失败";
					break;
				case 82:
					ErrorString = "AT24系列卡写数据失败";
					break;
				case 83:
					ErrorString = "AT45DB041卡片复位失败";
					break;
				case 86:
					ErrorString = "AT88S1608卡片复位失败";
					break;
				case 87:
					ErrorString = "AT88S1608卡片密码校验错误";
					break;
				case 88:
					ErrorString = "AT88S1608卡片读数据错误";
					break;
				case 89:
					ErrorString = "AT88S1608卡片写数据错误";
					break;
				case 90:
					ErrorString = "AT88S1608卡片写熔丝错误";
					break;
				case 91:
					ErrorString = "AT88S1608卡片初始化认证错误";
					break;
				case 92:
					ErrorString = "AT88S1608卡片校验认证错误";
					break;
				case 93:
					ErrorString = "AT88S102卡片复位错误";
					break;
				case 94:
					ErrorString = "AT88S102卡片校验密码错误";
					break;
				case 95:
					ErrorString = "AT88S102卡片报销";
					break;
				case 96:
					ErrorString = "AT88S102擦拭操作失败";
					break;
				case 97:
					ErrorString = "AT88S102写操作失败";
					break;
				case 98:
					ErrorString = "AT88S102设置密码错误";
					break;
				case 99:
					ErrorString = "AT88S1604复位错误";
					break;
				case 100:
					ErrorString = "AT88S1604校验密码错误";
					break;
				case 101:
					ErrorString = "AT88S1604卡片报销";
					break;
				case 102:
					ErrorString = "AT88S1604擦除错误";
					break;
				case 103:
					ErrorString = "AT88S1604写错误";
					break;
				case 104:
					ErrorString = "AT88S1604读错误";
					break;
				case 105:
					ErrorString = "SLE4442复位错误";
					break;
				case 106:
					ErrorString = "SLE4442卡片报销";
					break;
				case 107:
					ErrorString = "SLE4442卡片密码错误";
					break;
				case 112:
					ErrorString = "SLE4428复位失败";
					break;
				case 113:
					ErrorString = "SLE4428卡片报销";
					break;
				case 114:
					ErrorString = "SLE4428卡片密码校验错误";
					break;
				case 115:
					ErrorString = "SLE4428设置密码错误";
					break;
				default:
					break;
			}
		}
		else {
			//English
			switch (Error_Code) {
				// The English table has no case for -3, -999 or -998, so those fall to the default
				// text.
				case -200 :	//Parameter Error
					ErrorString = "Bad Parameter";
					break;
				case -122 :	//Have No Right Option Serial
					ErrorString = "Have No Right Option Serial";
					break;
				case -121 :	//STX Check Error
					ErrorString = "STX Check Error";
					break;
				case -120 :	//Ack Check Error
					ErrorString = "ACK Check Error";
					break;			
				case -107 :
					ErrorString = "Write data Error";
					break;
				case -106 :
					ErrorString = "Write one byte Error";
					break;				
				case -105 :
					ErrorString = "Close Serial Error";
					break;
				case -104 :
					ErrorString = "Read Data length Error";
					break;
				case -103 :
					ErrorString = "Read Data Error";
					break;
				case -102 :
					ErrorString = "Set Serial Parameter Error";
					break;
				case -101 :
					ErrorString = "Open Serial Error";
					break;
				case 33:
					ErrorString = "CPU Card Reset Failed";
					break;
				case 34:
					ErrorString = "T=0 CPU Card Command Excute Failed";
					break;
				case 36:
					ErrorString = "T=1 CPU Card Command Excute Failed";
					break;
				case 35:
					ErrorString = "T=1 CPU Card request Memory Failed";
					break;
				case 48:
					ErrorString = "SAM Card Reset Failed";
					break;
				case 49:
					ErrorString = "T=0 SAM Card Command Excute Failed";
					break;
				case 50:
					ErrorString = "T=1 SAM Card request Memory Failed";
					break;
				case 51:
					ErrorString = "T=1 SAM Card Command Excute Failed";
					break;
				case 0:
					ErrorString = "Undefine Command";
					break;
				case 1:
					ErrorString = "Command Parameter Error";
					break;
				case 2:
					ErrorString = "Command Data Error";
					break;
				case 3:
					ErrorString = "Command Do not Excute";
					break;
				case 4:
					ErrorString = "Command Excute Failed";
					break;
				case 5:
					ErrorString = "Power Error, Vlotage is exceed 13V";
					break;
				case 6:
					ErrorString = "Power Error, Vlotage is less than 10V";
					break;
				case 7:
					ErrorString = "Main Power is too low or absent";
					break;
				case 8:
					ErrorString = "Sensor Error";
					break;
				case 10:
					ErrorString = "Card jam";
					break;
				case 11:
					ErrorString = "Open the valve failure";
					break;
				case 12:
					ErrorString = "Card Error,have long Card";
					break;
				case 13:
					ErrorString = "Card Error,have short Card";
					break;
				case 14:
					ErrorString = "Back Enter Card TimeOut";
					break;
				case 128:
					ErrorString = "Card leave RF Position";
					break;
				case 129:
					ErrorString = "No Suuport CID";
					break;
				case 64:
					ErrorString = "No Card in RF Position,RF Option Command  Do not Excute";
					break;
				case 65:
					ErrorString = "Detect Card Failed";
					break;
				case 66:
					ErrorString = "Get Card ID Failed";
					break;
				case 67:
					ErrorString = "Verify PassWord Failed";
					break;
				case 68:
					ErrorString = "Choose Card Error";
					break;
				case 69:
					ErrorString = "Read Data Failed";
					break;
				case 70:
					ErrorString = "Write Data Failed";
					break;
				case 73:
					ErrorString = "Increase Value Failed";
					break;
				case 74:
					ErrorString = "Decrease Value Failed";	
					break;
				case -1:
					ErrorString = "Parameter Error";	
					break;
				case 80:
					ErrorString = "IC Card Position have no Card，IC Card Command Do not Excute";
					break;
				case 81:
					ErrorString = "AT24 Type Card Read Data Failed";
					break;
				case 82:
					ErrorString = "AT24 Type Card Write Data Failed";
					break;
				case 83:
					ErrorString = "AT45DB041 Card Reset Failed";
					break;
				case 86:
					ErrorString = "AT88S1608 Card Reset Failed";
					break;
				case 87:
					ErrorString = "AT88S1608 Card Verify PassWord Error";
					break;
				case 88:
					ErrorString = "AT88S1608 Card Read Data Error";
					break;
				case 89:
					ErrorString = "AT88S1608 Card Write Data Error";
					break;
				case 90:
					ErrorString = "AT88S1608 Card Write Fuse Error";
					break;
				case 91:
					ErrorString = "AT88S1608 Card Initialization Verify Error";
					break;
				case 92:
					ErrorString = "AT88S1608 Card Verify Authentication Error";
					break;
				case 93:
					ErrorString = "AT88S102 Card Reset Error";
					break;
				case 94:
					ErrorString = "AT88S102 Card Verify PassWord Error";
					break;
				case 95:
					ErrorString = "AT88S102 Card Damage";
					break;
				case 96:
					ErrorString = "AT88S102 Card Erase Option Failed";
					break;
				case 97:
					ErrorString = "AT88S102 Card Write Option Failed";
					break;
				case 98:
					ErrorString = "AT88S102 Card Set PassWord Error";
					break;
				case 99:
					ErrorString = "AT88S1604 Card Reset Error";
					break;
				case 100:
					ErrorString = "AT88S1604 Card Verify PassWord Error";
					break;
				case 101:
					ErrorString = "AT88S1604 Card Damage";
					break;
				case 102:
					ErrorString = "AT88S1604 Card Erase Option Failed";
					break;
				case 103:
					ErrorString = "AT88S1604 Card Write Option Failed";
					break;
				case 104:
					ErrorString = "AT88S1604 Card Read Option Failed";
					break;
				case 105:
					ErrorString = "SLE4442 Card Reset Error";
					break;
				case 106:
					ErrorString = "SLE4442 Card Damage";
					break;
				case 107:
					ErrorString = "SLE4442 Card PassWord Error";
					break;
				case 112:
					ErrorString = "SLE4428 Card Reset Error";
					break;
				case 113:
					ErrorString = "SLE4428 Card Damage";
					break;
				case 114:
					ErrorString = "SLE4428 Card Verify PassWord Error";
					break;
				case 115:
					ErrorString = "SLE4428 Card Set PassWord Error";
					break;
				default:
					ErrorString = "Undefine Error Code";
					break;
			}
		}

		return ErrorString;		
	}
}
