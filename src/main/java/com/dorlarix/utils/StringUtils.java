/*
 * String helpers that take a substring which wraps past the end of the source, split text on a
 * delimiter and join strings with one.
 */
package com.dorlarix.utils;

import java.util.Vector;

public class StringUtils {
	/**
	 * Returns the characters from offset up to end of the source string,
	 * repeated endlessly.
	 */
	public static String tiledSubstring(String s, int offset, int end) {
		int stringLength = end - offset;
		int stringOffset = offset%s.length();
		StringBuffer sb = new StringBuffer();
		while(stringLength > 0) {
			int requestSize = stringLength; 
			// Stops each chunk at the end of s and restarts at index 0. For example, s "abc" with
			// offset 4 and end 8 gives length 4 and start 1, so "bc" then "ab" are appended,
			// returning "bcab".
			if(stringOffset+stringLength >= s.length())
				requestSize =  s.length()-stringOffset;
			String r = s.substring(stringOffset, stringOffset + requestSize);
			sb.append(r);
			stringLength -= r.length();
			stringOffset = 0;
		}
		return  sb.toString();
	}
	
	public static String[] split(String text, String token)
    {
        if (text == null)
          return null;
        String s = text;
        Vector v = new Vector();
        while (s.indexOf(token)!=-1)
        {
            // Pieces between delimiters are trimmed and empty ones are dropped. The remainder
            // after the last delimiter is kept untrimmed when it is non-empty, so "a,,b " with ","
            // yields "a" and "b ".
            String chunk = s.substring(0, s.indexOf(token)).trim();
            if (chunk.length()>0)
            {
                v.addElement(chunk);
            }
            s = s.substring(s.indexOf(token)+token.length(), s.length());
        }
        if (!s.equals(""))
            v.addElement(s);
        String[] rv = new String[v.size()];
        for (int i=0;i<v.size();i++)
        {
            rv[i] = (String)v.elementAt(i);
        }
        return rv;
    }
	
    public static String join(String[] v, String token)
    {
        // An empty array gives an empty string; the token goes only between elements.
        String rv = "";
        for (int i=0;i<v.length-1;i++)
            rv = rv + v[i]+token;
        if (v.length>0)
            rv = rv + v[v.length-1];
        return rv;
    }
}
