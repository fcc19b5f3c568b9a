package com.my.daguanjia.net;

import com.my.daguanjia.entity.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析
 */
public class JsonUtil {

	/**
	 * The UPDATE reply as a VersionInfo: vcode (version code), version (version name), desc (what
	 * changed) and url (the apk). Null when there is no reply, or it is not JSON or lacks one of them.
	 */
	public static VersionInfo getVersionInfo(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			VersionInfo info = new VersionInfo();
			info.setvCode(object.getString("vcode"));
			info.setVersion(object.getString("version"));
			info.setvDesc(object.getString("desc"));
			info.setDownLoadUrl(object.getString("url"));
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
