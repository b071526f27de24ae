package com.garvolin.xml.convertor.convert;

public class ObjectXmlByteConvertor extends ObjectXmlConvertor{
	@Override
	public Object sentConvert(Object targetObj) {
		// The parent passes a String, byte[] or Byte[] through and turns anything else into
		// "error".
		Object clzString = super.sentConvert(targetObj);
		
		// Only String results become bytes, in the platform default charset, so "error" is sent as
		// bytes too.
		if(clzString instanceof String){
			return ((String)clzString).getBytes();
		}
		
		return clzString;
	}

}
