// Stand-in for the time selector library's text helper.
package com.custom.timeselector;

public class TextUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
