package com.zalreren.entity;

import android.graphics.Bitmap;

/**
 * A doctor's saved signature: the picture, the png file it is stored in and the user it belongs
 * to; selected marks the one picked in the signature list.
 */
public class Signature {
    private String userId;
    private String fileName;
    /**
     * The bitmap is held by reference, so whoever recycles it must stop using this Signature
     * first.
     */
    private Bitmap bitmap;
    /**
     * Starts false, so a new Signature is not picked until it is set.
     */
    private boolean selected;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
