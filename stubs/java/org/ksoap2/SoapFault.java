// 替身：ksoap2 的 SoapFault，服务返回 SOAP Fault 时抛出。
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
