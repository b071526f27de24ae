package com.lib.common.util.Http.response;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class GsonResponseHandler<T>  implements IResponseHandler{
    public abstract void onSuccess(int retCode,T object);

	/**
	 * For a caller that parsed the body against getType() and holds it as an Object.
	 */
	@SuppressWarnings("unchecked")
	public void onSuccessObj(int retCode, Object object) {
		onSuccess(retCode, (T) object);
	}


	/**
	 * 如果不需要update进度条，此处可以不写
	 *
	 * @param bytesWritten
	 * @param totalSize
	 */
	@Override
	public void onProgress(long bytesWritten, long totalSize) { }


	Type mType;

	/**
	 * T is read from the immediate superclass, so subclass with a concrete type, e.g. new
	 * GsonResponseHandler<Foo>(){}. A raw subclass throws here.
	 */
	public GsonResponseHandler() {
		Type superClass = getClass().getGenericSuperclass();
		if (superClass instanceof Class) {
			throw new RuntimeException("Missing type parameter.");
		}
		ParameterizedType parameterized = (ParameterizedType) superClass;
		mType = $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
	}

	public final Type getType() {
		return mType;
	}
}
