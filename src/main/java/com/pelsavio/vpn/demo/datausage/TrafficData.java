/*
 * A serializable record of one app's traffic: its name, uid, current and saved byte totals, and a
 * traffic type.
 */
package com.pelsavio.vpn.demo.datausage;

import java.io.Serializable;

class TrafficData implements Serializable {
/**
 * A fixed serialVersionUID keeps stored instances readable after compatible changes to the class.
 */
private static final long serialVersionUID = -29238982928391L;
	public String appName;
	public int uid;
	public long currentTotal;
	public long savedTotal;
	public int traffic_type;
}
