/*
 * Category entry with an id, two URLs and a name, read as elements of the JSON array under member
 * "f". A missing id becomes -1 and missing strings become null. A wrongly typed value is printed
 * and leaves the remaining fields unset.
 */
package cn.com.lw.adkit;

import org.json.JSONObject;

class AutoNavigation implements JsonModel {

	public int id;

	public String url1;

	public String url2;

	public String name;

	public AutoNavigation() {
	}

	@Override
	public String getKey() {
		return "f";
	}

	@Override
	public void parseJson(JSONObject data) {
		try {
			if (data != null) {

				id = data.isNull("a") ? -1 : data.getInt("a");
				url1 = data.isNull("b") ? null : data.getString("b");
				url2 = data.isNull("c") ? null : data.getString("c");
				name = data.isNull("d") ? null : data.getString("d");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "AutoNavigation [id=" + id + ", url1=" + url1
				+ ", url2=" + url2 + ", name=" + name
				+ "]";
	}

}
