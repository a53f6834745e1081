package FendaTor;

/**
 * Static helpers that build K720 frames for S50 card commands, send them and read the reply. Each
 * returns OK, ERR, Bad_Parameter, a send or exchange error code, or the device's error byte.
 */
public class K720_Serial {
	static int ERR = -1;
	static int OK = 0;
	static byte STX = 0x02;
	static int Bad_Parameter = -200;
	private static String TAG1 = "Call Function";
	private static boolean Debug = true;


	// -------- S50 --------
	public static int K720_S50GetCardID(byte MacAddr, byte[] CardID, String[] RecordInfo)
	{
		int nRet, nSendLen = 0;
		int []msgDataLen = new int[2];
		byte []SendBuf = new byte[10];
		byte []RecvBuf = new byte[40];

		SendBuf[0] = STX;

		// Only addresses 0 to 15 fit the two ASCII digits written below, so anything else is
		// refused before any byte is sent.
		if (!(MacAddr >= 0 && MacAddr <= 15))
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		// The address goes out as two ASCII decimal digits. For example, 7 becomes '0','7'
		// (0x30,0x37) and 12 becomes '1','2' (0x31,0x32).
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
		// Bytes 3 and 4 are a big-endian payload length. The payload here is ';' plus '1', so the
		// length is 2.
		SendBuf[3] = 0x00;
		SendBuf[4] = 0x02;
		SendBuf[5] = ';';

		SendBuf[6] = '1';
		SendBuf[7] = 0x03;
		// The XOR byte covers the frame built so far, up to and including the 0x03 end byte, so it
		// must be written last.
		SendBuf[8] = CalXOR(SendBuf, 8);

		nSendLen = 9;

		nRet = SendData(SendBuf, nSendLen); 
		if (nRet != OK)
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		// The TX trace is written only after the send succeeds, and CommandEX_Addr is handed the
		// same RecordInfo array. RecordInfo must have at least one slot.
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


		// The reply must echo the ';' command byte at index 6. Any other reply is treated as a
		// mismatch and rejected.
		if (RecvBuf[6] != SendBuf[5])
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		// A negative reply with code 0 is reported as Bad_Parameter. A negative reply with any
		// other code drops through to return that code.
		if (RecvBuf[5] == 'N')
		{
			if (RecvBuf[8] == 0x00)
			{
				if (Debug == true)
					LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
				return Bad_Parameter;
			}
		}
		if (RecvBuf[5] == 'P')
		{
			// Reply length minus 10 bytes are copied from index 8, so CardID must be large enough
			// to hold them. The log shows only the first 4 bytes.
			CopyArray(CardID, 0, RecvBuf, 8, (msgDataLen[0] -10));
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr + ", \"" + ByteArrayToString(CardID, 4) + "\", RecordInfo) return OK");
			return OK;
		}
		if (Debug == true)
			LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
		// The device code byte is returned as a signed value, so codes of 0x80 and above come back
		// negative.
		return RecvBuf[8];
	}

	/**
	 * Loads a 6-byte key for a sector. _Key must hold at least 6 bytes, which are copied into
	 * bytes 9 to 14.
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
		// The payload is ';', '2', the sector, the key type and 6 key bytes, so the length is 10
		// (0x0a).
		SendBuf[4] = 0x0a;
		SendBuf[5] = ';';
		SendBuf[6] = '2';

		SendBuf[7] = SectorAddr;
		SendBuf[8] = _KeyType;
		CopyArray(SendBuf, 9, _Key, 0, 6);
		SendBuf[15] = 0x03;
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
			// A positive reply carries no data for this command.
			return OK;
		}
		if (Debug == true)
			LogUtiltemp1.i(TAG1, "K720_S50LoadSecKey(" + MacAddr + ", " + SectorAddr + ", " + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return " + RecvBuf[8]);
		return RecvBuf[8];
	}

	/**
	 * Reads one 16-byte block, addressed by sector and block within the sector.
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
		// The payload is ';', '3' and the absolute block number, so the length is 3.
		SendBuf[4] = 0x03;
		SendBuf[5] = ';';
		SendBuf[6] = '3';

		// The absolute block number is four blocks per sector, so sector 3, block 2 gives 14. The
		// cast keeps only the low 8 bits.
		SendBuf[7] = (byte)(SectorAddr * 4 + BlockAddr);
		SendBuf[8] = 0x03;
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
			// BlockData must hold the reply length minus 10 bytes. The log prints 16 bytes.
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
	 * Writes 16 bytes to one block. BlockData must hold at least 16 bytes.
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
		// The payload is ';', '4', the block number and 16 data bytes, so the length is 19 (0x13).
		SendBuf[4] = 0x13;
		SendBuf[5] = ';';
		SendBuf[6] = '4';
		// This uses the same four-blocks-per-sector numbering as K720_S50ReadBlock.
		SendBuf[7] = (byte)(SectorAddr * 4 + BlockAddr);
		CopyArray(SendBuf, 8, BlockData, 0, 16);

		SendBuf[24] = 0x03;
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

		nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if (nRet != 0)
		{
			if (Debug == true)
				LogUtiltemp1.i(TAG1, "K720_S50WriteBlock(" + MacAddr + ", " + SectorAddr + ", " + BlockAddr+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}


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
}
