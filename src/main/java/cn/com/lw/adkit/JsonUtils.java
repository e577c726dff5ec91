/*
 * Turns a JSON response string into JsonModel instances. It creates an instance by reflection to
 * learn the member key, then parses either the single object or the array of objects stored under
 * that key. A null string, a missing key, or any JSON or reflection error gives null.
 */
package cn.com.lw.adkit;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * Maps JVM type descriptor letters to primitive class objects.
	 */
	static public Map typeMap = new HashMap();

	static {
		typeMap.put("Z", boolean.class);
		typeMap.put("B", byte.class);
		typeMap.put("C", char.class);
		typeMap.put("D", double.class);
		typeMap.put("F", float.class);
		typeMap.put("I", int.class);
		typeMap.put("J", long.class);
		typeMap.put("S", short.class);
	}

	public static JsonModel parseModel(Class vClass, String data) {
		if (data == null) {
			return null;
		}
		try {
			JSONObject result = new JSONObject(data);
			// vClass needs an accessible no-argument constructor; otherwise the reflection
			// exception is caught and null is returned. A class that does not implement JsonModel
			// throws an uncaught ClassCastException.
			JsonModel bean = (JsonModel) vClass.newInstance();
			// An absent or JSON-null key returns null rather than an empty model.
			if (result.isNull(bean.getKey())) {
				return null;
			}
			JSONObject body = result.getJSONObject(bean.getKey());
			bean.parseJson(body);
			return bean;
		} catch (JSONException e) {
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}
		return null;
	}

	public static JsonModel[] parseModelArray(Class vClass, String data) {
		if (data == null) {
			return null;
		}
		try {
			JSONObject result = new JSONObject(data);
			JsonModel bean = (JsonModel) vClass.newInstance();
			if (result.isNull(bean.getKey())) {
				return null;
			}
			JSONArray body = result.getJSONArray(bean.getKey());
			if (body != null) {
				// The array is created with vClass as its element type, so callers can cast it to
				// that type. For {"b":[{..},{..}]} and AdBody.class the result is an AdBody[2]; a
				// non-object element throws JSONException and the whole call returns null.
				JsonModel[] beans = (JsonModel[]) Array.newInstance(vClass, body.length());
				for (int i = 0; i < body.length(); i++) {
					bean = (JsonModel) vClass.newInstance();
					bean.parseJson(body.getJSONObject(i));
					beans[i] = bean;
				}
				return beans;
			}
		} catch (JSONException e) {
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}
		return null;
	}

}
