/*
 * Integer division maps 200 to 299 to 2, so any 2xx status counts as success.
 */
package com.solvador.util;

public class HttpUtil {
	
	public static boolean isSuccessHttpCode(int statusCode) {
		return (statusCode / 100) == 2 ? true : false;
	}

}
