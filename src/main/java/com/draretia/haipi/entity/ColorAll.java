/*
 * Groups GoodsDetail items under one color, along with a checked flag and the name and ID of the
 * attribute they belong to. Constructors fill color and, in some cases, the list and flag;
 * attrName and aliAttrId start null. Equality and hashing use only color and aliAttrId, so the
 * list, flag and attrName are ignored when comparing.
 */
package com.draretia.haipi.entity;

import java.util.List;

public class ColorAll {
    private String color;
    private List<GoodsDetail> list;
    private boolean isCheck;
    private String attrName;
    private String aliAttrId;

    public ColorAll() {
    }

    public ColorAll(String color) {
        this.color = color;
    }

    public ColorAll(String color, List<GoodsDetail> list) {
        this.color = color;
        this.list = list;
    }

    public ColorAll(String color, boolean isCheck, List<GoodsDetail> list) {
        this.color = color;
        this.isCheck = isCheck;
        this.list = list;
    }

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public String getAliAttrId() {
        return aliAttrId;
    }

    public void setAliAttrId(String aliAttrId) {
        this.aliAttrId = aliAttrId;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<GoodsDetail> getList() {
        return list;
    }

    public void setList(List<GoodsDetail> list) {
        this.list = list;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColorAll)) return false;
        ColorAll m = (ColorAll) o;
        // same() is null-safe: two nulls match, and null against a value does not. Example:
        // ("Red", null) equals ("Red", null), but ("Red", "5") does not equal ("Red", null).
        return same(color, m.getColor()) && same(aliAttrId, m.getAliAttrId());

    }

    @Override
    public int hashCode() {
        int h = color == null ? 0 : color.hashCode();
        // Computes 31 * color hash + ID hash with nulls counted as 0, using the same two fields
        // that equals compares.
        return 31 * h + (aliAttrId == null ? 0 : aliAttrId.hashCode());
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
