package com.garvolin.halo.turbo.ads;

/**
 * Turns data on its way out (sentConvert, ending as byte[] or String) and in (receiveConvert,
 * starting from the received byte[]); each step applies only when the matching isXHandler says
 * so.
 */
public interface IConvertor {
    /**
     * Tested against the current data; every convertor that says yes runs, in order.
     */
    boolean isSentHandler(Object dataClz);

    boolean isReceiveHandler(Object receiveClz);

    Object sentConvert(Object targetObj);

    Object receiveConvert(Object receiveObj);
}
