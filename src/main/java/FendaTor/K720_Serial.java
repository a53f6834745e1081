package FendaTor;

import android.content.Context;

import android_ttceserialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

/**
 * Static driver for a K720 device on a serial port. All port state is held in static fields, so
 * only one port is open at a time. Every command returns OK (0) or one of the codes below.
 */
public class K720_Serial  {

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
    static int Bad_Parameter = -200;         //传入参数错误
    static int Bad_CheckAck = -120;
    static int Bad_CheckSTX=-121;
    static int Bad_HaveNoRight = -122;
    
    private static String VERSION = "K720_Dll_Andriod_V1.0.0";
    private static  SerialPort open_Serial;
    private static InputStream mInputStream = null;
    private static OutputStream mOutputStream = null;
    private static Context contex = null; 
    private static String TAG = "Serial Data";
    private static String TAG1 = "Call Function";
    private static boolean Debug = true;

    /**
     * Call this before opening when Debug is on, because open passes this context to the log
     * setup.
     */
    public static void CopyContext(Context contex1){
    	contex = contex1;
    }

    public static void open(String StrPort, int Baudate) throws SecurityException,
    IOException,InvalidParameterException{
        // Opens the device file with flags 0. The streams below stay null until this succeeds,
        // which makes the send and receive calls return Bad_CommOpen.
        open_Serial = new SerialPort(new File(StrPort), Baudate, 0);
        mOutputStream = open_Serial.getOutputStream();
        mInputStream = open_Serial.getInputStream();
        if(Debug)
        	LogUtiltemp1.init(contex,true,5);
    } 
    private static void CopyArray(byte[] dest, int destoffset,byte[] data,int offset, int length )
    {
    	// Same wrap rule as SendData: -56 copies 200 bytes.
    	if(length <0 ) length += 256;
    	
    	for(int i=0;i<length;i++)
    		dest[i + destoffset] = data[i + offset];
    }
    private static int SendData(byte[] Send_Data, int SendLength){   
    	// 1. 检查串口是否已打开
    	// 2. 发送
    	if ((mInputStream == null) || (mOutputStream == null))
    	{
    		return Bad_CommOpen;
    		
    	}

    	// A negative length is taken as a byte count that wrapped past 127. For example, -56
    	// becomes 200.
    	if(SendLength <0 ) SendLength += 256;
    	try {
    		mOutputStream.flush();
			// Discards any stale bytes waiting in the input, so the next ReceiveData only sees the
			// answer to this send.
			int re = mInputStream.available();
			// discard any stale bytes waiting in the input buffer
			if(re > 0){   
				byte[] b = new byte[2048 + re];
				re = mInputStream.read(b,0,2048 + re);	
			}
			
			for(int i=0; i < SendLength; i++)	
			{	
				mOutputStream.write(Send_Data[i]);
			}
			if(Debug)
				LogUtiltemp1.i(TAG,  "Send Data: " + ByteArrayToString(Send_Data,SendLength));
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
    	return OK;   	
    }
    private static int ReceiveData(byte[] RecvData , int Recvlength){     
    	int temp =0;;
    	int count = 0;
		// 1. 检查串口是否已打开
		// 2. 接收
		if ((mInputStream == null) || (mOutputStream == null))
		{
			return Bad_CommOpen;
			
		}

		try {
			// Polls every 10 ms until all Recvlength bytes are buffered, giving up after about 200
			// polls (about 2 s).
			while (mInputStream.available() < Recvlength)
			{
				Thread.sleep(10);
				if(++count>200)
					return Bad_ReceiveData_ReadFile;	
			}
				
			count = 0;
			
			while(temp < Recvlength)
			{
				temp += mInputStream.read(RecvData, temp, Recvlength - temp);
				// Allows at most 5 read calls to collect the bytes already reported available.
				if(++count>5)
					return Bad_ReceiveData_ReadFile;
			}

			if( temp < 1) 
				return Bad_ReceiveData_ReadFile;
			else
				if(Debug)
				LogUtiltemp1.i(TAG,  "Recv Data: " + ByteArrayToString(RecvData,Recvlength));
				
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return OK;    
    }
    private static int ReceiveDatatest(byte[] RecvData , int Recvlength){     
    	int temp =0;;
    	int count = 0;
		// 1. 检查串口是否已打开
		// 2. 接收
		if ((mInputStream == null) || (mOutputStream == null))
		{
			return Bad_CommOpen;
			
		}

		try {
			// Same as ReceiveData, but it waits only about 5 polls (about 50 ms) for data.
			while (mInputStream.available() < Recvlength)
			{
				Thread.sleep(10);
				if(++count>5)
					return Bad_ReceiveData_ReadFile;	
			}
				
			count = 0;
			
			while(temp < Recvlength)
			{
				temp += mInputStream.read(RecvData, temp, Recvlength - temp);
				if(++count>5)
					return Bad_ReceiveData_ReadFile;
			}

			if( temp < 1) 
				return Bad_ReceiveData_ReadFile;
			else
				if(Debug)
				LogUtiltemp1.i(TAG,  "Recv Data: " + ByteArrayToString(RecvData,Recvlength));
				
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return OK;    
    }
    private static byte CalXOR(byte[] Data,int length)
    {
    	byte XORValue=0;
    	for(int i=0;i<length ; i++)
    	{
    		XORValue ^= Data[i];
    	}
    	return XORValue;
    }

    public static String ByteToString(byte[] by,int len){
    	String str="";
    	char ch='\0';
    	for(int i=0; i<len; i++){
    		// Maps each byte directly to a char.
    		ch=(char)by[i];
    		str=str+ch;
    	}
    	return str;
    }
    public static String ByteToString(byte by){
    	String str="" ;
    	String hex;
    	// Masks to 0..255 and pads to two uppercase hex digits. For example, 0x05 gives "05" and
    	// -1 gives "FF".
    	hex = Integer.toHexString((int)by&0xff);
    	if(hex.length() == 1)
    		hex = '0'+hex; 	
    	str=str+hex.toUpperCase();
    	return str;
    }
    public static String ByteArrayToString(byte[] by,int length)
    {
    	String str = "";
    	String hex;
    	
    	for(int i = 0;i < length;i++)
    	{
    		// Same formatting as above, joined with no separator for the first length bytes.
    		hex = Integer.toHexString((int)by[i]&0xff);
    		if(hex.length() == 1)
    			hex = '0' + hex;
    		str += hex.toUpperCase();
    	}
    	
    	return str;
    }
   

    private static int K720_AckEnq(byte MacAddr,String[] RecordInfo)
    {
    	int re = 0;
    	byte[] SendBuf = new  byte[3];
    	byte[] Address = new byte[2];
    	byte[] RecvBuf = new byte[10];
    	if( (mInputStream == null) || (mOutputStream == null) )
    		return Bad_CommOpen;
    	
    	// Addresses 0..15 are sent as two ASCII digits. For example, 7 gives '0','7' and 12 gives
    	// '1','2'.
    	if (MacAddr < 0x00 || MacAddr > 0x0f)
    			return Bad_Parameter;
    	if (MacAddr >= 0x00 && MacAddr <= 0x09)    		
    	{
    		Address[0] = (byte)('0');
    		Address[1] = (byte)('0' + MacAddr);
    	}
    	else
    	{
    		Address[0] = (byte)(0x31);
    		Address[1] = (byte)(0x30 + MacAddr - 0x0a);
    	}		
    	
    	// The exchange is: the device answers a command with 3 bytes (ACK or NAK plus address),
    	// then the host sends ENQ plus address to request the reply frame.
    	re = ReceiveData(RecvBuf,3);
    	if(re != OK) return re;
    	
    	RecordInfo[0] += "RX: " ;
    	RecordInfo[0] += ByteToString(RecvBuf[0]); 
    	RecordInfo[0] += ByteToString(RecvBuf[1]); 
    	RecordInfo[0] += ByteToString(RecvBuf[2]); 
    	RecordInfo[0] += "\r\n";
    	
    	if(RecvBuf[0]==0x15)     return -11;
    	if(RecvBuf[0]!=0x06)	 return Bad_CheckAck;
    	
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
    private static int CommandEX_Addr(byte MacAddr,byte[] RecvData,int[] Recvlength,String[] RecordInfo)
    {
    	int re = 0;
    	int len = 0;
    	byte[] Temp = new byte[4];
    	byte[] Address = new byte[2];
    	byte[] RecvBuf = new byte[500];
    	
    	if( (mInputStream == null) || (mOutputStream == null) )
    		return Bad_CommOpen;

    	
    	if (MacAddr < 0x00 || MacAddr > 0x0f)
    			return Bad_Parameter;
    	if ( MacAddr >= 0x00 && MacAddr <= 0x09 )    		
    	{
    		Address[0] = (byte)('0');
    		Address[1] = (byte)('0' + MacAddr);
    	}
    	else
    	{
    		Address[0] = (byte)(0x31);
    		Address[1] = (byte)(0x30 + MacAddr - 0x0a);
    	}
    		
    	re = ReceiveData(RecvBuf,3);
    	if(re != OK) return re;
    	
    	RecordInfo[0] += "RX: " ;
    	RecordInfo[0] += ByteToString(RecvBuf[0]) ;
    	RecordInfo[0] += ByteToString(RecvBuf[1]) ;
    	RecordInfo[0] += ByteToString(RecvBuf[2]) ;
    	RecordInfo[0] +="\r\n";
    	
    	// A leading NAK (0x15) gives -11, and any other non-ACK byte gives Bad_CheckAck.
    	if(RecvBuf[0]==0x15)     return -11;
    	if(RecvBuf[0]!=0x06)	 return Bad_CheckAck;
    	
    	Temp[0] = ENQ;    	
    	Temp[1] = Address[0];
    	Temp[2] = Address[1];
    	
    	re = SendData(Temp,3);
    	if(re != OK) return re;
    	
    	RecordInfo[0] += "TX: ";
    	RecordInfo[0] +=	ByteToString(Temp[0]);
    	RecordInfo[0] +=	ByteToString(Temp[1]);
    	RecordInfo[0] +=	ByteToString(Temp[2]);
    	RecordInfo[0] +=	"\r\n";
    	
    	try {
			// Gives the device time to start its reply after the ENQ.
			Thread.sleep(30);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	
    	
    	re = ReceiveData(RecvBuf,5);
        if(re != OK)
        {
        	RecordInfo[0] +="RX: ";
        	for(int i=0;i<5; i++)
        		RecordInfo[0] +=ByteToString(RecvBuf[i]) ;
        	RecordInfo[0] +="\r\n";
        	return re;
        }

    	
    		
    	// The reply frame must start with STX. Its first 5 bytes are STX, two address bytes and
    	// two length bytes.
    	if(RecvBuf[0] != STX)
    	{
    	  RecordInfo[0] +="RX: ";
    	  for(int i=0;i<5; i++)
    		  RecordInfo[0] +=ByteToString(RecvBuf[i]) ;
    	  RecordInfo[0] +="\r\n";
    	  return Bad_CheckSTX;
    	}
    	
    	// Only a reply whose two address bytes match the polled address is accepted. Any other
    	// reply gives ERR.
    	if(RecvBuf[1] == Address[0] && RecvBuf[2] == Address[1])
    	{
    		// Combines the two length bytes as unsigned high*256+low, then adds 2 for the ETX and
    		// XOR bytes that follow the data. For example, 0x01,0x2C gives 300+2 = 302, and
    		// 0x00,0x02 gives 4.
    		if(RecvBuf[3]<0 && RecvBuf[4]>=0) len=(RecvBuf[3]+0x100)*256+RecvBuf[4]+0x02;
    		else if(RecvBuf[3]>=0 && RecvBuf[4]<0)  len=RecvBuf[3]*256+(RecvBuf[4]+0x100)+0x02;
    		else if(RecvBuf[3]<0 && RecvBuf[4]<0) len = (RecvBuf[3]+0x100)*256+(RecvBuf[4]+0x100)+2;
    		else len = RecvBuf[3]*256+RecvBuf[4]+0x02;
    		
    		// The body must fit the 500-byte scratch buffer, and the 5-byte header plus the body
    		// must fit the caller's RecvData.
    		if(len > RecvBuf.length || len + 5 > RecvData.length)
    		{
    			RecordInfo[0] +="RX: ";
    			for(int i=0;i<5; i++)
    				RecordInfo[0] +=ByteToString(RecvBuf[i]) ;
    			RecordInfo[0] +="\r\n";
    			return Bad_ReceiveData_Len;
    		}
    		
    		// RecvData ends up holding the whole frame: the 5 header bytes, then len bytes of
    		// data, ETX and XOR.
    		CopyArray(RecvData,0,RecvBuf,0,5);
    		//recv the following data to buffer
    		re = ReceiveData(RecvBuf,len);
    		if(re != OK) return re;

    		CopyArray(RecvData,5,RecvBuf,0,len);
    		//record the whole received frame
    		RecordInfo[0] +="RX: ";
    		for(int i=0; i<len+5; i++)
    			RecordInfo[0] +=ByteToString(RecvData[i]) ;
    		
    		RecordInfo[0] +="\r\n";
    		
    		// Reports the full frame length. For a 2-byte data field this is 2+2+5 = 9.
    		Recvlength[0] = len + 5;
    		return OK;
    	}
    	else
    	{	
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
    	int re= OK;
    	
    	// Exceptions from open are only printed, and re stays OK. A failed open shows up later as
    	// Bad_CommOpen from the commands.
    	try {			
			// Uses a fixed rate of 9600 baud. Use K720_CommOpenWithBaud for another rate.
			open(StrPort,9600);
			if(Debug)
				LogUtiltemp1.i(TAG1,  "K720_CommOpen(" + StrPort + ")");
		} catch (InvalidParameterException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
    	
    	return re;
    };
    //StrPort = "/dev/ttyS3" ...
    public static int K720_CommOpenWithBaud(String StrPort,int Baudate) 
    {
    	int re=OK;
    	
    	try {  
    		open(StrPort,Baudate);
    		if(Debug)
    			LogUtiltemp1.i(TAG1, "K720_CommOpenWithBaud("+StrPort+", "+Baudate+")");
			
		} catch (InvalidParameterException e) {
			System.out.println("Open InvalidParameterException");
			e.printStackTrace();
		} catch (SecurityException e) {
			System.out.println("Open SecurityException");
			e.printStackTrace();
		} catch (IOException e) {   
			System.out.println("Open IOException");
			e.printStackTrace();
		}	
		return re;
    };
    
    /**
     * Requires a prior successful open. The stream fields are not cleared here.
     */
    public static int K720_CommClose()
    {	
    	open_Serial.close();
    	if(Debug)
    		LogUtiltemp1.i(TAG1,  "K720_CommClose()");
    	open_Serial = null;
    	return OK;               
    }
    
    public static int K720_GetDllVersion(String[] strVersion)
    {
    	strVersion[0] = VERSION;
    	
    	return OK;
    }

    public static int K720_S50DetectCard(byte MacAddr,String[] RecordInfo)
    {
    	byte[] SendBuf = new byte[10];
    	byte[] RecvBuf = new byte[40];
    	int    nSendLen = 0;
    	int[] msgDataLen = new int[2];
    	
    	SendBuf[0] = STX; 	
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
    	// The data length is 2 bytes, big-endian, and counts only the command bytes ';' and '0'.
    	SendBuf[3] = 0x00;
    	SendBuf[4] = 0x02;
    	SendBuf[5] = (byte)';';
    	SendBuf[6] = (byte)'0';
    	SendBuf[7] = (byte)ETX;
    	// XOR of bytes 0..7, from STX through ETX, appended as the last byte.
    	SendBuf[8] = CalXOR(SendBuf, 8);
    	nSendLen = 9;
    	
    	int nRet = SendData(SendBuf, nSendLen);
    	if(nRet != OK)
    	{
    		if(Debug)
    			LogUtiltemp1.i(TAG1,  "K720_S50DetectCard(" + MacAddr + ", RecordInfo)->SendData return " + nRet);
    		return nRet;
    	}
    	
    	// This resets the log string. CommandEX_Addr and K720_AckEnq only append to it.
    	RecordInfo[0] = "TX: ";
    	for(int i = 0; i < nSendLen; i++)
    		RecordInfo[0] += ByteToString(SendBuf[i]);	
    	RecordInfo[0] += "\r\n";
    	
    	nRet = CommandEX_Addr(MacAddr,RecvBuf,msgDataLen,RecordInfo);
    	if(nRet != 0)
    	{
    		if(Debug)
    			LogUtiltemp1.i(TAG1,  "K720_S50DetectCard(" + MacAddr +", RecordInfo)->CommandEX_Addr return " + nRet);
    		return nRet;
    	}
    	
    	// Byte 6 of the reply must echo the command byte that was sent.
    	if(RecvBuf[6] != SendBuf[5])
    	{
    		if(Debug)
    			LogUtiltemp1.i(TAG1,  "K720_S50DetectCard(" + MacAddr +", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
    		return -1;
    	}	
    	
    	// In the reply, byte 5 is 'P' or 'N' and byte 8 carries the code returned to the caller.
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
    	// Returns the device's code from byte 8 when the reply is neither 'P' nor the
    	// 'N'-with-zero case.
    	return RecvBuf[8];
    }

}
