package FendaTor;

public class K720_Serial {

	static int OK = 0;
	
	static byte ENQ = 0x05;
	static int ACK = 0x06;
	static byte STX = 0x02;	
	static int Bad_Parameter = -200;
	static int Bad_CheckAck = -120;
	
	private static boolean Debug = true;
	private static String TAG1 = "Call Function";
	
	//Test MAC
	public static int K720_AutoTestMac(byte MacAddr, String[] RecordInfo) {
		byte[] SendBuf = new byte[20];
		byte[] RecvBuf = new byte[200];		
		int nSendLen = 0, nRet = 0, i;				
		
		//Check Parameter
		do {			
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
				
				nRet = Bad_Parameter;
				break;
			}
			
			// These two bytes are the length of the command field that follows, high byte first;
			// both commands here are two bytes long.
			SendBuf[nSendLen++] = 0x00;						
			SendBuf[nSendLen++] = 0x02;	
			//SendBuf Command
			SendBuf[nSendLen++] = 0x52;
			SendBuf[nSendLen++] = 0x53;	
			
			SendBuf[nSendLen++] = 0x03;									
			//XOR check byte over all bytes before it
			SendBuf[nSendLen] = CalXOR(SendBuf, nSendLen);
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
			
			
			if(nRet != OK) {
				break;
			}
									
			
			// Each log stage replaces RecordInfo[0] instead of appending, so after a successful
			// call it holds only the final TX line. RecordInfo must have at least one slot.
			RecordInfo[0] = "RX: ";
			for(i = 0 ; i<3; i++) {				
				RecordInfo[0] += ByteToString(RecvBuf[i]);						
			}						
			RecordInfo[0] += "\r\n";
			
			// Only the first reply byte is checked against ACK; the other two bytes are logged but
			// not compared with the address.
			if(RecvBuf[0] != ACK) {
				nRet = Bad_CheckAck;
				break;
			}
			

			//ENQ
			SendBuf[0] = ENQ;
			// This reuses SendBuf, so only byte 0 is replaced by ENQ while bytes 1 and 2 still
			// hold the two address characters from the command frame; the ENQ frame is therefore
			// ENQ plus the device address.
			nRet = SendData(SendBuf, 3);				
			
			if(nRet != OK) {
				break;
			}
			
			RecordInfo[0] = "TX: ";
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
		byte[] SendBuf = new byte[20];
		byte[] RecvBuf = new byte[50];
		int nSendLen = 0, nRet = 0;
		int[] msgDataLen = new int[2];
		
		//Check Parameter
		do {			
			// The frame is STX, two address characters, two length bytes, a two-byte command, ETX
			// and an XOR byte, which is 9 bytes in total within the 20-byte buffer.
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
			
			SendBuf[nSendLen++] = 0x03;									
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

			
			// This is called only after the command frame is sent and logged, so it receives the
			// device's reply to that frame.
			nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);			
							
			if(nRet != OK) {
				if(Debug) LogUtiltemp1.i(TAG1, "K720_GetVersion(" + MacAddr + ", Version, RecordInfo)->CommandEX_Addr return " + nRet);
				
				break;
			}
			
			// The version text starts at offset 8 of the reply and its length is the reported
			// frame length minus 10; a reply shorter than 10 gives a negative count, and Version
			// must hold at least msgDataLen[0]-10 bytes.
			CopyArray(Version, 0, RecvBuf, 8, msgDataLen[0]-10);	
			
			if(Debug) LogUtiltemp1.i(TAG1, "K720_GetVersion(" + MacAddr + ", \"" + ByteToString(Version, msgDataLen[0]-10) + "\", RecordInfo) return OK");
			
			nRet = OK;
		} while(false);		
						
		return nRet;
	}
	
	
	/**
	 * Maps a return code to a message. When LanguageFlag is 0 the text is Chinese; any other value
	 * gives English. Negative codes come from this side, for example -200 is Bad_Parameter and
	 * -120 is Bad_CheckAck. Non-negative codes are device status values. Codes not listed give an
	 * empty string in Chinese and "Undefine Error Code" in English.
	 */
	static public String ErrorCode(int Error_Code, int LanguageFlag) {
		String ErrorString = "";
		
		if(LanguageFlag == 0) {
			//Chinese
			switch (Error_Code) {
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
				// The Chinese and English tables do not hold the same codes. -3, -999 and -998
				// appear only in this table, and -999 and -998 map to an empty string, the same
				// result as an unlisted code.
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
				case -1:
					ErrorString = "一般错误";	
					break;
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
				// Codes 5 to 7 are not aligned with the Chinese table. Here 5 repeats the
				// undefined-command text and 6 and 7 give the over- and under-voltage messages,
				// while the Chinese table uses 5 and 6 for those and 7 for missing main power.
				case 5:
					ErrorString = "Undefine Command";
					break;
				case 6:
					ErrorString = "Power Error, Vlotage is exceed 13V";
					break;
				case 7:
					ErrorString = "Power Error, Vlotage is less than 10V";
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
				// -1 gives a parameter message here, while the Chinese table gives a general-error
				// message for the same code.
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
