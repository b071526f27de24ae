/*
 * Maps a ProbeMatch XML element through XStream into a flat record of device identity, network
 * settings and versions. XStream's reflection mapping reads and writes the fields directly by
 * name, so the capitalised field names are the XML element names and renaming one breaks that
 * mapping. The getters and setters only give Java callers access. Every value stays a raw string,
 * and elements missing from the XML leave their fields null.
 */
package com.syreTra.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("ProbeMatch")
public class DeviceFoundBean {
	private String Uuid;
	private String Types;
	private String Result;
	private String DeviceType;
	private String DeviceStatus;
	private String DeviceSN;
	private String DeviceID;
	private String DeviceDescription;
	private String MAC;
	/**
	 * The address, mask and gateway are stored as unparsed text, so malformed or empty values pass
	 * through unchecked.
	 */
	private String IPv4Address;
	private String IPv4SubnetMask;
	private String IPv4Gateway;
	/**
	 * DHCP and Activated stay strings rather than booleans, so callers must interpret their text
	 * themselves.
	 */
	private String DHCP;
	private String SoftwareVersion;
	private String FirmwareVersion;
	/**
	 * BootTime is kept verbatim, with no time format parsed or enforced.
	 */
	private String BootTime;
	private String Activated;
	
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
	public String getResult() {
		return Result;
	}
	public void setResult(String result) {
		Result = result;
	}
	public String getDeviceType() {
		return DeviceType;
	}
	public void setDeviceType(String deviceType) {
		DeviceType = deviceType;
	}
	public String getDeviceStatus() {
		return DeviceStatus;
	}
	public void setDeviceStatus(String deviceStatus) {
		DeviceStatus = deviceStatus;
	}
	public String getDeviceSN() {
		return DeviceSN;
	}
	public void setDeviceSN(String deviceSN) {
		DeviceSN = deviceSN;
	}
	public String getDeviceID() {
		return DeviceID;
	}
	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}
	public String getDeviceDescription() {
		return DeviceDescription;
	}
	public void setDeviceDescription(String deviceDescription) {
		DeviceDescription = deviceDescription;
	}
	public String getMAC() {
		return MAC;
	}
	public void setMAC(String mac) {
		// The parameter differs from the field only in case, so this assigns the field without
		// needing this.
		MAC = mac;
	}
	public String getIPv4Address() {
		return IPv4Address;
	}
	public void setIPv4Address(String ipv4Address) {
		IPv4Address = ipv4Address;
	}
	public String getIPv4SubnetMask() {
		return IPv4SubnetMask;
	}
	public void setIPv4SubnetMask(String ipv4SubnetMask) {
		IPv4SubnetMask = ipv4SubnetMask;
	}
	public String getIPv4Gateway() {
		return IPv4Gateway;
	}
	public void setIPv4Gateway(String ipv4Gateway) {
		IPv4Gateway = ipv4Gateway;
	}
	public String getDHCP() {
		return DHCP;
	}
	public void setDHCP(String dhcp) {
		DHCP = dhcp;
	}
	public String getSoftwareVersion() {
		return SoftwareVersion;
	}
	public void setSoftwareVersion(String softwareVersion) {
		SoftwareVersion = softwareVersion;
	}
	public String getFirmwareVersion() {
		return FirmwareVersion;
	}
	public void setFirmwareVersion(String firmwareVersion) {
		FirmwareVersion = firmwareVersion;
	}
	public String getBootTime() {
		return BootTime;
	}
	public void setBootTime(String bootTime) {
		BootTime = bootTime;
	}
	public String getActivated() {
		return Activated;
	}
	public void setActivated(String activated) {
		Activated = activated;
	}
	
}
