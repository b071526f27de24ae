// Stand-in for com.github.barteksc.pdfviewer.util.FitPolicy (AndroidPdfViewer, not served): how a
// page is scaled into the view. The app fits pages to the view's width.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    /**
     * Only WIDTH here; the library also has HEIGHT and BOTH.
     */
    WIDTH
}
