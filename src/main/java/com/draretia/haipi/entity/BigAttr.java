/*
 * Groups a list of StandardEntity values under one attribute name and attribute ID, along with a
 * checked flag. Equality and hashing use the name and ID together, so the list and the flag play
 * no part when instances are compared or kept in a set.
 */
package com.draretia.haipi.entity;

import java.util.List;

public class BigAttr {
    private String attrName;
    private String aliAttrId;
    private boolean isCheck;
    private List<StandardEntity> avs;

    /**
     * isCheck is not a constructor argument and starts false.
     */
    public BigAttr(String aliAttrId, String attrName, List<StandardEntity> avs) {
        this.attrName = attrName;
        this.aliAttrId = aliAttrId;
        this.avs = avs;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public List<StandardEntity> getAvs() {
        return avs;
    }

    public void setAvs(List<StandardEntity> avs) {
        this.avs = avs;
    }

    public String getAliAttrId() {
        return aliAttrId;
    }

    public void setAliAttrId(String aliAttrId) {
        this.aliAttrId = aliAttrId;
    }

    @Override
    public boolean equals(Object o) {
        BigAttr m = (BigAttr) o;
        return attrName.equals(m.getAttrName()) && aliAttrId.equals(m.getAliAttrId());
    }

    @Override
    public int hashCode() {
        int result = attrName == null ? 0 : attrName.hashCode();
        // Combines the two hashes as 31 * name hash + ID hash, counting null as 0, so equal name
        // and ID pairs always give the same hash.
        return 31 * result + (aliAttrId == null ? 0 : aliAttrId.hashCode());
    }
}
