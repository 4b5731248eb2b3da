/*
 * Holds three integer settings for text tracking (a force-OCR flag, a release flag and a language
 * code) with defaults 0, 0 and 4, each read and written through its own getter and setter without
 * validation.
 */
package com.huawei.hms.mlkit.ocr.impl.tracking;

public class TextTrackingParam {
    private int mIsForceOcr = 0; //default is 0.
    private int mIsTrackingRelease = 0; //default is 0.
    private int mLanguage = 4; //default is 4.

    public int getIsForceOcr() {
        return mIsForceOcr;
    }

    public int getLanguage() {
        return mLanguage;
    }

    public int getTrackingRelease() {
        return mIsTrackingRelease;
    }

    public void setIsForceOcr(int isForceOcr) {
        mIsForceOcr = isForceOcr;
    }

    public void setLanguage(int language) {
        mLanguage = language;
    }

    public void setTrackingRelease(int release) {
        mIsTrackingRelease = release;
    }
}
