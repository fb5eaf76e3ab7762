/*
 * Carries an UpYun error code and message. The constructor fills only those two, and the other
 * public fields keep their defaults unless a caller sets them directly.
 */
package com.valvivo.borrowmanagement.upyun;

public class UpYunException extends Exception {

	private static final long serialVersionUID = 3854772125385537971L;

	public int code; 

	public String message;

	public String url;

	public long time;

	public String signString;

	public boolean signed;

	public UpYunException(int code, String message) {
		super(message);
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		// String fields that are null are left out, while time and the signed flag are always
		// printed.
		StringBuilder builder = new StringBuilder();
		builder.append("UpYunException [code=").append(code).append(", ");
		if (message != null) {
			builder.append("message=").append(message).append(", ");
		}
		if (url != null) {
			builder.append("url=").append(url).append(", ");
		}
		builder.append("time=").append(time).append(", ");
		if (signString != null) {
			builder.append("signString=").append(signString).append(", ");
		}
		builder.append("isSigned=").append(signed).append("]");
		return builder.toString();
	}
}
