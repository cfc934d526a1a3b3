// Stand-in for the core chat library, which cannot be had: a named SharedPreferences store.
package cn.xiaoneng.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class XNSPHelper {

	private final SharedPreferences sp;

	public XNSPHelper(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void putValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public Map<String, String> getAll() {
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
			map.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return map;
	}
}
