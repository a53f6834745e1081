package FendaTor;

/**
 * Static helpers that build K720 command frames for S70 cards, send them, and check the reply.
 * Every public call returns 0 on success and leaves the TX bytes in RecordInfo[0] once sending has
 * worked.
 */
public class K720_Serial
{
	/**
	 * Returned when the reply does not echo the command byte that was sent.
	 */
	static int     ERR = -1;
	static int     OK = 0;
	static byte    STX = 0x02;
	/**
	 * Returned for input out of range, and also when the device answers 0x4E with error byte 0x00.
	 */
	static int     Bad_Parameter = -200; 	
	// Debug Message Log
	private static String  TAG1 = "Call Function";
	/**
	 * When true, every return path logs its arguments and result under TAG1.
	 */
	private static boolean Debug = true;
			   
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
		
		// The frame uses 9 bytes. The buffer has one spare byte that is never sent.
		byte[] SendBuf = new byte[10];				
		byte[] RecvBuf = new byte[40];	
		int    nRet, i;
		int[]  msgDataLen = new int[2];
		
		// Frame layout is STX, two address digits, a two-byte length, the command bytes, ETX and
		// BCC.
		SendBuf[0] = STX;      		
		// Macine Address
		if((MacAddr >= 0x00)&&(MacAddr <= 0x0F))
		{
			// 00~09
			if((MacAddr >= 0x00)&&(MacAddr <= 0x09))
			{
				// Addresses are sent as two ASCII digits. For example, 7 becomes 0x30 0x37, "07".
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte)(0x30 + MacAddr);
			}
			// 0A~0F
			else
			{
				// For addresses 10 to 15, the digits come from MacAddr - 10. For example, 12
				// becomes 0x31 0x32, "12".
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte)(0x30 + MacAddr - 0x0A);
			}
			
						
			// This is the high byte of the length. The low byte counts only the command and data
			// bytes, not STX, the address, ETX or BCC.
			SendBuf[3] = 0x00;       		
			// Length
			SendBuf[4] = 0x02;            
			//Command ; '<'
			SendBuf[5] = 0x3C;
			// Command ; '1'      
			SendBuf[6] = 0x31;
			//ETX
			SendBuf[7] = 0x03;
			// Bcc     
			SendBuf[8] = CalXOR(SendBuf, 8);	
			// Only the first 9 bytes go out: STX through BCC.
			int nSendLen = 9;
			
			// If sending fails, the call returns at once and RecordInfo[0] is left untouched.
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

			// The reply frame is read into RecvBuf, and msgDataLen[0] receives its length.
			// RecordInfo already holds the TX line at this point.
			nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);						
			if(nRet!=0)
			{				
				if(Debug==true)
					LogUtiltemp1.i(TAG1, "K720_S70GetCardID("+MacAddr+", CardID, RecordInfo)->CommandEX_Addr return "+nRet );	   
				return nRet;
			}				
			else 
			{	
				// Byte 6 of the reply must echo the '<' command byte. Otherwise the reply belongs
				// to a different command.
				if(RecvBuf[6] != SendBuf[5])
				{
					if(Debug==true)	
						LogUtiltemp1.i(TAG1, "K720_S70GetCardID("+MacAddr+", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");	   
					return ERR;
				}			
				else if(RecvBuf[5] == 0x4E)
				{
					// A negative reply (0x4E) whose error byte is 0x00 is reported as a parameter
					// error. Other 0x4E codes fall through and are returned as the raw error byte.
					if(RecvBuf[8] == 0x00)
					{
						if(Debug==true)	
							LogUtiltemp1.i(TAG1, "K720_S70GetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter" );	   
						return Bad_Parameter;
					}				
				}
			}	
			// Anything other than a positive reply (0x50) returns byte 8. That byte is a signed
			// Java byte, so values of 0x80 and above come back negative.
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
		
		// This frame is 17 bytes: 7 header bytes, sector, key type, a 6-byte key, ETX and BCC.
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
			// SectorAddr and _KeyType are not range-checked here. The device judges them.
			SendBuf[7] = SectorAddr;
			SendBuf[8] = _KeyType;	
			//key
			CopyArray(SendBuf, 9, _Key, 0, 6);
			//ETX
			SendBuf[15] = 0x03;
			// Bcc     
			SendBuf[16] = CalXOR(SendBuf, 16);	
			// The 18-byte buffer leaves one spare byte past the 17 that are sent.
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
		
		byte Addr;
		
		// Sectors 0 to 39 are accepted. Sectors 0 to 31 have 4 blocks each, and sectors 32 to 39
		// have 16 blocks each.
		if((SectorAddr >= 0x00)&&(SectorAddr <= 0x27))
		{
			//00 ~ 31
			if((SectorAddr >= 0x00)&&(SectorAddr <= 0x1F))
			{
				if((BlockAddr >= 0x00)&&(BlockAddr <= 0x03))
				{			
					// Blocks are numbered linearly. For example, sector 5, block 2 gives 5*4+2 =
					// 22. The highest address is sector 31, block 3, which gives 127.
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
				// Large sectors start at block 0x80. For example, sector 33, block 15 gives
				// 0x80+0x10+15 = 0x9F. Sector 39, block 15 gives 0xFF. Values of 0x80 and above
				// are negative as Java bytes, but the byte sent is the same.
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
		// The length is 3: 2 command bytes and the block address.
		SendBuf[4] = 0x03;            
		//Command ; '<'
		SendBuf[5] = 0x3C;
		// Command ; '3'      
		SendBuf[6] = 0x33;
		SendBuf[7] = Addr;
		//ETX
		SendBuf[8] = 0x03;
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
		// The length is 19: 2 command bytes, the block address and 16 data bytes.
		SendBuf[4] = 19;            
		//Command ; '<'
		SendBuf[5] = 0x3C;
		// Command ; '4'      
		SendBuf[6] = 0x34;
		SendBuf[7] = Addr;
		
		// Exactly 16 bytes are copied, filling positions 8 to 23 just before ETX.
		CopyArray(SendBuf, 8, BlockData, 0, 16);
		//ETX
		SendBuf[24] = 0x03;
		// Bcc     
		SendBuf[25] = CalXOR(SendBuf, 25);	
		// The buffer has 27 bytes, and only the first 26 are sent.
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
	
	
}
