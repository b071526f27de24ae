package com.net.ocr;

import java.util.List;

/**
 * The answer of the OCR service's ocr_system endpoint: status "000" with, for each image sent,
 * the text lines found in it.
 */
public class NetIdResult {

    private String status;
    private String msg;
    /**
     * One inner list for each image sent. An empty inner list means no text was found in that
     * image.
     */
    private List<List<TextLine>> results;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<List<TextLine>> getResults() {
        return results;
    }

    /** One line of text, how sure the OCR is of it, and its corners in the picture. */
    public static class TextLine {
        private String text;
        private double confidence;
        /**
         * Each inner list is one point of the region. The snake-case name matches the key in the
         * answer. There is no getter.
         */
        private List<List<Integer>> text_region;

        public String getText() {
            return text;
        }

        public double getConfidence() {
            return confidence;
        }
    }
}
