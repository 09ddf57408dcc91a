/*
 * Holds two lists of ContactSortModel, result and rows, which are set and read independently;
 * nothing here links them, so either may be null while the other is filled.
 */
package com.draretia.haipi.entity;

import com.draretia.haipi.contacts.ContactSortModel;

import java.util.List;

public class Client {
    private List<ContactSortModel> result;
    private List<ContactSortModel> rows;

    public List<ContactSortModel> getRows() {
        return rows;
    }

    public void setRows(List<ContactSortModel> rows) {
        this.rows = rows;
    }

    public List<ContactSortModel> getResult() {
        return result;
    }

    public void setResult(List<ContactSortModel> result) {
        this.result = result;
    }
}
