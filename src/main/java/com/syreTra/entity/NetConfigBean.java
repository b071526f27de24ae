/*
 * Inherits all DeviceFoundBean fields, adds none, and keeps the ProbeMatch alias.
 */
package com.syreTra.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("ProbeMatch")
public class NetConfigBean extends DeviceFoundBean{
	
}
