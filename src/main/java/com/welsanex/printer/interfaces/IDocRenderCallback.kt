/*
 * Callback contract for document rendering: start, rendered page pictures, or error.
 */
package com.welsanex.printer.interfaces

import com.welsanex.printer.picture.DocPicture

interface IDocRenderCallback {
    fun onStartRender()
    fun onResult(pages: MutableList<DocPicture>)
    fun onError(errorCode: Int, errorMsg: String)
}
