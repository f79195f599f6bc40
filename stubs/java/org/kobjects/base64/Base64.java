// 替身：kobjects 的 Base64（仅 encode），输出标准 base64 文本，不换行。
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
