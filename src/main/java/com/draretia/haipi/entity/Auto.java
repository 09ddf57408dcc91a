/*
 * Plain holder for a group of settings: an int code, an expiry time kept as a String, a user tag,
 * and the text for a share store's introduction, logo and name. It is neither Serializable nor
 * Parcelable. Each field is filled only through its setter, and the strings stay null until set.
 */
package com.draretia.haipi.entity;

public class Auto {

    /**
     * Held as an int and reads 0 until setAutoGenCode is called.
     */
    private int autoGenCode;
    /**
     * Stored as raw text with no parsing, so its format is whatever the setter receives.
     */
    private String exprationTime;
    private String userTag;
    private String onlineStoreAdv;
    private String shareStoreIntroduce;
    private String shareStoreLogo;
    private String shareStoreName;

    public int getAutoGenCode() {
        return autoGenCode;
    }

    public void setAutoGenCode(int autoGenCode) {
        this.autoGenCode = autoGenCode;
    }

    public String getExprationTime() {
        return exprationTime;
    }

    public void setExprationTime(String exprationTime) {
        this.exprationTime = exprationTime;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public String getOnlineStoreAdv() {
        return onlineStoreAdv;
    }

    public void setOnlineStoreAdv(String onlineStoreAdv) {
        this.onlineStoreAdv = onlineStoreAdv;
    }

    public String getShareStoreIntroduce() {
        return shareStoreIntroduce;
    }

    public void setShareStoreIntroduce(String shareStoreIntroduce) {
        this.shareStoreIntroduce = shareStoreIntroduce;
    }

    public String getShareStoreLogo() {
        return shareStoreLogo;
    }

    public void setShareStoreLogo(String shareStoreLogo) {
        this.shareStoreLogo = shareStoreLogo;
    }

    public String getShareStoreName() {
        return shareStoreName;
    }

    public void setShareStoreName(String shareStoreName) {
        this.shareStoreName = shareStoreName;
    }
}
