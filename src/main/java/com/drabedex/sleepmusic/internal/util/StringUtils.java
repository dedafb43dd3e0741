/*
 * Blank checks for strings. Null, empty or all-whitespace counts as blank, and isNoneBlank needs
 * every argument to be non-blank.
 */
package com.drabedex.sleepmusic.internal.util;

public abstract class StringUtils {
	
	public static boolean isBlank(String str) {  
        int strLen;  
        if (str == null || (strLen = str.length()) == 0) {  
            return true;  
        }  
        for (int i = 0; i < strLen; i++) {  
            if ((Character.isWhitespace(str.charAt(i)) == false)) {  
                return false;  
            }  
        }  
        return true;  
    } 
	
	public static boolean isNoneBlank(String ... strings) {
		// An absent or empty argument list gives false, not true.
		if (strings == null || strings.length == 0) {
			return false;
		}
		boolean result = true;
		for (String str : strings) {
			// The loop keeps going after a blank string is found, and the result can only change
			// from true to false.
			result &= !isBlank(str);
		}
		return result;
	}

}
