/*
 * Maps a ProbeMatch XML element through XStream, by field name, into device serial, server time
 * and time zone alongside Uuid and Types, with every value held as raw text.
 */
package com.syreTra.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("ProbeMatch")
public class TimeUpdateBean {
	private String Uuid;
	private String Types;
	private String DeviceSN;
	/**
	 * ServerTime and TimeZone are stored verbatim; no date or zone format is parsed or checked
	 * here.
	 */
	private String ServerTime;
	private String TimeZone;
	public String getUuid() {
		return Uuid;
	}
	public void setUuid(String uuid) {
		Uuid = uuid;
	}
	public String getTypes() {
		return Types;
	}
	public void setTypes(String types) {
		Types = types;
	}
	public String getDeviceSN() {
		return DeviceSN;
	}
	public void setDeviceSN(String deviceSN) {
		DeviceSN = deviceSN;
	}
	public String getServerTime() {
		return ServerTime;
	}
	public void setServerTime(String serverTime) {
		ServerTime = serverTime;
	}
	public String getTimeZone() {
		return TimeZone;
	}
	public void setTimeZone(String timeZone) {
		TimeZone = timeZone;
	}
}
