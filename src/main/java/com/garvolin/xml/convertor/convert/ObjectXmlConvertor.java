/*
 * Converter that accepts every non-null object for both sending and receiving. On send, strings
 * and byte arrays pass through unchanged and anything else becomes the string "error". Received
 * objects are returned as they are.
 */
package com.garvolin.xml.convertor.convert;

import com.garvolin.halo.turbo.ads.IConvertor;

public class ObjectXmlConvertor implements IConvertor{

	@Override
	public boolean isSentHandler(Object dataClz) {
		if(dataClz instanceof Object)
			return true;
		
		return false;
	}

	@Override
	public boolean isReceiveHandler(Object receiveClz) {
		if(receiveClz instanceof Object)
			return true;
		
		return false;
	}

	@Override
	public Object sentConvert(Object targetObj) {
		if(!(targetObj instanceof String) && !(targetObj instanceof Byte[]) && !(targetObj instanceof byte[]) ){
			return "error";
		}

		return targetObj;
	}

	@Override
	public Object receiveConvert(Object receiveObj) {
		return receiveObj;
	}

}
