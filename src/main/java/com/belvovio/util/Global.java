package com.belvovio.util;

public class Global {
	public static final String SERVICEADD = "http://203.0.113.10:10022";
	public static final String SERVICEADD1 = "http://203.0.113.10:18810";
	public static final String SERVICEADD2 = "http://203.0.113.10:10000";
}
