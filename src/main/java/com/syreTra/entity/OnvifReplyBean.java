/*
 * Maps a Probe XML element to its Uuid and Types text; unlike its siblings it carries the Probe
 * alias.
 */
package com.syreTra.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Probe")
public class OnvifReplyBean {
	private String Uuid;
	private String Types;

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

	
}
