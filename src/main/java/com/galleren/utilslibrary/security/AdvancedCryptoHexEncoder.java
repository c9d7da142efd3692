package com.galleren.utilslibrary.security;

public class AdvancedCryptoHexEncoder 
{

	/**
	 * Encodes a byte array to a string.
	 * @param ba
	 * @return The hex string that represents the input byte array.
	 */
	public static final String encode(byte[] ba)
	{
		StringBuffer hexString = new StringBuffer();

		for (int i=0;i<ba.length;i++) 
		{
			// Pads values below 0x10 with a leading zero so every byte takes two characters, e.g.
			// 0x0a becomes "0a".
			if ((ba[i] & 0xff) < 0x10)
		    	hexString.append("0");

		    hexString.append(Long.toString(0xff & ba[i], 16));
		}

		return hexString.toString();
	}
	
	/**
	 * Converts a hex string to a byte array.
	 * @param hexString
	 * @return The byte array that the hex string represents.
	 */
	 public static final byte[] decode(String hexString)
	 {
		 // Two characters per byte, so the input is expected to have even length.
		 byte[] ba = new byte[hexString.length()/2];
		 int z = 0;
		 for (int i=0; i<hexString.length(); i+=2)
		 {
		     // High nibble first: "a3" sets 0xa0, and the next line adds 0x03, giving 0xa3.
		     ba[z] = (byte)(Character.digit(hexString.charAt(i), 16) << 4);
		     ba[z] += (byte)(Character.digit(hexString.charAt(i+1), 16));
		     z++;
		 }
		 
		 return ba;
	 }

}
