/*
 * Serializable record of one attribute that holds a display name, a value, a name and an ID, set
 * and read through plain accessors with no checks. Each field stays null until its setter is
 * called.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class Attributes implements Serializable {

    /**
     * Stored apart from attributeName, so the displayed text and the name can differ.
     */
    private String attributeDisplayName;//属性展示名

    private String attributeValue;//属性值

    private String attributeName;//属性名

    private String attributeID;

    public void setAttributeDisplayName(String attributeDisplayName) {
        this.attributeDisplayName = attributeDisplayName;
    }

    public String getAttributeDisplayName() {
        return attributeDisplayName;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getAttributeID() {
        return attributeID;
    }

    public void setAttributeID(String attributeID) {
        this.attributeID = attributeID;
    }
}
