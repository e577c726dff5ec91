/*
 * Holds one ad entry, filled either from a JSON object whose fields use single-letter keys "a"
 * through "y", or from a delimited string that serialize writes and parseFields reads back. getKey
 * gives the member ("b") that JsonUtils looks up before it hands the nested object to parseJson.
 * The delimited form is positional, so serialize and parseFields must keep exactly the same field
 * order. That order differs from the JSON key order: permissions and provider come before
 * autoInstall. Neither parser touches installed, downloaded, downloading or pendingState.
 */
package cn.com.lw.adkit;

import org.json.JSONObject;

public class AdBody implements JsonModel {

	public String body;

	public String url;

	public int type;

	public String apkName;

	public int advertId;

	public String apkPackage;

	public String title;

	public String appType;

	public int appSize;

	public String appVersion;

	public String iconUrl;

	public String captureUrls;
	
	public boolean showDialog;
	public boolean autoDownload;
	
	public boolean autoInstall;
	
	public String permissions;
	public boolean downloadMode;
	public String provider;
	public int style;
	public String time ;
	public String language ;
	public int mode ;
	public String label ;
	public int downloadCount ;
	public int starCount ;
	

	/**
	 * Runtime state kept only in memory; it is not part of the JSON or the delimited form, and
	 * starts false.
	 */
	public boolean installed = false;
	
	//state
	public boolean downloaded =false ;
	public boolean downloading =false ;
	protected int pendingState = 0;

	public AdBody() {
	}

	@Override
	public String getKey() {
		return "b";
	}

	@Override
	public void parseJson(JSONObject data) {
		// Missing or JSON-null keys get defaults: null for most strings and -1 for type, advertId,
		// appSize and mode. showDialog and autoDownload default to true and the other booleans to
		// false. style and the counts default to 0, and time, language and label to "". A wrongly
		// typed value throws and stops parsing midway, so earlier fields are set and later ones
		// keep their old values.
		try {
			if (data != null) {
			     body = data.isNull("a")?null:data.getString("a");
				 url = data.isNull("b")?null:data.getString("b");
				 type = data.isNull("c")?-1:data.getInt("c");
				 apkName = data.isNull("d")?null:data.getString("d");
			    advertId = data.isNull("e")?-1:data.getInt("e");
			    apkPackage = data.isNull("f")?null:data.getString("f");
			     title = data.isNull("g")?null:data.getString("g");
				 appType= data.isNull("h")?null:data.getString("h");
				 appSize = data.isNull("i")?-1:data.getInt("i");
				 appVersion = data.isNull("j")?null:data.getString("j");
			     iconUrl = data.isNull("k")?null:data.getString("k");
				 captureUrls= data.isNull("l")?null:data.getString("l");
				 showDialog= data.isNull("m")?true:data.getBoolean("m");
				 autoDownload= data.isNull("n")?true:data.getBoolean("n");
				 autoInstall= data.isNull("o")?false:data.getBoolean("o");
				 permissions= data.isNull("p")?null:data.getString("p");
				 downloadMode= data.isNull("q")?false:data.getBoolean("q");
				 provider= data.isNull("r")?null:data.getString("r");
				 style= data.isNull("s")?0:data.getInt("s");
				 time=data.isNull("t")?"":data.getString("t");
				 language = data.isNull("u")?"":data.getString("u");
				 mode = data.isNull("v")?-1:data.getInt("v");
				 label = data.isNull("w")?"":data.getString("w");
				 downloadCount=data.isNull("x")?0:data.getInt("x");
				 starCount= data.isNull("y")?0:data.getInt("y");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean parseFields(String data) {
		// Returns false when splitString returns null. It also returns false when any number fails
		// to parse or there are fewer than 25 entries, because the index exception is caught
		// below.
		String[] datas = AppUtils.splitString(data, Prefs.SPLIT);
		if (datas == null) {
			return false;
		}
		try {

			// A byte index is enough, since it never goes past 25.
			byte result = 0;

			body = datas[result++];
			url = datas[result++];
			// Parsed through Byte.valueOf, so a type outside -128..127 makes the whole call return
			// false, even though parseJson accepts any int.
			type = Byte.valueOf(datas[result++]);
			apkName = datas[result++];
			advertId = Integer.valueOf(datas[result++]);
			apkPackage = datas[result++];
			title = datas[result++];
			appType = datas[result++];
			appSize = Integer.valueOf(datas[result++]);
			appVersion = datas[result++];
			iconUrl = datas[result++];
			captureUrls = datas[result++];
			
			// Booleans are stored as 1 or 0; any other number reads back as false.
			showDialog = (Integer.valueOf(datas[result++])==1);
			autoDownload = (Integer.valueOf(datas[result++])==1);
			
			permissions = datas[result++];
			provider = datas[result++];
			autoInstall = (Integer.valueOf(datas[result++])==1);
			
			style= Integer.valueOf(datas[result++]);
			downloadMode = (Integer.valueOf(datas[result++])==1);
			time = datas[result++];
			language = datas[result++];
			mode = Integer.valueOf(datas[result++]);
			label = datas[result++];
			downloadCount= Integer.valueOf(datas[result++]);
			starCount= Integer.valueOf(datas[result++]);

			// On a false return, fields assigned before the failure stay changed.
			return true ;
		} catch (Exception e) {
		}
		return false;
	}

	public String serialize() {
		StringBuffer buffer = new StringBuffer();
		// A null string is appended as the text "null", so parseFields reads it back as the string
		// "null" rather than null.
		buffer.append(body);
		buffer.append(Prefs.SPLIT).append(url);
		buffer.append(Prefs.SPLIT).append(type);
		buffer.append(Prefs.SPLIT).append(apkName);
		buffer.append(Prefs.SPLIT).append(advertId);
		buffer.append(Prefs.SPLIT).append(apkPackage);
		buffer.append(Prefs.SPLIT).append(title);
		buffer.append(Prefs.SPLIT).append(appType);
		buffer.append(Prefs.SPLIT).append(appSize);
		buffer.append(Prefs.SPLIT).append(appVersion);
		buffer.append(Prefs.SPLIT).append(iconUrl);
		buffer.append(Prefs.SPLIT).append(captureUrls);
		buffer.append(Prefs.SPLIT).append(showDialog?1:0);
		buffer.append(Prefs.SPLIT).append(autoDownload?1:0);
		buffer.append(Prefs.SPLIT).append(permissions);
		buffer.append(Prefs.SPLIT).append(provider);
		buffer.append(Prefs.SPLIT).append(autoInstall?1:0);
		buffer.append(Prefs.SPLIT).append(style);
		buffer.append(Prefs.SPLIT).append(downloadMode?1:0);
		buffer.append(Prefs.SPLIT).append(time);
		buffer.append(Prefs.SPLIT).append(language);
		buffer.append(Prefs.SPLIT).append(mode);
		buffer.append(Prefs.SPLIT).append(label);
		buffer.append(Prefs.SPLIT).append(downloadCount);
		buffer.append(Prefs.SPLIT).append(starCount);
		// Every field, the last one included, is followed by Prefs.SPLIT, so 25 fields give 25
		// separators.
		buffer.append(Prefs.SPLIT);
		return buffer.toString();
	}

	@Override
	public String toString() {
		return "AdBody [body=" + body + ", url=" + url + ", type=" + type + ", apkName=" + apkName + ", advertId=" + advertId + ", apkPackage=" + apkPackage + ", title=" + title + ", appType=" + appType
				+ ", appSize=" + appSize + ", appVersion=" + appVersion + ", iconUrl=" + iconUrl + ", captureUrls=" + captureUrls + ", showDialog=" + showDialog + ", autoDownload=" + autoDownload 
				+", autoInstall="+autoInstall+", permissions="+permissions+", downloadMode="+downloadMode+", provider=" + provider+", style=" + style 
				+", time=" + time+", language=" + language+", mode=" + mode+", label=" + label+", downloadCount=" + downloadCount
				+", starCount=" + starCount+ "]";
	}

}
