/*
 * Builds three service base URLs that share one host, taken from the venue.host system property or
 * a default, and differ only in port.
 */
package com.belvovio.util;

public class Global {
	/** 服务器地址：系统属性 venue.host 可指定（测试与启动时指向本机的服务替身） */
	public static final String HOST = System.getProperty("venue.host", "203.0.113.10");
	public static final String SERVICEADD = "http://" + HOST + ":10022";
	public static final String SERVICEADD1 = "http://" + HOST + ":18810";
	public static final String SERVICEADD2 = "http://" + HOST + ":10000";
}
