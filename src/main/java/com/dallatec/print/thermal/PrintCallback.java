/*
 * Receives print outcomes: begin, exception, cancel and finish.
 */
package com.dallatec.print.thermal;

public interface PrintCallback {
    void printBegin(Object obj);

    void printException(Object obj);

    void printCancel(Object obj);

    void printFinish(Object obj);
}
