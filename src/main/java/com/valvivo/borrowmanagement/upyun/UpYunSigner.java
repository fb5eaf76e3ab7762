/*
 * Static helpers for UpYun form uploads, used without an instance.
 */
package com.valvivo.borrowmanagement.upyun;

import com.valvivo.borrowmanagement.utils.AccountUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Policy and signature for the UpYun form upload: the policy is the Base64 of the JSON
 * {"bucket", "expiration", "save-key"}, the signature the lowercase hex MD5 of a string.
 */
public class UpYunSigner {

	/**
	 * For example, saveKey "/a.jpg", expiration 100 and bucket "b" give the Base64 of a JSON
	 * object holding those three members. A JSONException comes back as an UpYunException with
	 * code -1.
	 */
	public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
		JSONObject policy = new JSONObject();
		try {
			policy.put("bucket", bucket);
			policy.put("expiration", expiration);
			policy.put("save-key", saveKey);
		} catch (JSONException e) {
			throw new UpYunException(-1, e.getMessage());
		}
		return Base64.encodeString(policy.toString());
	}

	public static String sign(String str) {
		return AccountUtil.md5(str);
	}
}
