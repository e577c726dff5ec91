package cn.com.lw.km.bitmap;

import java.util.regex.Pattern;

public class StringEncoder
{
	private static final String key = StringCodec.decode("");

	private static final Pattern pattern = Pattern.compile("");

	// Appends the decimal sum of each input byte and the matching key byte
	public static String encode(String input)
 	{
     	byte[] bpass = input.getBytes();
    	byte[] bKey = key.getBytes();
    	StringBuilder sb = new StringBuilder();
    	int keysize = bKey.length;
    	for (int i = 0; i < bpass.length; i++)
    	{
    		byte k = bKey[i % keysize];
    		int kv = bpass[i] + k;
    		sb.append("" + kv);
    	}
    	return sb.toString();
 	}
}
