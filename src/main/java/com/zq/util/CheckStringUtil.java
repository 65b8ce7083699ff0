package com.zq.util;

public class CheckStringUtil {
	/** A mainland mobile number: 11 digits, 1 then 3-9 first. */
	public static boolean isMobileNO(String mobiles) {
		return mobiles.matches("^1[3-9]\\d{9}$");
	}
}
