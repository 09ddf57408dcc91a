/*
 * Combines a list of HotGoods with one OrderReport in a single result object. Each field is null
 * until its setter runs, and nothing links the two.
 */
package com.draretia.haipi.entity;

import java.util.List;

public class MobileGoods {
    private List<HotGoods> hotGoods;
    private OrderReport orderReport;

    public List<HotGoods> getHotGoods() {
        return hotGoods;
    }

    public void setHotGoods(List<HotGoods> hotGoods) {
        this.hotGoods = hotGoods;
    }

    public OrderReport getOrderReport() {
        return orderReport;
    }

    public void setOrderReport(OrderReport orderReport) {
        this.orderReport = orderReport;
    }
}
