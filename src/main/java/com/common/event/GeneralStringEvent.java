/*
 * Holds one mutable string, set through the constructor or the setter and read back through the
 * getter.
 */
package com.common.event;

public class GeneralStringEvent
{
	private String checkTimeFormatStr;

	public String getCheckTimeFormatStr()
	{
		return checkTimeFormatStr;
	}

	public void setCheckTimeFormatStr(String checkTimeFormatStr)
	{
		this.checkTimeFormatStr = checkTimeFormatStr;
	}

	public GeneralStringEvent(String checkTimeFormatStr)
	{
		this.checkTimeFormatStr = checkTimeFormatStr;
	}
}
