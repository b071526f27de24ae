/*
 * Defines the negative Int status codes -1 through -12, each distinct. They cover USB permission,
 * finding, opening and claiming the device, exceptions, unsupported operations, driver loading and
 * installing, page conversion, PDF passwords, renderer installation and printing.
 */
package com.welsanex.printer

class ErrorCode {

    companion object {
        const val ERROR_PERMISSION: Int = -1
        const val ERROR_NOT_FIND_DEVICE: Int = -2
        const val ERROR_OPEN_DEVICE: Int = -3
        const val ERROR_CLAIM_INTERFACE: Int = -4
        const val ERROR_EXCEPTION: Int = -5
        const val ERROR_NOT_SUPPORT: Int = -6

        const val ERROR_LOAD_DRIVER: Int = -7

        const val ERROR_INSTALL_DRIVER: Int = -8

        const val ERROR_CONVERT_PAGES: Int = -9

        const val ERROR_PDF_PASSWORD: Int = -10

        const val ERROR_INSTALL_RENDER: Int = -11

        const val ERROR_PRINT_FAIL: Int = -12
    }
}
