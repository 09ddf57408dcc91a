/*
 * Wraps one list of ClientClassEntity rows, which stays null until setRows is called.
 */
package com.draretia.haipi.entity;

import java.util.List;

public class ClientClass {
    private List<ClientClassEntity> rows;

    public List<ClientClassEntity> getRows() {
        return rows;
    }

    public void setRows(List<ClientClassEntity> rows) {
        this.rows = rows;
    }
}
