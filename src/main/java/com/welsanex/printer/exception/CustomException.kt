/*
 * Unchecked exception carrying a numeric error code and a message.
 */
package com.welsanex.printer.exception

class CustomException(val errorCode: Int, val errorMsg: String): RuntimeException()
