// Stand-in for the core chat library, which cannot be had: avatar addresses and link checks.
package cn.xiaoneng.utils;

import android.content.Context;

import java.util.regex.Pattern;

public class MyUtil {

	/** The agent avatar used when an agent has none; the vendor's picture server is not here. */
	public static String customerIconUrl = "";

	private static final Pattern EMAIL = Pattern.compile("^(mailto:)?[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern NUMBERS = Pattern.compile("^\\+?[0-9][0-9-]*$");

	/** The avatar of a visitor by where it came from: the site, the source and the device type. */
	public static String getVisitorSourceAddress(Context context, String siteid, String source, int sourceDeviceType) {
		return "http://" + siteid + ".chatvendor.example/visitorsource/" + sourceDeviceType + "/" + source + ".png";
	}

	public static boolean checkIsEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	public static boolean checkIsNumbers(String str) {
		return str != null && NUMBERS.matcher(str).matches();
	}
}
