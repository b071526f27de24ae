/*
 * Runs the parent send conversion, then turns any String result into bytes using the platform
 * default charset.
 */
package com.garvolin.xml.convertor.convert;

public class ObjectXmlByteConvertor extends ObjectXmlConvertor{
	@Override
	public Object sentConvert(Object targetObj) {
		Object converted = super.sentConvert(targetObj);
		
		if(converted instanceof String){
			return ((String)converted).getBytes();
		}
		
		return converted;
	}

}
