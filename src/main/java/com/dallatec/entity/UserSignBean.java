/*
 * Holds a user signature record as three strings: userSignId, userSign and imageType. Each has a
 * getter and a setter. Because the class is Serializable, these package-private fields are written
 * whenever an instance is serialized.
 */
package com.dallatec.entity;

import java.io.Serializable;

public class UserSignBean implements Serializable {

    String userSignId;
    String userSign;

    String  imageType;

    public String getUserSignId() {
        return userSignId;
    }

    public void setUserSignId(String userSignId) {
        this.userSignId = userSignId;
    }

    public String getUserSign() {
        return userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }
}
