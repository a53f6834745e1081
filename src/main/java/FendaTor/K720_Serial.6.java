package FendaTor;

/**
 * Every call sends one frame and waits for one reply. The frame is STX, a two-digit ASCII address,
 * two header bytes, a command pair, any parameters, 0x03, then an XOR check byte. The reply must
 * echo the command pair.
 */
public class K720_Serial {
	
	static int OK=0;
	static int ERR=-1;
	static byte STX=0x02;
	static int Bad_Parameter=-200;
	
	private static String TAG1 = "Call Function";
	private static boolean Debug=true;
	
	public static int K720_S70Halt(byte MacAddr,String[] RecordInfo){
		int  Retval = OK;

		byte[] SendBuf = new byte[10];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2]; 
		
		SendBuf[0] = STX;
		
		// Only addresses 0 to 15 can be encoded in the two ASCII digits, so anything else is
		// rejected before a frame is built.
		if((MacAddr<0)||(MacAddr>15)){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo) return Bad_Parameter");	
			return (Bad_Parameter);
		}
		else{
			if(MacAddr<=9&&MacAddr>=0){
				SendBuf[1] = '0';					
				SendBuf[2] = (byte)('0'+MacAddr);	
			}
			else{
				// Addresses 10 to 15 become '1' followed by the units digit, so address 12 is sent
				// as "12".
				SendBuf[1] = '1';					
				SendBuf[2] = (byte)('0'+(MacAddr-10));	
			}
		}
		SendBuf[3] = 0;										
		SendBuf[4] = 0x02;									
		SendBuf[5] = '<';									
		SendBuf[6] = '8';									
		SendBuf[7] = 0x03;									
		// The check byte is computed from the first 8 bytes, STX through 0x03, so it must be set
		// after every other byte is in place.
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
		
		// RecvBuf[6] must match the command byte that was sent. A reply for a different command
		// returns ERR.
		if(RecvBuf[6]!=SendBuf[5]){
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + ERR);
			return ERR;
		}
		
		// An 'N' reply with code 0 is reported as Bad_Parameter, not as 0. Returning 0 would look
		// the same as OK.
		if ((RecvBuf[5] == 'N') && (RecvBuf[8] == 0)) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo) return Bad_Parameter");
			return (Bad_Parameter);
		}

		// Any status other than 'P' returns the device code in RecvBuf[8]. Being a byte, codes of
		// 0x80 and above come back as negative values.
		if (RecvBuf[5] != 'P') {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}

		if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo) return OK");	
		return (OK);
	}
	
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
		SendBuf[7] = 0x03;									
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
		SendBuf[7] = 0x03;									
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
			
		// msgDataLen[0] minus 10 framing bytes is the ID length; a 14-byte reply yields 4 ID
		// bytes. CardID must be large enough to hold it. The log line prints only the first 4
		// bytes.
		CopyArray(CardID, 0, RecvBuf, 8, msgDataLen[0]-10);
		
		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", \"" + ByteArrayToString(CardID, 4) + "\", RecordInfo) return OK");	
		return (OK);
	}
	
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
		// Sector addresses outside 0 to 15 are rejected, and unlike the address check, nothing is
		// logged.
		if((SectorAddr<0)||(SectorAddr>15))
			return (Bad_Parameter);
		else
			SendBuf[3] = 0;									
		SendBuf[4] = 0x03;
		SendBuf[5] = '=';
		SendBuf[6] = '2';
		// The sector address is sent as a raw byte, not as ASCII digits, so the frame is one byte
		// longer and the check byte moves to index 9.
		SendBuf[7] = SectorAddr;
		SendBuf[8] = 0x03;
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
		
		// BlockData receives msgDataLen[0] minus 10 bytes. The log line assumes 16 bytes, so
		// BlockData must hold at least that many.
		CopyArray(BlockData, 0, RecvBuf, 8, msgDataLen[0]-10);

		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");		
		return (OK);
	}
	
	public static int K720_ULWriteBlock(byte MacAddr,byte SectorAddr, byte[] BlockData, String[] RecordInfo){
		int  Retval = OK;

		byte[] SendBuf = new byte[30];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2]; 
		
		SendBuf[0] = STX;
		if((MacAddr<0)||(MacAddr>15)){
			// BlockData is read here even on the error path, so it must hold at least 16 bytes
			// before any validation happens.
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
		if((SectorAddr<0)||(SectorAddr>15))
			return (Bad_Parameter);
		else
			SendBuf[3] = 0;				
		SendBuf[4] = 0x03;
		SendBuf[5] = '=';
		SendBuf[6] = '3';	
	
		SendBuf[7] = SectorAddr;
		// Exactly 16 bytes of BlockData fill indexes 8 to 23, so BlockData must hold at least 16
		// bytes. The 0x03 terminator and the check byte follow at 24 and 25.
		CopyArray(SendBuf, 8, BlockData, 0, 16);
		SendBuf[24] = 0x03;									
		
		// The check byte covers bytes 0 to 24, including the block data. Any change to the data
		// after this line would make the check byte wrong.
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
}
