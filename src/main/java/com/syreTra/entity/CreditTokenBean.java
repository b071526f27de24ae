/*
 * Carries a ProbeMatch XML element via XStream, mapped by field name, with Uuid, Types, Result,
 * Code, Digest and Message as raw text; fields absent from the XML stay null.
 */
package com.syreTra.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("ProbeMatch")
public class CreditTokenBean {
	private String Uuid;
	private String Types;
	private String Result;
	private String Code;
	/**
	 * Code and Digest are held as plain strings, and nothing here checks one against the other.
	 */
	private String Digest;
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
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	public String getDigest() {
		return Digest;
	}
	public void setDigest(String digest) {
		Digest = digest;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
}
