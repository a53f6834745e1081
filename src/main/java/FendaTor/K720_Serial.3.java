package FendaTor;

public class K720_Serial {
	/**
	 * ERR and OK are static but not final, so any code in the package can reassign them and change
	 * what every method returns.
	 */
	static int ERR = -1;
	static int OK = 0;

	static byte STX = 0x02;

	/**
	 * Also returned when the device sends a negative reply with error byte 0.
	 */
	static int Bad_Parameter
       = -200;

	private static String TAG1 = "Call Function";
	/**
	 * When set, each return path logs its arguments and result.
	 */
	private static boolean Debug = true;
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

		// Only addresses 0 to 15 are accepted. The address goes out as two ASCII decimal digits in
		// bytes 1 and 2, so 12 is sent as 0x31 0x32 ("12") and 7 as 0x30 0x37 ("07").
		if((MacAddr < 0) || (MacAddr > 0x0F)){
			// ByteArrayToString still reads BlockData while this message is built, even on the
			// bad-address path.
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
		// Bytes 3 and 4 hold the length of the body from byte 5 to byte 23: 0x0013 is 19, which is
		// 2 command bytes, 1 block byte and 16 value-block bytes. Change it whenever the frame
		// layout changes.
		SendBuf[4] = 0x13;
		SendBuf[5] = 0x3B;
		SendBuf[6] = 0x35;
		// This is the absolute block number, with four blocks per sector. Sector 3, block 2 gives
		// 14. The cast keeps only the low 8 bits, so a result above 255 wraps around.
		SendBuf[7] = (byte)((SectorAddr*4) + BlockAddr);
		// Value block layout: value, inverted value, value, then address / inverted address pairs
		CopyArray(SendBuf, 8, BlockData, 0, 4);

		// Bytes 12 to 15 hold the bitwise inverse of the value. BlockData is indexed directly
		// here, so it must hold at least 4 bytes or this throws.
		for(i = 0; i < 4; i++)
		{
			SendBuf[12 + i] = (byte)(~BlockData[i]);
		}
		
		CopyArray(SendBuf, 16, BlockData, 0, 4);
		
		// Bytes 20 to 23 alternate the block number and its inverse: addr, ~addr, addr, ~addr. For
		// block 14 that is 0x0E 0xF1 0x0E 0xF1.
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
		
		// 0x03 ends the frame. The checksum byte after it comes from CalXOR, which is given the 25
		// bytes before it, so the end byte is included.
		SendBuf[24] = 0x03;
		SendBuf[25] = CalXOR(SendBuf, 25);		
		// Only 26 of the 27 buffer bytes are sent.
		nSendLen = 26;
		
		nRet = SendData(SendBuf, nSendLen);
		if(nRet != OK)
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->SendData return " + nRet);		
			return nRet;
		}
		
		// RecordInfo must have at least one element. Its first entry is overwritten with the sent
		// frame only after SendData succeeds, so on a send failure it keeps whatever the caller
		// passed in.
		RecordInfo[0] = "TX: ";
		for(i=0;i<nSendLen;i++)
		RecordInfo[0] += ByteToString(SendBuf[i]);
		RecordInfo[0] += "\r\n";
			
		// RecordInfo is passed on here after the "TX: " line has been written into it.
		nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if(nRet != 0)
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->CommandEX_Addr return " + nRet);	
			return nRet;
		}
		
		// The reply must echo the command byte 0x3B (or 0x3C) at RecvBuf[6]. Any other value is
		// treated as a mismatched reply and returns ERR.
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
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return " + RecvBuf[8]);	
			// For any other non-positive reply, the device error byte is returned. It is a signed
			// byte, so values above 0x7F come back negative and can collide with ERR (-1) or other
			// negative codes.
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
		// The length 0x0007 covers bytes 5 to 11: 2 command bytes, 1 block byte and the 4-byte
		// amount.
		SendBuf[4] = 0x07;
		SendBuf[5] = 0x3B;
		// 0x36 selects increment. Otherwise the frame matches K720_S50Decrement, which uses 0x37.
		SendBuf[6] = 0x36;
		SendBuf[7] = (byte)((SectorAddr*4) + BlockAddr);
		// Only the first 4 bytes of BlockData are sent. The amount is passed in the byte order the
		// caller supplies.
		CopyArray(SendBuf, 8, BlockData, 0, 4);

		SendBuf[12] = 0x03;
		// The checksum covers bytes 0 to 12, including the end byte.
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
		SendBuf[6] = 0x37;
		// This block number follows the same sector*4+block rule, and wraps the same way, as in
		// K720_S50InitValue.
		SendBuf[7] = (byte)((SectorAddr*4) + BlockAddr);
		CopyArray(SendBuf, 8, BlockData, 0, 4);
				
		SendBuf[12] = 0x03;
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
	 * Sends command 0x3B 0x38 with no data and checks the reply the same way as the other S50
	 * calls.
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
		// The length 0x0002 counts only the two command bytes at 5 and 6.
		SendBuf[4] = 0x02;
		SendBuf[5] = 0x3B;
		SendBuf[6] = 0x38;
		SendBuf[7] = 0x03;
		// The checksum covers the first 8 bytes, ending with 0x03 at byte 7. This is a 9-byte
		// frame in a 10-byte buffer.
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
	 * Sends command 0x3C 0x30 with no data. It returns OK only when the reply is positive ('P')
	 * and echoes 0x3C.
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
		// This call uses command group 0x3C, so the echo check below compares against 0x3C rather
		// than 0x3B.
		SendBuf[5] = 0x3C;
		SendBuf[6] = 0x30;
		SendBuf[7] = 0x03;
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

}
