/*
 * Sends text to a paired Bluetooth printer over an RFCOMM socket. Creating an instance posts a
 * message to its handler, whose handleMessage calls find. find reuses the static socket if there
 * is one; otherwise a background thread picks a bonded device by name, sets the static printType,
 * connects and calls startPrint. startPrint either writes the text's encoded bytes as they are, or
 * turns them into a hex string, splits it into 300-character chunks, converts each pair of hex
 * digits through getEncryStr and doData, and joins the chunks for runPrint. The socket and
 * printType are static, so every instance shares one connection and one mode.
 */
package com.welvolia.temporg.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PrintBlue {
    private static final String TAG = "PrintBlue";
    private String mContent;
    private String connectStatus;
    private byte[] copyChar;
    /**
     * Rebuilt on each runPrint call from three entries of printer_encrypt_byte.
     */
    private static byte[] commandBuffer = null;
    BluetoothAdapter btAdapt1;
    /**
     * Parsed with UUID.fromString on find's background thread to choose the RFCOMM service record
     * to connect to.
     */
    static final String SPP_UUID_1 = "";
    private static int bitNum = 1;

    /**
     * Holds one byte array per 300-character chunk during startPrint; it is static, so it is
     * cleared before each split and read back by index, and its order must match bitmapStr.
     */
    private static ArrayList byteBuf = new ArrayList();
    private static boolean encrypt = false;
    private static int bit = 0;
    /**
     * Counts every hex pair converted by getEncryStr across all instances; the shown code only
     * increments it.
     */
    static int digui = 0 ;
    /**
     * The assembled payload from startPrint, sized to half the hex string's length, which is one
     * byte per source byte.
     */
    private static byte[] encryptChar;
    private byte[] LogoByte;
    private static int bitmapHigh = 0;
    List<String> lstDevices1 = new ArrayList<String>();
    /**
     * Shared connection: find reuses it when it is non-null, and a failed connect or a failed
     * runPrint sets it back to null so that a new socket is opened next time.
     */
    public static BluetoothSocket btSocket1;
    public OutputStream mOutputStream1;

    private Context mContext;
    private byte[] readByte;
    private int copyLen = 0;

    /**
     * Built without a Looper argument, so it is bound to the Looper of the thread that constructs
     * PrintBlue; that thread must have a Looper, and the first call to find runs there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    find(mContent);
                    break;

            }
        }
    };

    /**
     * Stores the text and defers find until the handler processes message 0, so the constructor
     * returns before any Bluetooth work starts.
     */
    public PrintBlue(String content) {
        mContent = content;
        handler.sendEmptyMessage(0);
    }

    /**
     * Prints content on the existing connection, or opens one on a new thread; on that path the
     * first exception returns from the thread instead of retrying.
     */
    public void find(String content) {

        btAdapt1 = BluetoothAdapter.getDefaultAdapter();


        // Reusing the socket keeps the printType chosen when it was opened, while the remote
        // device's name still selects startPrint's branch.
        if (btSocket1 != null) {
            System.out.println("yaoxh1:btSocket1 is not null");
            System.out.println(""+btSocket1.getRemoteDevice().getAddress().toString());
            startPrint(content, btSocket1.getRemoteDevice().getName());
        } else {
            System.out.println("");
            // Connecting blocks, so it runs off the calling thread; startPrint, and with it the
            // write, then also runs on this thread.
            new Thread() {
                public void run() {
                    UUID uuid = UUID.fromString(SPP_UUID_1);
                    String address="";

                    // Connect to a paired printer; a failed write clears the socket and connects again
                    while (btSocket1 == null) {
                        String deviceName="";
                        try {


                            // Scans bonded devices in the set's iteration order and stops at the
                            // first name that matches either check; the first check selects the
                            // substituted-byte mode, and the RunToFree name selects the plain
                            // mode.
                            Set<BluetoothDevice> btDevices = btAdapt1.getBondedDevices();
                            if (btDevices.size() > 0) {
                                for (Iterator<BluetoothDevice> iterator = btDevices.iterator(); iterator
                                        .hasNext(); ) {
                                    BluetoothDevice device = iterator.next();

                                    deviceName = device.getName();

                                    if(deviceName .equals("")|| deviceName.equals("")||deviceName.equals("Printer")||deviceName.equals("anquan365")){
                                        System.out.println(""+deviceName);
                                        address = device.getAddress();
                                        printType = "encrypt";
                                        break;

                                    }
                                    if(device.getName().equals("RunToFree")){
                                        address = device.getAddress();
                                        printType = "noencrypt";
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {

                            System.out.println("yaoxh1 exception :"+e.getMessage().toString());
                            return;
                        }

                        // If no device matched, address keeps its initial value and is passed to
                        // getRemoteDevice unchanged; any exception from here on closes the socket
                        // and ends the thread.
                        try {
                            System.out.println("address="+address);
                            BluetoothDevice btDev = btAdapt1.getRemoteDevice(address);

                            // Creating the socket does not connect it; connect() is the blocking
                            // call that can throw.
                            btSocket1 = btDev.createRfcommSocketToServiceRecord(uuid);

                            btSocket1.connect();

                            startPrint(content,deviceName);

                        } catch (Exception e) {

                            System.out.println("yaoxh2 exception :"+e.getMessage().toString());
                            e.printStackTrace();
                            // Closing before clearing releases the socket that never connected; if
                            // it stayed set, later find calls would reuse it.
                            if (btSocket1 != null) {
                                try {
                                    btSocket1.close();
                                } catch (IOException e1) {
                                }
                                btSocket1 = null;
                            }
                            return;
                        }
                    }
                }

                ;
            }.start();

        }

    }





    /**
     * Chooses the wire format by device name: anquan365 gets the text's bytes directly, and any
     * other name gets the hex-chunk conversion below, where doData applies the table only when
     * printType is not noencrypt.
     */
    public void startPrint(String printInfo,String deviceName) {

        if (deviceName.equals("anquan365")){
            PrintCharacters(printInfo);
        }else {
        // Each source byte becomes two uppercase hex digits, so newStr has even length and half as
        // many bytes are allocated.
        String newStr = convertToHex(printInfo, PRINT_ZH);
        byte[] bs = new byte[newStr.length() / 2];
        encryptChar = new byte[newStr.length() / 2];
        String[] bitmapStr = null;
        // Split the hex string into chunks of 300 characters (150 bytes)
        if (newStr.length() % 300 != 0) {
            // For a 650-character string, 650 % 300 is 50, so recursion is 650 / 300 + 1 = 3
            // chunks of 300, 300 and 50 characters.
            recursion = newStr.length() / 300 + 1;
        } else {
            recursion = newStr.length() / 300;
        }
        bitmapStr = new String[recursion];

        for (int i = 0; i < recursion; i++) {
            if (i != recursion - 1) {
                bitmapStr[i] = newStr.substring(i * 300, i * 300 + 300);
                System.out.println(""+i + "===" + bitmapStr[i].toString());
            } else {
                bitmapStr[i] = newStr.substring(i * 300, newStr.length());
                System.out.println(""+i + "===" + bitmapStr[i].toString());
            }
        }
        // byteBuf is static, so it is emptied here so that this call's chunks start at index 0.
        byteBuf.clear();
        for (int i = 0; i < recursion; i++) {
            // getEncryStr writes into and returns copyChar, so each chunk needs a fresh array;
            // reusing one would make every byteBuf entry the same array.
            copyChar = new byte[bitmapStr[i].length() / 2];
            byteBuf.add(getEncryStr(bitmapStr[i].length(), bitmapStr[i]));
        }

        for (int i = 0; i < recursion; i++) {
            if (i != recursion - 1) {

                // Full chunks hold 150 bytes; in the 650-character example the copies land at
                // offsets 0, 150 and 300 with 150, 150 and 25 bytes, which fills all 325 bytes of
                // encryptChar.
                System.arraycopy(byteBuf.get(i), 0, encryptChar, i * 150, 150);
            } else {
                System.arraycopy(byteBuf.get(i), 0, encryptChar, i * 150, bitmapStr[i].length() / 2);
            }

        }


        runPrint(encryptChar);
        }
    }

    public void PrintCharacters(String str){

        // write only forwards to runPrint, so this path sends the encoded text with no hex
        // conversion and no table lookup.
        write(toPrintBytes(str));
    }

    /**
     * Encodes with the named charset and falls back to the platform default charset when that name
     * is not supported.
     */
    public static byte[] toPrintBytes(String str){
        byte[] send;
        try {
            send = str.getBytes("");
        } catch (UnsupportedEncodingException e) {

            send = str.getBytes();
        }

        return send;

    }

    public void write(byte[] buffer) {

        runPrint(buffer);

    }


    /**
     * Sends the whole array in one write and then flushes; any exception closes the shared socket
     * and clears it, so the next connection attempt starts fresh.
     */
    public void runPrint(final byte[] subRet) {

        commandBuffer = new byte[3];
        commandBuffer[0] = (byte) printer_encrypt_byte[0x1B];
        commandBuffer[1] = (byte) printer_encrypt_byte[0x2A];
        commandBuffer[2] = (byte) printer_encrypt_byte[0x40];
        OutputStream mOutputStream;
        try {

            mOutputStream = btSocket1.getOutputStream();
            mOutputStream.write(subRet);
            mOutputStream.flush();
        } catch (Exception e) {
            try {
                btSocket1.close();
            } catch (Exception e1) {
            }
            btSocket1 = null;

            System.out.println("yaoxh3 exception :"+e.getMessage().toString());
            e.printStackTrace();

        }
    }

    /**
     * Writes a raw command array to the shared socket; errors are only logged, so unlike runPrint
     * it leaves btSocket1 set.
     */
    private static void commandPrint(byte[] commdBuffer) {
        try {
            OutputStream mOutputStream = btSocket1.getOutputStream();
            mOutputStream.write(commdBuffer);
            mOutputStream.flush();
        } catch (Exception ex) {
            Log.e(TAG, "cmdBeginPrint : " + ex.toString());
        }
    }
    /**
     * Recursively converts a hex string into copyChar, one pair per call: orgLen stays at the
     * chunk's length while len shrinks by 2, so orgLen / 2 - len / 2 is the output index. For
     * orgLen 6 and "4F41A0" the calls see len 6, 4 and 2 and write indices 0, 1 and 2, then stop
     * at len 0. A 300-character chunk recurses 150 levels, copyChar must already hold orgLen / 2
     * bytes, and an odd trailing character is left unconverted.
     */
    public byte[] getEncryStr(int orgLen, String orgStr) {

        String subStr = null;
        String orgStr1 = null;
        byte subRet;
        int len = orgStr.length();
        if (len >= 2) {

            subStr = orgStr.substring(0, 2);
            digui++;
            subRet = (byte) doData(subStr);
            orgStr1 = orgStr.substring(2);
            copyChar[orgLen / 2 - len / 2] = subRet;
            getEncryStr(orgLen, orgStr1);
        }

        return copyChar;
    }

    /**
     * Sends a single byte, then closes the output stream it wrote to; errors are only logged.
     */
    private void cmdStartPrint() {
        Log.e(TAG, "enter into cmdBeginPrint");

        try {
            OutputStream mOutputStream = btSocket1.getOutputStream();
            byte[] buffer = { 0x0D };
            mOutputStream.write(buffer);
            mOutputStream.flush();
            if (mOutputStream != null) {
                mOutputStream.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "cmdBeginPrint : " + ex.toString());
        }
    }

    /**
     * Writes an empty array, then closes the stream held in mOutputStream1 and clears the field,
     * so later use must fetch the stream again.
     */
    public void cmdResetPrinter() {
        Log.e(TAG, "enter into cmdResetPrinter");
        try {
            mOutputStream1 = btSocket1.getOutputStream();
            byte[] buffer = {};
            mOutputStream1.write(buffer);
            mOutputStream1.flush();
            if (mOutputStream1 != null) {
                mOutputStream1.close();
                mOutputStream1 = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, "cmdResetPrinter : " + ex.toString());
        }

    }

    private static void cmdPrintNBlankLines(OutputStream outputStream, int nline) {
        Log.e(TAG, "enter into cmdPrintNBlankLines");
        try {
            byte[] buff = {};
            outputStream.write(buff);
            outputStream.flush();
        } catch (Exception ex) {
            Log.e(TAG, "cmdPrintNBlankLines : " + ex.toString());
        }
    }

    private static void cmdSetCharacterColor(OutputStream outputStream) {
        Log.e(TAG, "enter into cmdSetCharacterColor");
        try {
            // Index 2 is never assigned, so it keeps Java's array default of 0.
            byte[] buff = new byte[4];
            buff[0] = 0x05;
            buff[1] = 0x10;
            buff[3] = 0x05;
            outputStream.write(buff);
            outputStream.flush();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void cmdSetCharacterSize() {
        Log.e(TAG, "enter into cmdSetCharacterSize");
        try {
            OutputStream mOutputStream = btSocket1.getOutputStream();
            byte[] buffer = {};
            mOutputStream.write(buffer);
            mOutputStream.flush();
            if (mOutputStream != null) {
                mOutputStream.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "cmdSetCharacterSize : " + ex.toString());
        }
    }

    /**
     * Emits two uppercase hex digits per encoded byte, high nibble first. Byte 0x4F gives '4' then
     * 'F', and a negative byte such as 0xA0 gives "A0" because the & 0xf0 mask drops the
     * sign-extended bits before the shift. The uppercase output matters because doData only
     * recognises A to F.
     */
    public static String convertToHex(String zh, boolean mPrintZH) {
        String data = "0123456789ABCDEF";
        StringBuilder sb = null;
        try {
            byte[] b = zh.getBytes("");
            sb = new StringBuilder(b.length * 2);

            for (int i = 0; i < b.length; i++) {
                sb.append(data.charAt((b[i] & 0xf0) >> 4));
                sb.append(data.charAt((b[i] & 0x0f) >> 0));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    public void runPrintNew(final String printInfo) {
        OutputStream mOutputStream = null;
        try {
            mOutputStream = btSocket1.getOutputStream();
            if (mOutputStream == null) {
                Log.e(TAG, "mOutputStream is nullllllllll");
                mOutputStream.close();
            }

            byte[] buff = {};

            mOutputStream.write(buff, 0, 4);

            mOutputStream.flush();
            if (mOutputStream != null) {
                mOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Filled once by the static initializer below and indexed with a value from 0 to 255 in doData
     * and runPrint.
     */
    public static int[] printer_encrypt_byte;
    /**
     * Starts in the plain mode; only find's device scan changes it, and doData reads it for every
     * pair.
     */
    private static String printType ="noencrypt";
    /**
     * Number of 300-character chunks in the current startPrint call.
     */
    private int recursion = 0;
    private static final boolean PRINT_ZH = true;

    // Byte substitution table applied when the printer expects encrypted data
    static {
        // Index 0 is not assigned below, so it keeps the array default of 0.
        printer_encrypt_byte = new int[256];
        printer_encrypt_byte[1] = 8;
        printer_encrypt_byte[2] = 3;
        printer_encrypt_byte[3] = 2;
        printer_encrypt_byte[4] = 12;
        printer_encrypt_byte[5] = 11;
        printer_encrypt_byte[6] = 14;
        printer_encrypt_byte[7] = 9;

        printer_encrypt_byte[8] = 1;
        printer_encrypt_byte[9] = 7;
        printer_encrypt_byte[10] = 13;
        printer_encrypt_byte[11] = 5;
        printer_encrypt_byte[12] = 4;
        printer_encrypt_byte[13] = 10;
        printer_encrypt_byte[14] = 6;
        printer_encrypt_byte[15] = 15;

        printer_encrypt_byte[16] = 128;
        printer_encrypt_byte[17] = 136;
        printer_encrypt_byte[18] = 131;
        printer_encrypt_byte[19] = 130;
        printer_encrypt_byte[20] = 140;
        printer_encrypt_byte[21] = 139;
        printer_encrypt_byte[22] = 142;
        printer_encrypt_byte[23] = 137;

        printer_encrypt_byte[24] = 129;
        printer_encrypt_byte[25] = 135;
        printer_encrypt_byte[26] = 141;
        printer_encrypt_byte[27] = 133;
        printer_encrypt_byte[28] = 132;
        printer_encrypt_byte[29] = 138;
        printer_encrypt_byte[30] = 134;
        printer_encrypt_byte[31] = 143;

        printer_encrypt_byte[32] = 48;
        printer_encrypt_byte[33] = 56;
        printer_encrypt_byte[34] = 51;
        printer_encrypt_byte[35] = 50;
        printer_encrypt_byte[36] = 60;
        printer_encrypt_byte[37] = 59;
        printer_encrypt_byte[38] = 62;
        printer_encrypt_byte[39] = 57;

        printer_encrypt_byte[40] = 49;
        printer_encrypt_byte[41] = 55;
        printer_encrypt_byte[42] = 61;
        printer_encrypt_byte[43] = 53;
        printer_encrypt_byte[44] = 52;
        printer_encrypt_byte[45] = 58;
        printer_encrypt_byte[46] = 54;
        printer_encrypt_byte[47] = 63;

        printer_encrypt_byte[48] = 32;
        printer_encrypt_byte[49] = 40;
        printer_encrypt_byte[50] = 35;
        printer_encrypt_byte[51] = 34;
        printer_encrypt_byte[52] = 44;
        printer_encrypt_byte[53] = 43;
        printer_encrypt_byte[54] = 46;
        printer_encrypt_byte[55] = 41;

        printer_encrypt_byte[56] = 33;
        printer_encrypt_byte[57] = 39;
        printer_encrypt_byte[58] = 45;
        printer_encrypt_byte[59] = 37;
        printer_encrypt_byte[60] = 36;
        printer_encrypt_byte[61] = 42;
        printer_encrypt_byte[62] = 38;
        printer_encrypt_byte[63] = 47;

        printer_encrypt_byte[64] = 192;
        printer_encrypt_byte[65] = 200;
        printer_encrypt_byte[66] = 195;
        printer_encrypt_byte[67] = 194;
        printer_encrypt_byte[68] = 204;
        printer_encrypt_byte[69] = 203;
        printer_encrypt_byte[70] = 206;
        printer_encrypt_byte[71] = 201;

        printer_encrypt_byte[72] = 193;
        printer_encrypt_byte[73] = 199;
        printer_encrypt_byte[74] = 205;
        printer_encrypt_byte[75] = 197;
        printer_encrypt_byte[76] = 196;
        printer_encrypt_byte[77] = 202;
        printer_encrypt_byte[78] = 198;
        printer_encrypt_byte[79] = 207;

        printer_encrypt_byte[80] = 176;
        printer_encrypt_byte[81] = 184;
        printer_encrypt_byte[82] = 179;
        printer_encrypt_byte[83] = 178;
        printer_encrypt_byte[84] = 188;
        printer_encrypt_byte[85] = 187;
        printer_encrypt_byte[86] = 190;
        printer_encrypt_byte[87] = 185;

        printer_encrypt_byte[88] = 177;
        printer_encrypt_byte[89] = 183;
        printer_encrypt_byte[90] = 189;
        printer_encrypt_byte[91] = 181;
        printer_encrypt_byte[92] = 180;
        printer_encrypt_byte[93] = 186;
        printer_encrypt_byte[94] = 182;
        printer_encrypt_byte[95] = 191;

        printer_encrypt_byte[96] = 224;
        printer_encrypt_byte[97] = 232;
        printer_encrypt_byte[98] = 227;
        printer_encrypt_byte[99] = 226;
        printer_encrypt_byte[100] = 236;
        printer_encrypt_byte[101] = 235;
        printer_encrypt_byte[102] = 238;
        printer_encrypt_byte[103] = 233;

        printer_encrypt_byte[104] = 225;
        printer_encrypt_byte[105] = 231;
        printer_encrypt_byte[106] = 237;
        printer_encrypt_byte[107] = 229;
        printer_encrypt_byte[108] = 228;
        printer_encrypt_byte[109] = 234;
        printer_encrypt_byte[110] = 230;
        printer_encrypt_byte[111] = 239;

        printer_encrypt_byte[112] = 144;
        printer_encrypt_byte[113] = 152;
        printer_encrypt_byte[114] = 147;
        printer_encrypt_byte[115] = 146;
        printer_encrypt_byte[116] = 156;
        printer_encrypt_byte[117] = 155;
        printer_encrypt_byte[118] = 158;
        printer_encrypt_byte[119] = 153;

        printer_encrypt_byte[120] = 145;
        printer_encrypt_byte[121] = 151;
        printer_encrypt_byte[122] = 157;
        printer_encrypt_byte[123] = 149;
        printer_encrypt_byte[124] = 148;
        printer_encrypt_byte[125] = 154;
        printer_encrypt_byte[126] = 150;
        printer_encrypt_byte[127] = 159;

        printer_encrypt_byte[128] = 16;
        printer_encrypt_byte[129] = 24;
        printer_encrypt_byte[130] = 19;
        printer_encrypt_byte[131] = 18;
        printer_encrypt_byte[132] = 28;
        printer_encrypt_byte[133] = 27;
        printer_encrypt_byte[134] = 30;
        printer_encrypt_byte[135] = 25;

        printer_encrypt_byte[136] = 17;
        printer_encrypt_byte[137] = 23;
        printer_encrypt_byte[138] = 29;
        printer_encrypt_byte[139] = 21;
        printer_encrypt_byte[140] = 20;
        printer_encrypt_byte[141] = 26;
        printer_encrypt_byte[142] = 22;
        printer_encrypt_byte[143] = 31;

        printer_encrypt_byte[144] = 112;
        printer_encrypt_byte[145] = 120;
        printer_encrypt_byte[146] = 115;
        printer_encrypt_byte[147] = 114;
        printer_encrypt_byte[148] = 124;
        printer_encrypt_byte[149] = 123;
        printer_encrypt_byte[150] = 126;
        printer_encrypt_byte[151] = 121;

        printer_encrypt_byte[152] = 113;
        printer_encrypt_byte[153] = 119;
        printer_encrypt_byte[154] = 125;
        printer_encrypt_byte[155] = 117;
        printer_encrypt_byte[156] = 116;
        printer_encrypt_byte[157] = 122;
        printer_encrypt_byte[158] = 118;
        printer_encrypt_byte[159] = 127;

        printer_encrypt_byte[160] = 208;
        printer_encrypt_byte[161] = 216;
        printer_encrypt_byte[162] = 211;
        printer_encrypt_byte[163] = 210;
        printer_encrypt_byte[164] = 220;
        printer_encrypt_byte[165] = 219;
        printer_encrypt_byte[166] = 222;
        printer_encrypt_byte[167] = 217;

        printer_encrypt_byte[168] = 209;
        printer_encrypt_byte[169] = 215;
        printer_encrypt_byte[170] = 221;
        printer_encrypt_byte[171] = 213;
        printer_encrypt_byte[172] = 212;
        printer_encrypt_byte[173] = 218;
        printer_encrypt_byte[174] = 214;
        printer_encrypt_byte[175] = 223;

        printer_encrypt_byte[176] = 80;
        printer_encrypt_byte[177] = 88;
        printer_encrypt_byte[178] = 83;
        printer_encrypt_byte[179] = 82;
        printer_encrypt_byte[180] = 92;
        printer_encrypt_byte[181] = 91;
        printer_encrypt_byte[182] = 94;
        printer_encrypt_byte[183] = 89;

        printer_encrypt_byte[184] = 81;
        printer_encrypt_byte[185] = 87;
        printer_encrypt_byte[186] = 93;
        printer_encrypt_byte[187] = 85;
        printer_encrypt_byte[188] = 84;
        printer_encrypt_byte[189] = 90;
        printer_encrypt_byte[190] = 86;
        printer_encrypt_byte[191] = 95;

        printer_encrypt_byte[192] = 64;
        printer_encrypt_byte[193] = 72;
        printer_encrypt_byte[194] = 67;
        printer_encrypt_byte[195] = 66;
        printer_encrypt_byte[196] = 76;
        printer_encrypt_byte[197] = 75;
        printer_encrypt_byte[198] = 78;
        printer_encrypt_byte[199] = 73;

        printer_encrypt_byte[200] = 65;
        printer_encrypt_byte[201] = 71;
        printer_encrypt_byte[202] = 77;
        printer_encrypt_byte[203] = 69;
        printer_encrypt_byte[204] = 68;
        printer_encrypt_byte[205] = 74;
        printer_encrypt_byte[206] = 70;
        printer_encrypt_byte[207] = 79;

        printer_encrypt_byte[208] = 160;
        printer_encrypt_byte[209] = 168;
        printer_encrypt_byte[210] = 163;
        printer_encrypt_byte[211] = 162;
        printer_encrypt_byte[212] = 172;
        printer_encrypt_byte[213] = 171;
        printer_encrypt_byte[214] = 174;
        printer_encrypt_byte[215] = 169;

        printer_encrypt_byte[216] = 161;
        printer_encrypt_byte[217] = 167;
        printer_encrypt_byte[218] = 173;
        printer_encrypt_byte[219] = 165;
        printer_encrypt_byte[220] = 164;
        printer_encrypt_byte[221] = 170;
        printer_encrypt_byte[222] = 166;
        printer_encrypt_byte[223] = 175;

        printer_encrypt_byte[224] = 96;
        printer_encrypt_byte[225] = 104;
        printer_encrypt_byte[226] = 99;
        printer_encrypt_byte[227] = 98;
        printer_encrypt_byte[228] = 108;
        printer_encrypt_byte[229] = 107;
        printer_encrypt_byte[230] = 110;
        printer_encrypt_byte[231] = 105;

        printer_encrypt_byte[232] = 97;
        printer_encrypt_byte[233] = 103;
        printer_encrypt_byte[234] = 109;
        printer_encrypt_byte[235] = 101;
        printer_encrypt_byte[236] = 100;
        printer_encrypt_byte[237] = 106;
        printer_encrypt_byte[238] = 102;
        printer_encrypt_byte[239] = 111;

        printer_encrypt_byte[240] = 240;
        printer_encrypt_byte[241] = 248;
        printer_encrypt_byte[242] = 243;
        printer_encrypt_byte[243] = 242;
        printer_encrypt_byte[244] = 252;
        printer_encrypt_byte[245] = 251;
        printer_encrypt_byte[246] = 254;
        printer_encrypt_byte[247] = 249;

        printer_encrypt_byte[248] = 241;
        printer_encrypt_byte[249] = 247;
        printer_encrypt_byte[250] = 253;
        printer_encrypt_byte[251] = 245;
        printer_encrypt_byte[252] = 244;
        printer_encrypt_byte[253] = 250;
        printer_encrypt_byte[254] = 246;
        printer_encrypt_byte[255] = 255;
    }

    // Parses a two-character hex string and maps the value through the
    // substitution table unless the printer is in "noencrypt" mode
    private static int doData(String str) {
        // Only uppercase A to F count as letters, which matches convertToHex's output; each of the
        // two characters is classified separately, and exactly one of the four branches below sets
        // top.
        String dataStr = "ABCDEF";
        int top = -1;
        char cTop = str.charAt(0);
        char cDown = str.charAt(1);

        boolean btop = new String(dataStr).contains(String.valueOf(cTop));
        boolean bDown = new String(dataStr).contains(String.valueOf(cDown));

        // Letter then digit: the letter's case adds its value times 16, so "B3" gives 176 + 3 =
        // 179.
        if (btop && !bDown) {
            switch (cTop) {
                case 'A':
                    top = 160 + Integer.valueOf(String.valueOf(cDown));
                    break;
                case 'B':
                    top = 176 + Integer.valueOf(String.valueOf(cDown));
                    break;
                case 'C':
                    top = 192 + Integer.valueOf(String.valueOf(cDown));
                    break;
                case 'D':
                    top = 208 + Integer.valueOf(String.valueOf(cDown));
                    break;

                case 'E':
                    top = 224 + Integer.valueOf(String.valueOf(cDown));
                    break;

                case 'F':
                    top = 240 + Integer.valueOf(String.valueOf(cDown));
                    break;
                default:
                    break;
            }
        }
        // Digit then letter: "3B" gives 11 + 3 * 16 = 59.
        if (!btop && bDown) {
            switch (cDown) {
                case 'A':
                    top = 10 + Integer.valueOf(String.valueOf(cTop)) * 16;
                    break;
                case 'B':
                    top = 11 + Integer.valueOf(String.valueOf(cTop)) * 16;
                    break;
                case 'C':
                    top = 12 + Integer.valueOf(String.valueOf(cTop)) * 16;
                    break;
                case 'D':
                    top = 13 + Integer.valueOf(String.valueOf(cTop)) * 16;
                    break;

                case 'E':
                    top = 14 + Integer.valueOf(String.valueOf(cTop)) * 16;
                    break;

                case 'F':
                    top = 15 + Integer.valueOf(String.valueOf(cTop)) * 16;
                    break;

                default:
                    break;
            }
        }
        // Both letters: "FA" gives 15 * 16 + 10 = 250.
        if (btop && bDown) {

            int topNum = -1;
            int downNum = -2;
            switch (cTop) {
                case 'A':
                    topNum = 10;
                    break;
                case 'B':
                    topNum = 11;
                    break;
                case 'C':
                    topNum = 12;
                    break;
                case 'D':
                    topNum = 13;
                    break;
                case 'E':
                    topNum = 14;
                    break;
                case 'F':
                    topNum = 15;
                    break;
                default:
                    break;
            }
            switch (cDown) {
                case 'A':
                    downNum = 10;
                    break;
                case 'B':
                    downNum = 11;
                    break;
                case 'C':
                    downNum = 12;
                    break;
                case 'D':
                    downNum = 13;
                    break;
                case 'E':
                    downNum = 14;
                    break;
                case 'F':
                    downNum = 15;
                    break;
                default:
                    break;
            }
            top = topNum * 16 + downNum;
        }
        // Both digits: "41" gives 4 * 16 + 1 = 65.
        if (!btop && !bDown) {

            top = Integer.valueOf(String.valueOf(cTop)) * 16 + Integer.valueOf(String.valueOf(cDown));
        }
        // Any mode other than noencrypt replaces the value with its table entry; getEncryStr then
        // casts the int to byte, so values above 127 become negative bytes with the same bit
        // pattern.
        if(!printType.equals("noencrypt")){
            top = printer_encrypt_byte[top];
        }
        return top;
    }
}
