package com.elmeno.ble;

/**
 * The outcome of a query to the scanner: a NlsBleStatus code and, on success, the answer.
 */
public class NlsResult<T> {
    private final int retCode;
    private final T result;

    public NlsResult(int retCode, T result) {
        this.retCode = retCode;
        this.result = result;
    }

    /**
     * Only RET_OK counts as success; any other code is a failure, including codes this library
     * never uses.
     */
    public boolean retSucceed() {
        return retCode == NlsBleStatus.RET_OK;
    }

    public T getResult() {
        return result;
    }
}
