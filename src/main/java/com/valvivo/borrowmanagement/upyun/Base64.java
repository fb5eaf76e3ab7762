/*
 * Encodes bytes as standard Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet with '='
 * padding and no line breaks. The static blocks build the alphabet and a reverse table that maps
 * each of these characters back to its index. encodeString turns a string into bytes with the
 * platform default charset and passes them through encode.
 */
package com.valvivo.borrowmanagement.upyun;

public class Base64 {  
	
	private static final String lineSeparator = System.getProperty("line.separator");  
	
	/**
	 * 编码字符表，共 64 个字符
	 */
    private static final char[] alphabet = new char[64];  
    
    static {  
        int pos = 0;  
        for (char c = 'A'; c <= 'Z'; c++) alphabet[pos++] = c;  
        for (char c = 'a'; c <= 'z'; c++) alphabet[pos++] = c;  
        for (char c = '0'; c <= '9'; c++) alphabet[pos++] = c;  
        alphabet[pos++] = '+';  
        alphabet[pos++] = '/';  
    }  
   
    /**
     * 字符解码表
     */
    private static final byte[] decodeTable = new byte[128];  
    static {  
        // Every ASCII code not in the alphabet maps to -1.
        for (int i = 0; i < decodeTable.length; i++) decodeTable[i] = -1;  
        for (int i = 0; i < 64; i++) decodeTable[alphabet[i]] = (byte) i;  
    }  
   
    public static String encodeString(String s) {  
        return new String(encode(s.getBytes()));  
    }  
   
    public static char[] encode(byte[] in) {  
        return encode(in, 0, in.length);  
    }  
   
    public static char[] encode(byte[] in, int iOff, int iLen) {  
    	
        // For 2 input bytes, oDataLen = (8+2)/3 = 3 real characters, while the array holds
        // ((2+2)/3)*4 = 4, so the last slot becomes '='.
        int oDataLen = (iLen * 4 + 2) / 3;       // output length without padding  
        char[] out = new char[((iLen + 2) / 3) * 4];   // output length including padding  
        
        for (int ip = iOff, iEnd = iOff + iLen, op = 0; ip < iEnd;) {  
        	
            // Each pass reads up to three bytes, treating missing ones as 0, and splits their 24
            // bits into four 6-bit indexes. For example, "Ma" gives indexes 19, 22 and 4 and is
            // written as "TWE=".
            int i0 = in[ip++] & 0xff;  
            int i1 = ip < iEnd ? in[ip++] & 0xff : 0;  
            int i2 = ip < iEnd ? in[ip++] & 0xff : 0;  
            int o0 = i0 >>> 2;  
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);  
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);  
            int o3 = i2 & 0x3F;  
            out[op++] = alphabet[o0];  
            out[op++] = alphabet[o1];  
            out[op] = op < oDataLen ? alphabet[o2] : '=';  
            op++;  
            out[op] = op < oDataLen ? alphabet[o3] : '=';  
            op++;  
        }  
        return out;  
    }  
  
}
