/*
 * Holds one contact's name, phone, sort key, sort letters, numeric ID and two boolean flags,
 * isTianjia and isCheck. Values come from the four-argument constructor or the setters; both flags
 * start false, and sortLetters starts null because no constructor sets it.
 */
package com.draretia.haipi.entity;

public class Contacts {
    private boolean isTianjia;
    private boolean isCheck;
    private String name;
    private String sortLetters;
    private String phone;
    private String Sortkey;
    private int id;

    public Contacts() {
        super();
    }

    /**
     * Fills name, phone, sort key and ID only; sortLetters is set only through setSortLetters, and
     * both flags keep their false default.
     */
    public Contacts(String name, String phone, String sortkey, int id) {
        super();
        this.name = name;
        this.phone = phone;
        Sortkey = sortkey;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSortkey() {
        return Sortkey;
    }

    public void setSortkey(String sortkey) {
        Sortkey = sortkey;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isTianjia() {
        return isTianjia;
    }

    public void setTianjia(boolean tianjia) {
        isTianjia = tianjia;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
