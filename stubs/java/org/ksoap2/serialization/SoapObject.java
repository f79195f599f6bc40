// 替身：ksoap2 的 SoapObject：有命名空间和名字的元素，属性按顺序保存。
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps properties as ordered name/value lists; an unknown name gives null here, where ksoap2
 * throws.
 */
public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/** 按名字取属性值，没有则为 null */
	public Object getProperty(String name) {
		int i = names.indexOf(name);
		return i < 0 ? null : values.get(i);
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}

	public int getPropertyCount() {
		return names.size();
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}
}
