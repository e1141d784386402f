/*
 * Encodes text as PrintBlue does, then maps every byte through PrintBlue's table.
 */
package com.welvolia.temporg.util;

import com.welvolia.temporg.service.PrintBlue;

/**
 * 加密打印机的数据转换。printType 由 BlueToothService 连接打印机时按设备名设置：
 * "encrypt" 时每段数据经 encryptStr 后写出，否则按普通文本打印。
 */
public class EncryStrUtils {

	public static String printType;

	/** 按打印机字符集（同 PrintBlue）取字节，再逐字节查 PrintBlue 的加密表 */
	public static byte[] encryptStr(String str) {
		byte[] src = PrintBlue.toPrintBytes(str);
		byte[] out = new byte[src.length];
		for (int i = 0; i < src.length; i++) {
			// & 0xFF turns a negative byte into an index from 128 to 255; for example, -1 becomes
			// 255.
			out[i] = (byte) PrintBlue.printer_encrypt_byte[src[i] & 0xFF];
		}
		return out;
	}
}
