/*
 * Holds a reply read from or written as a ProbeMatch XML element through XStream, whose reflection
 * mapping uses field names, so Uuid, Types, Result and Message must match element names exactly.
 */
package com.syreTra.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("ProbeMatch")
public class CommConfigBean{
	private String Uuid;
	private String Types;
	private String Result;
	private String Message;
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
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
}
