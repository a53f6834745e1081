package FendaTor;

/**
 * Static helpers that build one framed command for the device, send it, and check the reply. Each
 * returns OK (0), ERR (-1), Bad_Parameter (-200), a SendData or CommandEX_Addr failure code, or
 * the status byte the device sends back.
 */
public class K720_Serial {
	static int ERR = -1;
	static int OK = 0;
	static byte STX = 0x02;
	static int Bad_Parameter = -200;
	private static String TAG1 = "Call Function";
	private static boolean Debug = true;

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
		int nrtn;
		int nSendLen=0;  //封包送出長度
		byte Addr;
		// 27 bytes is exactly one init frame: STX, 2 address, 2 length, 2 command, 1 block, 16
		// data bytes, ETX and XOR.
		byte[] SendBuf = new byte[27];
		byte[] RecvBuf = new byte[40];
  		// BlockData must hold at least 4 bytes even when the parameters are rejected, because the
  		// Debug logging reads 4 bytes from it. RecordInfo must have at least one slot.
  		int[] RecvLen = new int[2];  //接收到的訊息長度

		SendBuf[nSendLen++] = STX;
		//機器位置
		//000~015
		if (MacAddr >= 0 && MacAddr <= 15){
			//000~009
			if (MacAddr >= 0 && MacAddr <= 9){
				// The machine address goes out as two ASCII digits, with 48 being '0'. For
				// example, MacAddr 7 is sent as '0','7' and MacAddr 12 as '1','2'.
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
			if (SectorAddr >= 0 && SectorAddr <= 39){
				//扇區0~31每區4塊(B0~B127)
				if (SectorAddr >= 0 && SectorAddr <= 31){
					// Sectors 0 to 31 have 4 blocks each, so blocks 4 to 15 are valid only in
					// sectors 32 to 39.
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
				// 19 is the count of the 2 command bytes, the block byte and the 16 data bytes.
				// Change it together with the number of bytes appended below.
				SendBuf[nSendLen++] = 19;
				SendBuf[nSendLen++] = 60;
				SendBuf[nSendLen++] = 53;
				//塊位置
				SendBuf[nSendLen++] = Addr;
				//初始值
				CopyArray(SendBuf, nSendLen, BlockData, 0, 4);
				nSendLen += 4;
				//初始值反碼
				for (int i = 0; i < 4; i++){
					// The data section is the value, its bitwise complement, the value again, and
					// then the block address alternating with its complement (Addr, ~Addr, Addr,
					// ~Addr).
					SendBuf[nSendLen + i] = (byte)(~BlockData[i]);
				}
				nSendLen += 4;
				//初始值復碼
				CopyArray(SendBuf, nSendLen, BlockData, 0, 4);
				nSendLen += 4;
				//塊位置與其反碼交替
				for (int i = 0; i < 4; i++){
					if (i % 2 == 0)
						SendBuf[nSendLen + i] = Addr;
					else
						SendBuf[nSendLen + i] = (byte)(~Addr);
				}
				nSendLen += 4;
				//ETX
				SendBuf[nSendLen++] = 0x03;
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
		for(int i=0; i< nSendLen; i++){
			RecordInfo[0] += ByteToString(SendBuf[i]);
		}
		RecordInfo[0] += "\r\n";
		//接收封包
		nrtn = CommandEX_Addr(MacAddr, RecvBuf, RecvLen, RecordInfo);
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
		// Anything other than a 'P' reply (80) returns the device's status byte at offset 8. That
		// value can be any byte, including 0, which matches OK.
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
		// Only 14 of the 27 bytes are used here: STX, 2 address, 2 length, 2 command, 1 block, 4
		// value bytes, ETX and XOR.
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
			if (SectorAddr >= 0 && SectorAddr <= 39){
				//扇區0~31每區4塊(B0~B127)
				if (SectorAddr >= 0 && SectorAddr <= 31){
					// Block numbering follows the same rules as K720_S70InitValue: 4 blocks per
					// sector below 32 and 16 per sector from 32 to 39.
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
				// 7 is the count of the 2 command bytes, the block byte and the 4 value bytes.
				// Unlike the init frame, the value is sent once, with no complement copies.
				SendBuf[nSendLen++] = 7;
				SendBuf[nSendLen++] = 60;
				SendBuf[nSendLen++] = 54;
				//塊位置
				SendBuf[nSendLen++] = Addr;
				//遞增值
				CopyArray(SendBuf, nSendLen, BlockData, 0, 4);
				nSendLen += 4;
				//ETX
				SendBuf[nSendLen++] = 0x03;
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
		// A non-'P' reply returns the raw status byte at offset 8, which may be negative or 0.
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
				// The frame layout matches K720_S70Increment and only the second command byte
				// differs, so the length stays 7.
				SendBuf[nSendLen++] = 7;
				SendBuf[nSendLen++] = 60;
				SendBuf[nSendLen++] = 55;
				//塊位置
				SendBuf[nSendLen++] = Addr;
				//遞减值
				CopyArray(SendBuf, nSendLen, BlockData, 0, 4);
				nSendLen += 4;
				//ETX
				SendBuf[nSendLen++] = 0x03;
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

}
