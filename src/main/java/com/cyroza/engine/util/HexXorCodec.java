/*
 * Turns a hex string into text. It reads the string as one big integer, XORs it with a fixed mask
 * and decodes the resulting two's-complement bytes in the platform default charset. Null, empty or
 * non-hex input yields an empty string.
 */
package com.cyroza.engine.util;

import java.math.BigInteger;

public final class HexXorCodec {

    public static final String xorDecode(String hex) {
        if (hex == null) {
            return "";
        }
        if (hex.length() == 0) {
            return "";
        }
        BigInteger mask = new BigInteger("0933910847463829232312312");
        String resultString="";
        try {
        	BigInteger binDecode = new BigInteger(hex, 16)
                    .xor(mask);
        
        	resultString = new String(binDecode.toByteArray());
        }catch (Exception e) {
			
		}
        return resultString;
    }
}
