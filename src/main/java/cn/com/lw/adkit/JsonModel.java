/*
 * getKey names the top-level JSON member that holds a model's data; parseJson fills fields from
 * that nested object.
 */
package cn.com.lw.adkit;

import org.json.JSONObject;

interface JsonModel {

	public void parseJson(JSONObject data);

	public String getKey();
}
