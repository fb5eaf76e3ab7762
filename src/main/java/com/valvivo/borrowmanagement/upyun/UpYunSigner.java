package com.valvivo.borrowmanagement.upyun;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Policy and signature for the UpYun form upload: the policy is the Base64 of the JSON
 * {"bucket", "expiration", "save-key"}, the signature the lowercase hex MD5 of a string.
 */
public class UpYunSigner {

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
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
