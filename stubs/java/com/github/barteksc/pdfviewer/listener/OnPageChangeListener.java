// Stand-in for com.github.barteksc.pdfviewer.listener.OnPageChangeListener (AndroidPdfViewer, not
// served): told the page (from 0) in the middle of the view whenever it changes.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
