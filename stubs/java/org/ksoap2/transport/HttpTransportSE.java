// 替身：ksoap2 的 HttpTransportSE：用 HttpURLConnection 发送 SOAP 1.1 请求并用 DOM 解析应答。
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Posts the request as hand-built SOAP 1.1 XML and reads the reply with DOM; unlike ksoap2, values
 * are sent via toString without type attributes, and each child of the reply element comes back as
 * a plain String of its text rather than a SoapPrimitive or nested SoapObject, with connect and
 * read timeouts fixed at 15 seconds.
 */
public class HttpTransportSE {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] body = request((SoapObject) envelope.bodyOut).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
			Element first = null;
			if (in != null) {
				try {
					first = firstBodyElement(in);
				} catch (Exception e) {
					if (status == 200) {
						throw new IOException("应答无法解析: " + e);
					}
				} finally {
					in.close();
				}
			}
			if (first != null && "Fault".equals(first.getLocalName())) {
				throw new SoapFault(childText(first, "faultstring"));
			}
			if (status != 200 || first == null) {
				throw new IOException("HTTP " + status);
			}
			// 应答元素的子元素即属性（名字 -> 文本）
			SoapObject result = new SoapObject(first.getNamespaceURI(), first.getLocalName());
			for (Node n = first.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					result.addProperty(n.getLocalName(), n.getTextContent());
				}
			}
			envelope.bodyIn = result;
		} finally {
			conn.disconnect();
		}
	}

	private static String request(SoapObject so) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"")
				.append(" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><v:Body>")
				.append("<n0:").append(so.getName()).append(" xmlns:n0=\"")
				.append(escape(so.getNamespace())).append("\">");
		for (int i = 0; i < so.getPropertyCount(); i++) {
			String name = so.getPropertyName(i);
			Object value = so.getProperty(i);
			if (value == null) {
				sb.append("<n0:").append(name).append(" i:nil=\"true\"/>");
			} else {
				sb.append("<n0:").append(name).append('>').append(escape(value.toString()))
						.append("</n0:").append(name).append('>');
			}
		}
		sb.append("</n0:").append(so.getName()).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** Body 的第一个子元素，没有则为 null */
	private static Element firstBodyElement(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		NodeList bodies = f.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", "Body");
		if (bodies.getLength() == 0) {
			return null;
		}
		for (Node n = bodies.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String childText(Element e, String localName) {
		NodeList list = e.getElementsByTagNameNS("*", localName);
		return list.getLength() > 0 ? list.item(0).getTextContent() : "SOAP Fault";
	}
}
