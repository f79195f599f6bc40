// 替身：ksoap2 的 SoapEnvelope（仅 WebServiceUtils 用到的成员）。
package org.ksoap2;

/**
 * Fields only; no parsing.
 */
public class SoapEnvelope {

	public static final int VER10 = 100;

	public Object bodyIn;
	public Object bodyOut;
	public String encodingStyle;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
