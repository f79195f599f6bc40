/*
 * Sends one SOAP request to WebService.asmx on the SERVICEADD2 host and returns one named property
 * of the reply as a string, or null when the call fails or gives no response.
 */
package com.belvovio.util;

import android.text.TextUtils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceUtils {

	private static final String NAMESPACE = "http://tempuri.org/";

	private static final String SERVICEURL = Global.SERVICEADD2+ "/WebService.asmx";
	/**
	 * 调用webservice
	 * @param propertyKey  传入参数名
	 * @param propertyValue  传入参数值
	 * @param methodName Webservice 方法名
	 * @param callMethodName  返回结果的属性名
	 * @return
	 */
	public static String callWebService(String propertyKey,Object propertyValue,String methodName,String callMethodName){	
		// The SOAPAction is the namespace followed by the method name, as with SearchVersionInfo
		// in UpdateManager.
		String mSoapAction = NAMESPACE + methodName;      
        String result=null;
        //取得HttpTransportSE对象
        HttpTransportSE httpse = new HttpTransportSE(SERVICEURL);
        //取得SoapObject对象
        SoapObject soapObject = new SoapObject(NAMESPACE,methodName);
        //添加参数
        if(!TextUtils.isEmpty(propertyKey)){
            // At most one parameter is sent; with an empty or null key the request carries none.
            soapObject.addProperty(propertyKey,propertyValue);
        }
        //取得SoapSerializationEnvelope对象
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        envelope.bodyOut = soapObject;
        //兼容.NET服务
        envelope.dotNet = true;
        envelope.setOutputSoapObject(soapObject);
        envelope.encodingStyle = "UTF-8";

        try {
            //发送请求
            httpse.call(mSoapAction, envelope);
            if (envelope.getResponse() != null) {
                //获得返回的数据
                SoapObject soap_result = (SoapObject) envelope.bodyIn;
                //获得响应数据
                result = soap_result.getProperty(callMethodName).toString();
                
            }
        } catch (Exception e) {
            // Any exception from the call, the cast or the property lookup lands here, and the
            // method then returns null.
            e.printStackTrace();
        } 
        return result;

	}
}
