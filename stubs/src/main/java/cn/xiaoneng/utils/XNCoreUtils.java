// Stand-in for the core chat library, which cannot be had: screen units, ids and the config parser.
package cn.xiaoneng.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class XNCoreUtils {

	/** Agent uids carry this marker; every other uid is a visitor's. */
	private static final String KEFU_MARK = "_ISME9754_T2D_";

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** [0] the screen width and [1] its height, in px. */
	public static int[] getDevicePixelInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static boolean isVisitID(String uid) {
		return uid != null && !uid.contains(KEFU_MARK);
	}

	/**
	 * Reads the children of the first element named rootTag as key/text pairs; each key is
	 * prefixed with prefix.
	 */
	public static Map<String, String> pullFromXMLToMapFU(String rootTag, String prefix, InputStream in) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		int depth = -1;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && depth < 0 && rootTag.equals(parser.getName())) {
				depth = parser.getDepth();
			} else if (event == XmlPullParser.START_TAG && depth > 0 && parser.getDepth() == depth + 1) {
				String key = prefix + parser.getName();
				map.put(key, parser.nextText().trim());
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				break;
			}
		}
		in.close();
		return map;
	}
}
