package FendaTor;

public class K720_Serial {
    static int Bad_Parameter = -200;
    private static boolean Debug = true;
    static int ERR = -1;
    static int OK = 0;
    static byte STX = 2;
    private static String TAG1 = "Call Function";

    public static int K720_ULHalt(byte MacAddr, String[] RecordInfo) {
        byte[] SendBuf = new byte[27];
        byte[] RecvBuf = new byte[40];
        int[] msgDataLen = new int[2];
        SendBuf[0] = STX;
        // Only addresses 0 to 15 are framed. Anything else, including a negative byte, skips the
        // exchange and returns Bad_Parameter without sending anything.
        if (MacAddr >= 0 && MacAddr <= 15) {
            // Address is sent as two ASCII digits
            if (MacAddr >= 0 && MacAddr <= 9) {
                SendBuf[1] = 48;
                SendBuf[2] = (byte) (48 + MacAddr);
            } else {
                SendBuf[1] = 49;
                SendBuf[2] = (byte) (48 + MacAddr - 10);
            }
            // The length is two bytes, high then low. Here it is 2, the two command bytes at 5 and
            // 6, so the frame is always 9 bytes long.
            SendBuf[3] = 0;
            SendBuf[4] = 2;
            SendBuf[5] = 61;
            SendBuf[6] = 52;
            SendBuf[7] = 3;
            // The check byte goes in the last slot, after the closing 3. The count passed to
            // CalXOR is that slot's index, so any change to the frame layout must move both
            // together.
            SendBuf[8] = CalXOR(SendBuf, 8);
            int nSendLen = 9;
            // The send length must match the index after the check byte. If SendData fails, the
            // method returns before RecordInfo is written, so the caller's previous RecordInfo[0]
            // is left untouched.
            int nRet = SendData(SendBuf, 9);
            if (nRet != OK) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_ULHalt(" + MacAddr + ", RecordInfo)->SendData return " + nRet);
                }
                return nRet;
            }
            // RecordInfo[0] is overwritten, not appended, with the transmitted frame. It must be
            // set before CommandEX_Addr runs, because that call receives the same array.
            RecordInfo[0] = "TX: ";
            for (int i = 0; i < nSendLen; i++) {
                String str = RecordInfo[0];
                RecordInfo[0] = String.valueOf(str) + ByteToString(SendBuf[i]);
            }
            RecordInfo[0] = String.valueOf(RecordInfo[0]) + "\r\n";
            nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
            if (nRet != 0) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_ULHalt(" + MacAddr + ", RecordInfo)->CommandEX_Addr return " + nRet);
                }
                return nRet;
            }
            // The reply must carry the command byte that was sent at index 6. Any other reply is
            // treated as belonging to a different command and gives ERR.
            if (RecvBuf[6] != SendBuf[5]) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_ULHalt(" + MacAddr + ", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                }
                return ERR;
            }
            // A reply with 78 at index 5 and a zero code at index 8 is reported as Bad_Parameter.
            // It is checked before the general non-80 case, so that reply never reaches the
            // raw-code return.
            if (RecvBuf[5] == 78 && RecvBuf[8] == 0) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_ULHalt(" + MacAddr + ", RecordInfo) return Bad_Parameter");
                }
                return Bad_Parameter;
            }
            // Any reply other than 80 at index 5 returns the device's code byte. It is
            // sign-extended, so a code of 0x80 or above comes back negative and can collide with
            // ERR or Bad_Parameter.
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
            SendBuf[7] = 3;
            SendBuf[8] = CalXOR(SendBuf, 8);
            int nSendLen = 9;
            int nRet = SendData(SendBuf, 9);
            if (nRet != OK) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo)->SendData return " + nRet);
                }
                return nRet;
            }
            RecordInfo[0] = "TX: ";
            for (int i = 0; i < nSendLen; i++) {
                String str = RecordInfo[0];
                RecordInfo[0] = String.valueOf(str) + ByteToString(SendBuf[i]);
            }
            RecordInfo[0] = String.valueOf(RecordInfo[0]) + "\r\n";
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
            // The ATR length is msgDataLen[0] minus 10, read from index 8. For example,
            // msgDataLen[0] = 30 copies 20 bytes. szATR must hold at least that many bytes. A
            // value under 10 gives a negative count, and whatever CopyArray does with it is not
            // checked here.
            CopyArray(szATR, 0, RecvBuf, 8, msgDataLen[0] - 10);
            if (Debug) {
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
     * This sends _datalen bytes of _APDUData on channel SCH. On OK, RCH[0] receives the reply byte
     * at index 8, and _exData and recvlen[0] receive the remaining payload.
     */
    public static int K720_CPUAPDU(byte MacAddr, byte SCH, int _datalen, byte[] _APDUData, byte[] RCH, byte[] _exData,
            int[] recvlen, String[] RecordInfo) {
        byte[] SendBuf = new byte[300];
        byte[] RecvBuf = new byte[300];
        int[] msgDataLen = new int[2];
        // The outer length covers the two command bytes, SCH and the two inner length bytes, plus
        // the APDU: 5 + _datalen. For example, _datalen 20 gives 25, framed as 0 and 25.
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
            SendBuf[3] = (byte) (templen / 256);
            SendBuf[4] = (byte) (templen % 256);
            SendBuf[5] = 71;
            SendBuf[6] = 51;
            SendBuf[7] = SCH;
            // The inner length repeats the APDU size, high byte first. The device therefore sees
            // the size twice, once in the frame length and once here.
            SendBuf[8] = (byte) (_datalen / 256);
            SendBuf[9] = (byte) (_datalen % 256);
            // SendBuf holds 300 bytes and the frame takes 12 + _datalen, so _datalen must not
            // exceed 288. Nothing here checks that limit before writing.
            CopyArray(SendBuf, 10, _APDUData, 0, _datalen);
            SendBuf[10 + _datalen] = 3;
            // For an APDU the check byte sits at 11 + _datalen. Its index is also the count passed
            // to CalXOR, as in the fixed-length commands.
            SendBuf[11 + _datalen] = CalXOR(SendBuf, 11 + _datalen);
            int nSendLen = 12 + _datalen;
            int nRet = SendData(SendBuf, 12 + _datalen);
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
                String str = RecordInfo[0];
                RecordInfo[0] = String.valueOf(str) + ByteToString(SendBuf[i]);
            }
            RecordInfo[0] = String.valueOf(RecordInfo[0]) + "\r\n";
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
            RCH[0] = RecvBuf[8];
            // The APDU reply starts one byte later than the ATR reply because RCH occupies index
            // 8, so 11 is subtracted. For example, msgDataLen[0] = 15 gives recvlen 4, copied from
            // index 9.
            recvlen[0] = msgDataLen[0] - 11;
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
     * This sends a raw command of length bytes from p_Cmd. It waits only for K720_AckEnq and reads
     * no data reply.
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
            // The frame length here is the caller's length, with no command bytes added. A 20-byte
            // SendBuf leaves room for at most 13 command bytes, and that limit is not checked.
            SendBuf[3] = (byte) (length / 256);
            SendBuf[4] = (byte) (length % 256);
            int i;
            for (i = 0; i < length; i++) {
                SendBuf[5 + i] = p_Cmd[i];
            }
            SendBuf[5 + length] = 3;
            // The check byte sits at 6 + length, right after the closing 3 at 5 + length.
            SendBuf[6 + length] = CalXOR(SendBuf, 6 + length);
            int nSendLen = 7 + length;
            int nRet = SendData(SendBuf, 7 + length);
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
                String str = RecordInfo[0];
                RecordInfo[0] = String.valueOf(str) + ByteToString(SendBuf[i]);
            }
            RecordInfo[0] = String.valueOf(RecordInfo[0]) + "\r\n";
            // Success means only that K720_AckEnq returned 0. Unlike the other commands, no reply
            // contents are checked.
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
     * This sends the fixed state query. On OK, StateInfo holds the state bytes and RecordInfo[0]
     * starts with the transmitted frame.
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
            SendBuf[7] = 3;
            SendBuf[8] = CalXOR(SendBuf, 8);
            int nSendLen = 9;
            int nRet = SendData(SendBuf, 9);
            if (nRet != OK) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_Query(" + MacAddr + ", StateInfo, RecordInfo)->SendData return " + nRet);
                }
                return nRet;
            }
            RecordInfo[0] = "TX: ";
            for (int i = 0; i < nSendLen; i++) {
                String str = RecordInfo[0];
                RecordInfo[0] = String.valueOf(str) + ByteToString(SendBuf[i]);
            }
            RecordInfo[0] = String.valueOf(RecordInfo[0]) + "\r\n";
            nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
            if (nRet != 0) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_Query(" + MacAddr + ", StateInfo, RecordInfo)->CommandEX_Addr return " + nRet);
                }
                return nRet;
            }
            // The query replies are checked against the fixed bytes 70 (0x46) at index 6 and 83
            // (0x53) at index 5, not against the sent command byte.
            if (RecvBuf[6] != 70) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_Query(" + MacAddr + ", StateInfo, RecordInfo)->RecvBuf[6] != 0x46 return -1");
                }
                return ERR;
            }
            if (RecvBuf[5] != 83) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_Query(" + MacAddr + ", StateInfo, RecordInfo)->RecvBuf[5] != 0x53 return -1");
                }
                // On a non-83 reply the byte at index 7 is returned, not ERR. The value reaching
                // the caller is that byte.
                return RecvBuf[7];
            }
            // Three state bytes are copied from index 7, so StateInfo must hold at least 3.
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
     * This follows the same exchange as K720_Query with a different command pair. Only the copied
     * state length differs.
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
            SendBuf[7] = 3;
            SendBuf[8] = CalXOR(SendBuf, 8);
            int nSendLen = 9;
            int nRet = SendData(SendBuf, 9);
            if (nRet != OK) {
                if (Debug) {
                    LogUtiltemp1.i(TAG1,
                            "K720_SensorQuery(" + MacAddr + ", StateInfo, RecordInfo)->SendData return " + nRet);
                }
                return nRet;
            }
            RecordInfo[0] = "TX: ";
            for (int i = 0; i < nSendLen; i++) {
                String str = RecordInfo[0];
                RecordInfo[0] = String.valueOf(str) + ByteToString(SendBuf[i]);
            }
            RecordInfo[0] = String.valueOf(RecordInfo[0]) + "\r\n";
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
            // The sensor query copies four state bytes from index 7, one more than K720_Query, so
            // StateInfo must hold at least 4.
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
}
