// The shop server stand-in's 1688 side. 1688 is a marketplace the shop server talks to; it is not rebuilt: this file
// holds what the shop's 1688 orders need, each with its buyer, items (sub-orders), status, ratings, waybills and their
// tracking, plus the logistics companies 1688 offers and the delivery QR of an order handed over without logistics.
// Buyers act outside the app, so the seed shop starts with buyers' orders in the states the app acts on (seed());
// an Alipay face-to-face checkout with express delivery adds its own order (fromStoreOrder, called by OrderApi).
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AliOrderApi extends ShopServer {
    /** A 1688 order; times are epoch milliseconds (0: not yet), the buyer confirms receipt by receiveDeadline. */
    static class AliOrder {
        String id, buyerLoginId, buyerCompany, status, remark = "", payWay = "支付宝担保交易", cancelReason = "", cancelRemark = "", qr = "";
        long createTime, payTime, receiveDeadline;
        double shippingFee;
        int buyerRateStatus = 5, sellerRateStatus = 5;              // 4 rated, 5 not yet
        Map<String, Object> address;                               // contactPerson, mobile, province, city, area, address
        final List<Entry> entries = new ArrayList<>();
        final List<Map<String, Object>> buyerRates = new ArrayList<>(), sellerRates = new ArrayList<>();   // {starLevel, content}
        final List<Waybill> waybills = new ArrayList<>();

        double sum() { double s = 0; for (Entry e : entries) s += e.quantity * e.price; return OrderApi.round(s); }
        double goods() { double s = 0; for (Entry e : entries) s += e.amount(); return OrderApi.round(s); }
    }

    /** A sub-order: one SKU of a product; discount is in fen (negative lowers the price). */
    static class Entry {
        String id, productId, name, image, unit, status;
        final List<String> spec = new ArrayList<>();
        int quantity, discount;
        double price, weight;

        double amount() { return OrderApi.round(quantity * price + discount / 100.0); }
    }

    /** A shipment of some entries; steps are {acceptTime, remark}, oldest first. */
    static class Waybill {
        String id, companyId, companyName, billNo, remarks;
        long sent;
        final List<Entry> entries = new ArrayList<>();
        final List<String[]> steps = new ArrayList<>();
    }

    static final Map<Data.Shop, List<AliOrder>> ORDERS = new HashMap<>();
    static final String[][] COMPANIES = {{"SF", "顺丰速运", "2"}, {"ZTO", "中通快递", "2"}, {"YTO", "圆通速递", "2"},
            {"STO", "申通快递", "1"}, {"YUNDA", "韵达快递", "1"}, {"EMS", "邮政EMS", "1"}, {"JD", "京东物流", "1"},
            {"DBL", "德邦物流", "1"}, {"ANE", "安能物流", "1"}, {"BSHT", "百世快运", "1"}, {"TTKDEX", "天天快递", "1"}};
    static final long DAY = 86400000L;

    static void register(Map<String, Api> r) {
        seed(Data.accounts.get("shop").shop);
        r.put("/sale/order/queryAliOrderList.sjspx", AliOrderApi::list);
        r.put("/sale/order/queryAliOrderDetail.sjspx", q -> ok(view(order(q, q.need("aliOrderId")))));
        r.put("/sale/order/cancelAliOrder.sjspx", AliOrderApi::cancel);
        r.put("/sale/order/postponeConfirmTime.sjspx", AliOrderApi::postpone);
        r.put("/sale/order/batchRateOrder.sjspx", AliOrderApi::rate);
        r.put("/sale/order/modifyOrderPrice.sjspx", AliOrderApi::modifyPrice);
        r.put("/sale/logisticsOrder/queryAliCompanyList.sjspx", AliOrderApi::companies);
        r.put("/sale/order/logisticsSend.sjspx", AliOrderApi::logisticsSend);
        r.put("/sale/order/opDeliverySendOrderDummy.sjspx", AliOrderApi::sendDummy);
        r.put("/sale/logisticsOrder/queryAliLogisticsDetail.sjspx", AliOrderApi::logistics);
        r.put("/sale/order/queryQrByThirdOrderId.sjspx", q -> ok(map("success", true, "qr", order(q, q.need("aliOrderId")).qr)));
    }

    static List<AliOrder> orders(Data.Shop shop) { return ORDERS.computeIfAbsent(shop, s -> new ArrayList<>()); }

    static AliOrder order(Req q, String id) {
        for (AliOrder o : orders(q.user().shop)) if (o.id.equals(id)) return o;
        throw new Fail("0", "1688订单不存在");
    }

    static Entry entry(AliOrder o, String id) {
        for (Entry e : o.entries) if (e.id.equals(id)) return e;
        throw new Fail("0", "子订单" + id + "不存在");
    }

    static String time(long millis) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(OrderApi.TIME); }

    static Map<String, Object> view(AliOrder o) {
        List<Object> items = new ArrayList<>();
        for (Entry e : o.entries) {
            List<Object> sku = new ArrayList<>();
            for (String v : e.spec) sku.add(map("value", v));
            items.add(map("productID", e.productId, "name", e.name, "price", e.price, "quantity", e.quantity,
                    "itemAmount", e.amount(), "entryDiscount", e.discount, "subItemIDString", e.id, "status", e.status,
                    "weight", String.valueOf(e.weight), "productImgUrl", List.of(e.image), "skuInfos", sku));
        }
        double discount = 0;
        for (Entry e : o.entries) discount -= e.discount;
        Map<String, Object> base = map("id", o.id, "idOfStr", o.id, "status", o.status, "createTime", String.valueOf(o.createTime),
                "payTime", o.payTime == 0 ? "" : String.valueOf(o.payTime), "buyerLoginId", o.buyerLoginId,
                "buyerContact", map("imInPlatform", o.buyerCompany), "sumProductPayment", o.sum(), "discount", discount,
                "shippingFee", o.shippingFee, "totalAmount", OrderApi.round(o.goods() + o.shippingFee), "remark", o.remark,
                "receiveDeadline", o.receiveDeadline == 0 ? "" : time(o.receiveDeadline));
        return map("baseInfo", base, "nativeLogistics", o.address, "productItems", items,
                "orderRateInfo", map("buyerRateList", o.buyerRates, "sellerRateList", o.sellerRates,
                        "buyerRateStatus", o.buyerRateStatus, "sellerRateStatus", o.sellerRateStatus),
                "tradeTerms", o.payTime == 0 ? List.of() : List.of(map("payWay", o.payWay)));
    }

    /** Newest first, by status (or, for 待评价, a completed order the buyer has not rated) and creation day, paged. */
    static Object list(Req q) {
        String status = q.p("orderStatus", ""), rate = q.p("buyerRateStatus", ""), start = q.p("startDate", ""), end = q.p("endDate", "");
        List<AliOrder> found = new ArrayList<>();
        for (AliOrder o : orders(q.user().shop)) {
            LocalDate day = LocalDate.ofInstant(Instant.ofEpochMilli(o.createTime), ZoneId.systemDefault());
            if (!status.isEmpty() && !status.equals(o.status)) continue;
            if (!rate.isEmpty() && !("success".equals(o.status) && rate.equals(String.valueOf(o.buyerRateStatus)))) continue;
            if (!start.isEmpty() && day.isBefore(LocalDate.parse(start))) continue;
            if (!end.isEmpty() && day.isAfter(LocalDate.parse(end))) continue;
            found.add(o);
        }
        found.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        int page = Integer.parseInt(q.p("page", "1")), size = Integer.parseInt(q.p("pageSize", "10"));
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * size; i >= 0 && i < found.size() && i < page * size; i++) rows.add(view(found.get(i)));
        return ok(rows);
    }

    /** The seller closes an order the buyer has not paid yet, with one of 1688's reasons. */
    static Object cancel(Req q) {
        AliOrder o = order(q, q.need("orderId"));
        String reason = q.need("cancelReason");
        if (!List.of("buyerCancel", "sellerGoodsLack", "other").contains(reason)) throw new Fail("0", "关闭原因有误");
        if (!"waitbuyerpay".equals(o.status)) throw new Fail("0", "只有等待买家付款的订单可以关闭");
        o.status = "cancel";
        o.cancelReason = reason;
        o.cancelRemark = q.p("remark", "");
        for (Entry e : o.entries) e.status = "cancel";
        return ok("关闭成功", map("success", true));
    }

    static Object postpone(Req q) {
        AliOrder o = order(q, q.need("orderId"));
        int days = Integer.parseInt(q.p("delayedDays", "0"));
        if (!List.of(3, 5, 7, 10, 30).contains(days)) throw new Fail("0", "请选择延长收货的天数");
        if (!"waitbuyerreceive".equals(o.status)) throw new Fail("0", "只有等待买家收货的订单可以延长收货时间");
        o.receiveDeadline += days * DAY;
        return ok("延长成功", List.of());
    }

    /** jsonContent: {"<orderId>":[{"starLevel":1-5,"content":"…"}]}; the seller rates a completed order once. */
    static Object rate(Req q) {
        JsonObject all = JsonParser.parseString(q.need("jsonContent")).getAsJsonObject();
        for (String id : all.keySet()) {
            AliOrder o = order(q, id);
            if (!"success".equals(o.status) || o.sellerRateStatus != 5) throw new Fail("0", "该订单不能评价");
            for (JsonElement e : all.getAsJsonArray(id)) {
                JsonObject r = e.getAsJsonObject();
                int star = r.get("starLevel").getAsInt();
                String content = GoodsApi.str(r, "content").trim();
                if (star < 1 || star > 5) throw new Fail("0", "请选择评分星级");
                if (content.isEmpty()) throw new Fail("0", "评价内容不能为空");
                o.sellerRates.add(map("starLevel", star, "content", content));
            }
            o.sellerRateStatus = 4;
        }
        return ok("评价成功", map("success", true));
    }

    /** carriage: the new freight in fen; entryDiscounts: [{"id":subItemID,"discount":"fen"}], each line's change to its price. */
    static Object modifyPrice(Req q) {
        AliOrder o = order(q, q.need("orderId"));
        if (!"waitbuyerpay".equals(o.status)) throw new Fail("0", "只有等待买家付款的订单可以修改价格");
        int carriage = Integer.parseInt(q.need("carriage"));
        if (carriage < 0) throw new Fail("0", "运费不能小于0");
        Map<Entry, Integer> discounts = new LinkedHashMap<>();
        for (JsonElement e : JsonParser.parseString(q.need("entryDiscounts")).getAsJsonArray()) {
            JsonObject d = e.getAsJsonObject();
            Entry entry = entry(o, GoodsApi.str(d, "id"));
            int discount = Integer.parseInt(GoodsApi.str(d, "discount"));
            if (entry.quantity * entry.price * 100 + discount < 0) throw new Fail("0", entry.name + "改价后金额不能小于0");
            discounts.put(entry, discount);
        }
        discounts.forEach((entry, discount) -> entry.discount = discount);
        o.shippingFee = carriage / 100.0;
        return ok("修改成功", map("success", true));
    }

    static Object companies(Req q) {
        q.user();
        List<Object> result = new ArrayList<>();
        for (String[] c : COMPANIES) result.add(map("id", c[0], "companyName", c[1], "star", Integer.parseInt(c[2])));
        return ok(map("result", result));
    }

    /** Ships the entries named, awaiting shipment; the order awaits the buyer once none is left. */
    static Waybill ship(AliOrder o, List<String> entryIds, String companyId, String companyName, String billNo, String remarks) {
        if (!"waitsellersend".equals(o.status)) throw new Fail("0", "该订单不是等待卖家发货的订单");
        List<Entry> entries = new ArrayList<>();
        for (String id : entryIds) {
            Entry e = entry(o, id.trim());
            if (!"waitsellersend".equals(e.status)) throw new Fail("0", e.name + "已发货");
            if (!entries.contains(e)) entries.add(e);
        }
        if (entries.isEmpty()) throw new Fail("0", "请选择需要发货的商品");
        Waybill w = new Waybill();
        w.id = Data.newId();
        w.companyId = companyId;
        w.companyName = companyName;
        w.billNo = billNo;
        w.remarks = remarks;
        w.sent = System.currentTimeMillis();
        w.entries.addAll(entries);
        w.steps.add(new String[]{time(w.sent), billNo.isEmpty() ? "卖家已发货，无需物流" : "卖家已发货，" + companyName + "运单号：" + billNo});
        for (Entry e : entries) e.status = "waitbuyerreceive";
        o.waybills.add(w);
        if (o.entries.stream().noneMatch(e -> "waitsellersend".equals(e.status))) {
            o.status = "waitbuyerreceive";
            o.receiveDeadline = w.sent + 10 * DAY;
        }
        return w;
    }

    static Object logisticsSend(Req q) {
        AliOrder o = order(q, q.need("orderId"));
        String companyId = q.need("logisticsCompanyId"), billNo = q.need("logisticsBillNo");
        String[] company = Arrays.stream(COMPANIES).filter(c -> c[0].equals(companyId)).findFirst()
                .orElseThrow(() -> new Fail("0", "物流公司不存在"));
        ship(o, Arrays.asList(q.p("orderEntryIds", "").split(",")), company[0], company[1], billNo.trim(), q.p("remarks", ""));
        return ok("发货成功", map("success", true));
    }

    /** jsonStr: {"sendGoodEntries":[{"amount","sourceEntryId","weight"}],"sourceId"}; the buyer confirms receipt by the QR. */
    static Object sendDummy(Req q) {
        JsonObject json = JsonParser.parseString(q.need("jsonStr")).getAsJsonObject();
        AliOrder o = order(q, GoodsApi.str(json, "sourceId"));
        List<String> ids = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray("sendGoodEntries")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("amount").getAsInt() != entry(o, GoodsApi.str(s, "sourceEntryId")).quantity) throw new Fail("0", "发货数量有误");
            ids.add(GoodsApi.str(s, "sourceEntryId"));
        }
        ship(o, ids, "", "无需物流", "", "");
        o.qr = Data.HOST + "/alibaba/receipt.jhtml?orderId=" + o.id + "&code=" + String.format("%06d", Data.RANDOM.nextInt(1000000));
        return ok("发货成功", map());
    }

    static Object logistics(Req q) {
        AliOrder o = order(q, q.need("orderId"));
        Map<String, Object> a = o.address;
        List<Object> rows = new ArrayList<>();
        for (Waybill w : o.waybills) {
            Map<String, Map<String, Object>> goods = new LinkedHashMap<>();
            List<String> ids = new ArrayList<>();
            for (Entry e : w.entries) {
                ids.add(e.id);
                Map<String, Object> g = goods.computeIfAbsent(e.name, k -> map("goodName", e.name, "quantity", "0", "unit", e.unit));
                g.put("quantity", String.valueOf(Integer.parseInt((String) g.get("quantity")) + e.quantity));
            }
            List<Object> steps = new ArrayList<>();
            for (String[] s : w.steps) steps.add(map("acceptTime", s[0], "remark", s[1]));
            Map<String, Object> info = map("logisticsId", w.id, "logisticsBillNo", w.billNo, "orderEntryIds", String.join(",", ids),
                    "status", o.status, "logisticsCompanyId", w.companyId, "logisticsCompanyName", w.companyName, "remarks", w.remarks,
                    "gmtSystemSend", time(w.sent), "sendGoods", new ArrayList<>(goods.values()),
                    "receiver", map("receiverMobile", a.get("mobile"), "receiverProvince", a.get("province"), "receiverCity", a.get("city"),
                            "receiverCounty", a.get("area"), "receiverAddress", a.get("address")));
            rows.add(map("logisticsInfo", info, "traceInfo", map("logisticsTrace",
                    List.of(map("logisticsId", w.id, "logisticsBillNo", w.billNo, "orderId", o.id, "logisticsSteps", steps)))));
        }
        return ok(rows);
    }

    static Entry entry(AliOrder o, GoodsApi.Goods g, GoodsApi.Sku s, int quantity, double price) {
        Entry e = new Entry();
        e.id = o.id + String.format("%02d", o.entries.size() + 1);
        e.productId = g.id;
        e.name = g.name;
        e.image = g.imagePaths.isEmpty() ? "" : g.imagePaths.get(0);
        e.unit = g.unit;
        e.spec.addAll(OrderApi.spec(s));
        e.quantity = quantity;
        e.price = price;
        e.weight = 0.3;
        e.status = o.status;
        o.entries.add(e);
        return e;
    }

    static Map<String, Object> address(String person, String mobile, String province, String city, String area, String address) {
        return map("contactPerson", person, "mobile", mobile, "province", province, "city", city, "area", area, "address", address);
    }

    /** The 1688 order an Alipay face-to-face sale with express delivery is synced to: paid at the counter, awaiting shipment. */
    static void fromStoreOrder(Data.Shop shop, Data.Order so) {
        AliOrder o = new AliOrder();
        o.id = so.aliOrderId;
        o.status = "waitsellersend";
        o.createTime = o.payTime = System.currentTimeMillis();
        o.payWay = "支付宝当面付";
        o.buyerLoginId = o.buyerCompany = so.customerName;
        o.remark = so.remark;
        String mobile = shop.clients.stream().filter(c -> c.id.equals(so.customerId)).map(c -> c.mobile).findFirst().orElse("");
        o.address = address(so.customerName, mobile, "", "", "", "");
        for (Data.Item i : so.items) {
            for (GoodsApi.Goods g : shop.goods)
                for (GoodsApi.Sku s : g.skus) if (s.id.equals(i.skuId)) entry(o, g, s, i.num, i.price);
        }
        if (!o.entries.isEmpty()) o.entries.get(o.entries.size() - 1).discount = (int) Math.round((so.payPrice - so.goodsAmount) * 100);
        orders(shop).add(o);
    }

    /**
     * The seed shop's buyers' orders, one to two weeks old: awaiting payment, awaiting shipment, shipped (two by
     * carrier, one handed over without logistics), completed (rated by the buyer only, by nobody, by both) and closed.
     */
    static void seed(Data.Shop shop) {
        String[][] buyers = {{"hengda_fushi", "杭州恒达服饰有限公司", "陈晓", "13700001001", "浙江省", "杭州市", "余杭区", "五常大道168号"},
                {"meili_shoes", "温州美丽鞋业商行", "周敏", "13700001002", "浙江省", "温州市", "鹿城区", "车站大道55号"},
                {"xinyue2018", "广州鑫悦贸易有限公司", "黄伟", "13700001003", "广东省", "广州市", "越秀区", "解放南路12号"},
                {"jiayi_home", "义乌佳怡日用品店", "吴芳", "13700001004", "浙江省", "金华市", "义乌市", "福田街道商城大道1号"}};
        String[] statuses = {"waitbuyerpay", "waitsellersend", "waitbuyerreceive", "success", "waitbuyerpay", "waitsellersend",
                "waitbuyerreceive", "success", "cancel", "waitbuyerpay", "waitsellersend", "waitbuyerreceive", "success", "cancel"};
        long now = System.currentTimeMillis();
        for (int n = 0; n < statuses.length; n++) {
            String[] b = buyers[n % buyers.length];
            AliOrder o = new AliOrder();
            o.id = String.valueOf(700000000000L + Long.parseLong(Data.newId()));
            o.status = statuses[n];
            o.buyerLoginId = b[0];
            o.buyerCompany = b[1];
            o.address = address(b[2], b[3], b[4], b[5], b[6], b[7]);
            o.createTime = now - (n + 1) * DAY - n * 3600000L;
            o.shippingFee = 10 + n % 3 * 5;
            o.remark = n % 3 == 0 ? "请尽快发货，谢谢" : "";
            GoodsApi.Goods g = shop.goods.get(n * 3 % shop.goods.size()), h = shop.goods.get((n * 3 + 1) % shop.goods.size());
            for (int k = 0; k < Math.min(2, g.skus.size()); k++) entry(o, g, g.skus.get(k), 2 + (n + k) % 3, g.skus.get(k).price);
            if (n % 2 == 0) entry(o, h, h.skus.get(0), 3, h.skus.get(0).price);
            if (!o.status.equals("waitbuyerpay") && !o.status.equals("cancel")) o.payTime = o.createTime + 600000;
            if (o.status.equals("cancel")) o.cancelReason = "buyerCancel";
            boolean shipped = o.status.equals("waitbuyerreceive") || o.status.equals("success");
            if (shipped) {
                for (Entry e : o.entries) e.status = "waitsellersend";
                o.status = "waitsellersend";
                Waybill w = n == 11 ? ship(o, ids(o), "", "无需物流", "", "") : ship(o, ids(o), COMPANIES[n % 3][0], COMPANIES[n % 3][1], "YT" + (9800001000L + n), "");
                w.sent = o.payTime + DAY / 2;
                w.steps.get(0)[0] = time(w.sent);
                if (n == 11) o.qr = Data.HOST + "/alibaba/receipt.jhtml?orderId=" + o.id + "&code=" + String.format("%06d", 100000 + n);
                else {
                    String[] done = {"【广州市】" + w.companyName + "已揽收", "【广州转运中心】已发出，下一站【" + b[5] + "转运中心】",
                            "【" + b[5] + "】派件员正在为您派件", "【" + b[5] + "】已签收，签收人：" + b[2]};
                    for (int s = 0; s < (statuses[n].equals("success") ? 4 : 2 + n % 2); s++) w.steps.add(new String[]{time(w.sent + (s + 1) * DAY / 3), done[s]});
                }
                o.receiveDeadline = w.sent + 10 * DAY;
            }
            if (statuses[n].equals("success")) {
                o.status = "success";
                for (Entry e : o.entries) e.status = "success";
                if (n != 7) {
                    o.buyerRateStatus = 4;
                    o.buyerRates.add(map("starLevel", 5, "content", "货品质量很好，发货也快"));
                }
                if (n == 12) {
                    o.sellerRateStatus = 4;
                    o.sellerRates.add(map("starLevel", 5, "content", "爽快的买家，欢迎再来"));
                }
            }
            orders(shop).add(o);
        }
    }

    static List<String> ids(AliOrder o) { List<String> ids = new ArrayList<>(); for (Entry e : o.entries) ids.add(e.id); return ids; }
}
