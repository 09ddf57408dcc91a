/*
 * Pairs a feature ID (vid) with its value, both Strings stored as given; the two setters are
 * independent, so either field may be null while the other is set.
 */
package com.draretia.haipi.entity;

/**
 * 特性的id和value值
 */

public class FeaIdValue {
    private String vid; //对应类目特征名(特征模块)  特征id
    private String value; //对应类目特征值   特征值
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
