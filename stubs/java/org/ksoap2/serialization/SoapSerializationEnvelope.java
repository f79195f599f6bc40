// 替身：ksoap2 的 SoapSerializationEnvelope（仅 WebServiceUtils 用到的成员）。
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

/**
 * Stores request in bodyOut; the dotNet flag is never read.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** 返回应答对象的第一个属性，没有则为 null（Fault 已在 HttpTransportSE.call 中抛出） */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
			return ((SoapObject) bodyIn).getProperty(0);
		}
		return null;
	}
}
