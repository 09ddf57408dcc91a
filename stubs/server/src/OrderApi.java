// The shop server stand-in's store orders and selling: the shop's 出货单 (cart), served both as the fast cart
// (/sale/fastOrder/*) and as the older delivery order (/sale/deliveryOrder/*), the quick order's hot goods, checkout
// into store orders (stock goes down by what is sold), the order list, detail, cancel, collect, amount edit and
// shipping. Payments: cash is settled at once; Alipay, WeChat and POS are payment services, plain stand-ins here:
// the order stays unpaid, and for a scan payment the QR content is made here (nothing is charged).
// A real shop server holds a shop's past orders; the seed shop starts with some (seed()), new shops with none.
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrderApi extends ShopServer {
    /** One cart line: a SKU of a goods item with the quantity and unit price chosen. */
    static class Line {
        String productId, skuId;
        int num;
        double price;
    }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(Map<String, Api> r) {
        seed(Data.accounts.get("shop"));
        r.put("/sale/fastOrder/productList", OrderApi::productList);
        r.put("/sale/fastOrder/addHot", q -> hot(q, true));
        r.put("/sale/fastOrder/cancelHot", q -> hot(q, false));
        r.put("/sale/fastOrder/add", OrderApi::fastAdd);
        r.put("/sale/fastOrder/list", OrderApi::fastList);
        r.put("/sale/fastOrder/edit", OrderApi::fastEdit);
        r.put("/sale/fastOrder/totalInfo", q -> ok(map("quantity", count(q.user().shop), "amount", amount(q.user().shop))));
        r.put("/sale/fastOrder/createCashOrder", q -> fastCheckout(q, 3));
        r.put("/sale/fastOrder/createAlipayPreOrder", q -> fastCheckout(q, 4));
        r.put("/sale/deliveryOrder/queryProductList.sjspx", OrderApi::deliveryProducts);
        r.put("/sale/deliveryOrder/queryProductDetail.sjspx", q -> ok(GoodsApi.detail(GoodsApi.goods(q, q.need("productId")))));
        r.put("/sale/deliveryOrder/addDeliveryOrder.sjspx", OrderApi::deliveryAdd);
        r.put("/sale/deliveryOrder/queryDeliveryOrderList.sjspx", OrderApi::deliveryList);
        r.put("/sale/deliveryOrder/finishDelivery.sjspx", OrderApi::finishDelivery);
        r.put("/sale/deliveryOrder/queryTotalInfo.sjspx", q -> ok(map("num", count(q.user().shop), "price", amount(q.user().shop))));
        r.put("/sale/order/getPayWay.sjspx", q -> { q.user(); return ok(List.of(4, 1, 2, 3)); });
        r.put("/sale/order/doPay.sjspx", OrderApi::doPay);
        r.put("/sale/order/orderList.sjspx", OrderApi::orderList);
        r.put("/sale/order/orderDetail.sjspx", q -> ok(detail(order(q, q.need("orderId")))));
        r.put("/sale/order/cancelOrder.sjspx", OrderApi::cancel);
        r.put("/sale/order/getPayWayByOrderId.sjspx", q -> { order(q, q.need("orderId")); return ok(List.of(1, 2, 3, 4)); });
        r.put("/sale/order/doRepay.sjspx", OrderApi::doRepay);
        r.put("/sale/order/doDelivery.sjspx", OrderApi::doDelivery);
        r.put("/sale/order/queryThirdOrderId.sjspx", OrderApi::thirdOrderId);
    }

    static double round(double v) { return Math.round(v * 100) / 100.0; }

    static GoodsApi.Sku sku(GoodsApi.Goods g, String skuId) {
        for (GoodsApi.Sku s : g.skus) if (s.id.equals(skuId)) return s;
        throw new Fail("0", "商品" + g.name + "没有该规格");
    }

    static Line line(Data.Shop shop, String skuId) {
        for (Line l : shop.cart) if (l.skuId.equals(skuId)) return l;
        return null;
    }

    /** The shop's cart, less the lines of goods deleted since they were added. */
    static List<Line> cart(Data.Shop shop) {
        shop.cart.removeIf(l -> shop.goods.stream().noneMatch(g -> g.id.equals(l.productId)));
        return shop.cart;
    }

    static int count(Data.Shop shop) { int n = 0; for (Line l : cart(shop)) n += l.num; return n; }

    static double amount(Data.Shop shop) { double a = 0; for (Line l : cart(shop)) a += l.num * l.price; return round(a); }

    /** Sets a SKU's quantity and price in the cart (0 takes it out); more than its stock is refused. */
    static void put(Req q, String productId, String skuId, int num, double price) {
        GoodsApi.Goods g = GoodsApi.goods(q, productId);
        GoodsApi.Sku s = sku(g, skuId);
        if (num < 0 || price < 0) throw new Fail("0", "数量或价格有误");
        if (num > s.availableStore) throw new Fail("0", g.name + " " + String.join("", spec(s)) + "库存不足，可售" + s.availableStore);
        Data.Shop shop = q.user().shop;
        Line l = line(shop, skuId);
        if (num == 0) { if (l != null) shop.cart.remove(l); return; }
        if (l == null) { l = new Line(); l.productId = g.id; l.skuId = s.id; shop.cart.add(l); }
        l.num = num;
        l.price = price;
    }

    static List<String> spec(GoodsApi.Sku s) { List<String> v = new ArrayList<>(); for (String[] a : s.attrs) v.add(a[1]); return v; }

    /** The cart's goods in the order they were first added. */
    static List<GoodsApi.Goods> cartGoods(Req q) {
        List<GoodsApi.Goods> found = new ArrayList<>();
        for (Line l : cart(q.user().shop)) { GoodsApi.Goods g = GoodsApi.goods(q, l.productId); if (!found.contains(g)) found.add(g); }
        return found;
    }

    static boolean matches(GoodsApi.Goods g, String keyword) {
        return keyword.isEmpty() || g.name.contains(keyword) || g.sn.contains(keyword) || g.barCode.equals(keyword);
    }

    // ---- the fast cart (GoodsRukuModel / SkuInfos) ----

    /** A goods item as the quick order shows it; quantity is what the cart holds, skuInfos all SKUs or only those in the cart. */
    static Map<String, Object> model(Data.Shop shop, GoodsApi.Goods g, boolean cartOnly) {
        List<Object> skus = new ArrayList<>();
        int inCart = 0;
        for (GoodsApi.Sku s : g.skus) {
            Line l = line(shop, s.id);
            if (cartOnly && l == null) continue;
            inCart += l == null ? 0 : l.num;
            List<Object> attrs = new ArrayList<>();
            for (String[] a : s.attrs) attrs.add(map("attributeID", a[2], "attributeName", a[0], "attributeValue", a[1]));
            skus.add(map("skuId", s.id, "specId", s.id, "cargoNumber", s.cargoNumber, "amountOnSale", s.availableStore,
                    "consignPrice", l == null ? s.price : l.price, "quantity", l == null ? 0 : l.num, "attributes", attrs));
        }
        return map("productId", g.id, "subject", g.name, "imageUrl", g.imagePaths.isEmpty() ? "" : g.imagePaths.get(0),
                "cargoNumber", g.sn, "status", g.aliSynchro == 1 ? g.aliProductStatus : "", "price", g.priceText(),
                "qualityLevel", (int) g.qualityLevel(), "amountOnSale", g.stock(), "quantity", inCart,
                "priceRanges", g.quotation == 1 ? g.priceRanges : List.of(), "skuInfos", skus);
    }

    static Object productList(Req q) {
        Data.Shop shop = q.user().shop;
        String query = q.p("query", "");
        boolean hot = "Y".equals(q.p("isHot"));
        List<GoodsApi.Goods> found = new ArrayList<>();
        for (GoodsApi.Goods g : shop.goods) if (matches(g, query) && (!hot || shop.hotGoods.contains(g.id))) found.add(g);
        List<Object> rows = new ArrayList<>();
        for (GoodsApi.Goods g : AccountApi.page(q, found)) rows.add(model(shop, g, false));
        return ok(rows);
    }

    static Object hot(Req q, boolean on) {
        GoodsApi.Goods g = GoodsApi.goods(q, q.need("productId"));
        Data.Shop shop = q.user().shop;
        if (on) shop.hotGoods.add(g.id);
        else shop.hotGoods.remove(g.id);
        return ok(map("success", true));
    }

    static void addSkus(Req q, JsonObject product) {
        for (JsonElement e : product.getAsJsonArray("skuInfos")) {
            JsonObject s = e.getAsJsonObject();
            put(q, GoodsApi.str(product, "productId"), GoodsApi.str(s, "skuId"), s.get("quantity").getAsInt(), s.get("consignPrice").getAsDouble());
        }
    }

    static Object fastAdd(Req q) {
        addSkus(q, JsonParser.parseString(q.need("jsonStr")).getAsJsonObject());
        return ok("加入成功", null);
    }

    static Object fastList(Req q) {
        List<Object> rows = new ArrayList<>();
        for (GoodsApi.Goods g : cartGoods(q)) rows.add(model(q.user().shop, g, true));
        return ok(rows);
    }

    /** The edited cart replaces the cart: lines left out or at 0 are taken out. */
    static Object fastEdit(Req q) {
        JsonArray products = JsonParser.parseString(q.need("jsonStr")).getAsJsonArray();
        List<Line> before = new ArrayList<>(q.user().shop.cart);
        q.user().shop.cart.clear();
        try {
            for (JsonElement p : products) addSkus(q, p.getAsJsonObject());
        } catch (Fail f) {
            q.user().shop.cart.clear();
            q.user().shop.cart.addAll(before);
            throw f;
        }
        return ok("修改成功", null);
    }

    // ---- the older delivery order (PosGoods / GoodsDetail / CartGoods) ----

    /** The goods to add: queryType 1 lists those on sale (listed on 1688), else all. */
    static Object deliveryProducts(Req q) {
        Data.Shop shop = q.user().shop;
        String keyword = q.p("keyword", "");
        boolean selling = "1".equals(q.p("queryType"));
        List<GoodsApi.Goods> found = new ArrayList<>();
        for (GoodsApi.Goods g : shop.goods)
            if (matches(g, keyword) && (!selling || g.aliSynchro == 1 && "published".equals(g.aliProductStatus))) found.add(g);
        String sort = q.p("sortCondition", "");
        if (!sort.isEmpty()) {
            Comparator<GoodsApi.Goods> c = "STORE".equals(sort) ? Comparator.comparingInt(GoodsApi.Goods::stock) : Comparator.comparingDouble(GoodsApi.Goods::lowestPrice);
            found.sort("DESC".equals(q.p("sortWay")) ? c.reversed() : c);
        }
        List<Object> rows = new ArrayList<>();
        for (GoodsApi.Goods g : AccountApi.page(q, found)) {
            Map<String, Object> row = GoodsApi.row(g);
            int n = 0;
            for (Line l : shop.cart) if (l.productId.equals(g.id)) n += l.num;
            row.put("quantity", n);
            rows.add(row);
        }
        return ok(rows);
    }

    /** Sets the goods' lines, or with add adds the quantities to what the cart holds. */
    static void putGoods(Req q, JsonArray goods, boolean add) {
        for (JsonElement e : goods) {
            JsonObject o = e.getAsJsonObject();
            Line l = line(q.user().shop, GoodsApi.str(o, "goodsId"));
            int num = o.get("goodsNum").getAsInt() + (add && l != null ? l.num : 0);
            put(q, GoodsApi.str(o, "productId"), GoodsApi.str(o, "goodsId"), num, o.get("payPrice").getAsDouble());
        }
    }

    static Object deliveryAdd(Req q) {
        putGoods(q, JsonParser.parseString(q.need("jsonStr")).getAsJsonArray(), true);
        return ok("加入出货表成功", null);
    }

    static Object deliveryList(Req q) {
        Data.Shop shop = q.user().shop;
        List<Object> products = new ArrayList<>();
        for (GoodsApi.Goods g : cartGoods(q)) {
            List<Object> items = new ArrayList<>();
            int num = 0;
            double total = 0;
            for (Line l : shop.cart) {
                if (!l.productId.equals(g.id)) continue;
                GoodsApi.Sku s = sku(g, l.skuId);
                List<Object> values = new ArrayList<>();
                for (String v : spec(s)) values.add(map("attrValue", v));
                items.add(map("goodsId", s.id, "goodsNum", l.num, "avaStock", s.availableStore, "price", l.price, "attrValues", values));
                num += l.num;
                total += l.num * l.price;
            }
            products.add(map("productId", g.id, "productName", g.name, "productNum", num, "productTotalPrice", round(total), "items", items));
        }
        return ok(map("orderProduct", products));
    }

    /** With jsonStr the edited lines replace the cart; without it the cart is emptied. */
    static Object finishDelivery(Req q) {
        Data.Shop shop = q.user().shop;
        String json = q.p("jsonStr", "");
        List<Line> before = new ArrayList<>(shop.cart);
        shop.cart.clear();
        if (json.isEmpty()) return ok("清空成功", null);
        try {
            putGoods(q, JsonParser.parseString(json).getAsJsonArray(), false);
        } catch (Fail f) {
            shop.cart.clear();
            shop.cart.addAll(before);
            throw f;
        }
        return ok("修改成功", null);
    }

    // ---- checkout and payments ----

    static double amountOf(Req q, String name) {
        try {
            return Double.parseDouble(q.need(name));
        } catch (NumberFormatException e) {
            throw new Fail("0", "金额格式有误");
        }
    }

    /** The fast cart's checkout: its jsonStr carries what doPay sends as form fields. */
    static Object fastCheckout(Req q, int payWay) {
        JsonObject o = JsonParser.parseString(q.need("jsonStr")).getAsJsonObject();
        for (String k : o.keySet()) q.p.put(k, GoodsApi.str(o, k));
        q.p.put("payPrice", GoodsApi.str(o, "producTotalAmount"));
        q.p.put("payAmount", GoodsApi.str(o, "totalAmount"));
        return checkout(q, payWay);
    }

    static Object doPay(Req q) {
        return checkout(q, Integer.parseInt(q.p("payWay", "0")));
    }

    /** Turns the cart into an order paid by the way given; the order's goods leave the stock. */
    static Object checkout(Req q, int payWay) {
        Data.Account a = q.user();
        Data.Shop shop = a.shop;
        if (payWay < 1 || payWay > 4) throw new Fail("0", "请选择付款方式");
        if (cart(shop).isEmpty()) throw new Fail("0", "出货单中没有商品");
        double payPrice = amountOf(q, "payPrice"), payAmount = amountOf(q, "payAmount");
        if (payPrice < 0 || payAmount < 0 || payAmount > payPrice) throw new Fail("0", "实收金额不能大于应收金额");
        Data.Order o = new Data.Order();
        for (Line l : shop.cart) {
            GoodsApi.Goods g = GoodsApi.goods(q, l.productId);
            GoodsApi.Sku s = sku(g, l.skuId);
            if (l.num > s.availableStore) throw new Fail("0", g.name + " " + String.join("", spec(s)) + "库存不足，可售" + s.availableStore);
            Data.Item i = new Data.Item();
            i.productId = g.id;
            i.productName = g.name;
            i.skuId = s.id;
            i.attrValues.addAll(spec(s));
            i.num = l.num;
            i.price = l.price;
            i.cost = g.cost;
            o.items.add(i);
            o.goodsAmount += l.num * l.price;
        }
        o.id = orderId(o.time);
        o.goodsAmount = round(o.goodsAmount);
        o.payPrice = round(payPrice);
        o.payAmount = round(payAmount);
        o.unpaidAmount = round(payPrice - payAmount);
        o.preferentialAmount = round(o.goodsAmount - payPrice);
        o.payWay = payWay;
        o.payType = Integer.parseInt(q.p("payType", "0"));
        o.logisticsType = "2".equals(q.p("logisticsType")) ? 2 : 1;
        o.logisticsStatus = o.logisticsType == 2 ? 1 : 0;
        o.remark = q.p("remark", "");
        o.staffId = q.p("staffId", "");
        o.staffName = q.p("staffName", "");
        o.customerId = q.p("customerId", "");
        o.customerName = q.p("customerName", "散客");
        if (payWay == 4 && o.logisticsType == 2) o.aliOrderId = String.valueOf(800000000000L + Long.parseLong(Data.newId()));
        for (Data.Item i : o.items) sku(GoodsApi.goods(q, i.productId), i.skuId).availableStore -= i.num;
        shop.cart.clear();
        shop.orders.add(o);
        settle(o);
        if (!o.aliOrderId.isEmpty()) AliOrderApi.fromStoreOrder(shop, o);
        return ok("下单成功", map("preOrderID", o.id, "codeUrl", o.codeUrl));
    }

    static String orderId(LocalDateTime time) {
        return time.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%06d", Integer.parseInt(Data.newId()));
    }

    /** Cash is paid at once; a scan payment (1 Alipay/WeChat, 4 Alipay face to face) gets its QR content; POS waits. */
    static void settle(Data.Order o) {
        o.codeUrl = "";
        if (o.payWay == 3) {
            o.payStatus = 2;
            o.paidTime = LocalDateTime.now();
        } else if (o.payWay == 1 || o.payWay == 4) {
            String kind = o.payWay == 4 ? "alipay-f2f" : o.payType == 2 ? "wechat" : "alipay";
            o.codeUrl = "https://pay.shop.example/" + kind + "/" + o.id + "?amount=" + String.format("%.2f", o.payAmount);
        }
    }

    // ---- store orders ----

    static Data.Order order(Req q, String id) {
        for (Data.Order o : q.user().shop.orders) if (o.id.equals(id)) return o;
        throw new Fail("0", "订单不存在");
    }

    static Data.Order pending(Data.Order o) {
        if (o.payStatus != 1 || o.orderStatus != 1) throw new Fail("0", "只有待支付的订单可以操作");
        return o;
    }

    static Object orderList(Req q) {
        String start = q.p("startDate", ""), end = q.p("endDate", ""), id = q.p("id", ""), customer = q.p("customerName", "");
        String payStatus = q.p("payStatus", ""), orderStatus = q.p("orderStatus", ""), orderType = q.p("orderType", "");
        String customerId = q.p("customerId"), payFlag = q.p("payFlag", "");    // a client's orders; payFlag 1 owing, 2 paid up
        List<Data.Order> found = new ArrayList<>();
        for (Data.Order o : q.user().shop.orders) {
            if (customerId != null && !customerId.equals(o.customerId)) continue;
            if ("1".equals(payFlag) && !(o.payStatus == 1 || o.payStatus == 2 && o.unpaidAmount > 0)) continue;
            if ("2".equals(payFlag) && !(o.payStatus == 2 && o.unpaidAmount <= 0)) continue;
            if (!start.isEmpty() && o.created.isBefore(LocalDate.parse(start))) continue;
            if (!end.isEmpty() && o.created.isAfter(LocalDate.parse(end))) continue;
            if (!payStatus.isEmpty() && !payStatus.equals(String.valueOf(o.payStatus))) continue;
            if (!orderStatus.isEmpty() && !orderStatus.equals(String.valueOf(o.orderStatus))) continue;
            if (!orderType.isEmpty() && !orderType.equals(String.valueOf(o.orderType))) continue;
            if (!o.id.contains(id) || !o.customerName.contains(customer)) continue;
            found.add(o);
        }
        found.sort(Comparator.comparing((Data.Order o) -> o.time).reversed());
        List<Object> rows = new ArrayList<>();
        for (Data.Order o : AccountApi.page(q, found)) {
            rows.add(map("id", o.id, "orderType", o.orderType, "customerName", o.customerName, "staffName", o.staffName,
                    "payWay", o.payWay, "payStatus", o.payStatus, "orderDateText", o.time.format(TIME), "payPrice", o.payPrice,
                    "payAmount", o.payAmount, "unpaidAmount", o.unpaidAmount, "addressId", o.address == null ? "" : o.address.get("id")));
        }
        return ok(map("rows", rows, "total", found.size()));
    }

    static Map<String, Object> detail(Data.Order o) {
        Map<String, Map<String, Object>> products = new LinkedHashMap<>();
        for (Data.Item i : o.items) {
            Map<String, Object> p = products.computeIfAbsent(i.productId, k -> map("productName", i.productName, "productNum", 0, "items", new ArrayList<>()));
            p.put("productNum", (int) p.get("productNum") + i.num);
            List<Object> values = new ArrayList<>();
            for (String v : i.attrValues) values.add(map("attrValue", v));
            @SuppressWarnings("unchecked") List<Object> items = (List<Object>) p.get("items");
            items.add(map("price", i.price, "goodsNum", i.num, "attrValues", values));
        }
        return map("id", o.id, "remark", o.remark, "customerName", o.customerName, "staffName", o.staffName,
                "orderType", o.orderType, "orderStatus", o.orderStatus, "payStatus", o.payStatus, "payWay", o.payWay,
                "logisticsStatus", o.logisticsStatus, "deliveryStatus", o.deliveryStatus, "payPrice", o.payPrice,
                "payAmount", o.payAmount, "unpaidAmount", o.unpaidAmount, "preferentialAmount", o.preferentialAmount,
                "paymentDateText", o.paidTime == null ? "" : o.paidTime.format(TIME),
                "address", o.address, "fullAddress", o.address == null ? "" : o.address.get("fullAddress"),
                "expressNo", o.expressNo, "expressCompany", o.expressCompany, "orderProduct", new ArrayList<>(products.values()));
    }

    /** Only a pending order can be cancelled; its goods go back into stock. */
    static Object cancel(Req q) {
        Data.Order o = pending(order(q, q.need("orderId")));
        o.orderStatus = 3;
        o.payStatus = 4;
        for (Data.Item i : o.items) {
            for (GoodsApi.Goods g : q.user().shop.goods)
                for (GoodsApi.Sku s : g.skus) if (s.id.equals(i.skuId)) s.availableStore += i.num;
        }
        return ok("订单取消成功", null);
    }

    /**
     * Collects a pending order, or edits its amounts: payPrice is the new amount due (the difference to the old one
     * adds to the discount), payAmount what is received; the rest stays as debt.
     */
    static Object doRepay(Req q) {
        Data.Order o = pending(order(q, q.need("id")));
        double payPrice = amountOf(q, "payPrice"), payAmount = amountOf(q, "payAmount");
        int payWay = Integer.parseInt(q.p("payWay", "0"));
        if (payPrice < 0 || payAmount < 0 || payAmount > payPrice) throw new Fail("0", "实收金额不能大于应收金额");
        if (payWay < 1 || payWay > 4) throw new Fail("0", "请选择付款方式");
        o.preferentialAmount = round(o.preferentialAmount + o.payPrice - payPrice);
        o.payPrice = round(payPrice);
        o.payAmount = round(payAmount);
        o.unpaidAmount = round(payPrice - payAmount);
        o.payWay = payWay;
        o.payType = Integer.parseInt(q.p("payType", "0"));
        settle(o);
        return ok(o.codeUrl);
    }

    static Object doDelivery(Req q) {
        Data.Order o = order(q, q.need("id"));
        String company = q.need("expressCompany"), no = q.need("expressNo");
        if (o.payStatus != 2 || o.orderStatus != 1 || o.deliveryStatus != 1) throw new Fail("0", "该订单不能发货");
        o.expressCompany = company;
        o.expressNo = no;
        o.deliveryStatus = 2;
        o.logisticsStatus = 3;
        return ok("操作成功", null);
    }

    /** The 1688 order an Alipay face-to-face order with express delivery was synced to. */
    static Object thirdOrderId(Req q) {
        Data.Order o = order(q, q.need("preOrderId"));
        if (o.aliOrderId.isEmpty()) throw new Fail("0", "该订单未同步到1688");
        return ok(map("success", true, "aliOrderId", o.aliOrderId));
    }

    /** The seed shop's past orders (none today): cash sales, some with debt, pending and cancelled scan payments, online orders. */
    static void seed(Data.Account a) {
        Data.Shop shop = a.shop;
        String[] customers = {"张记服饰", "李氏鞋行", "王五百货", "散客"};
        String[][] addresses = {{"赵六", "13900001111", "浙江省杭州市西湖区文三路90号"}, {"钱七", "13900002222", "广东省深圳市南山区科技园8号"}};
        for (int n = 1; n <= 24; n++) {
            Data.Order o = new Data.Order();
            o.time = LocalDate.now().minusDays(n).atTime(9 + n % 9, n * 2 % 60);
            o.created = o.time.toLocalDate();
            o.id = orderId(o.time);
            GoodsApi.Goods g = shop.goods.get(n % shop.goods.size());
            for (int k = 0; k < Math.min(2, g.skus.size()); k++) {
                Data.Item i = new Data.Item();
                i.productId = g.id;
                i.productName = g.name;
                i.skuId = g.skus.get(k).id;
                i.attrValues.addAll(spec(g.skus.get(k)));
                i.num = 2 + (n + k) % 5;
                i.price = g.skus.get(k).price;
                i.cost = g.cost;
                o.items.add(i);
                o.goodsAmount += i.num * i.price;
            }
            o.customerName = customers[n % customers.length];
            o.staffId = a.memberId;
            o.staffName = a.staffName;
            o.goodsAmount = round(o.goodsAmount);
            o.payPrice = n % 3 == 0 ? o.goodsAmount - 5 : o.goodsAmount;
            o.preferentialAmount = o.goodsAmount - o.payPrice;
            o.payAmount = n % 4 == 0 ? o.payPrice - 20 : o.payPrice;
            o.unpaidAmount = o.payPrice - o.payAmount;
            o.payWay = n % 5 == 0 || n % 6 == 0 || n % 7 == 0 ? 4 : 3;
            if (n % 7 == 0) {
                String[] ad = addresses[n % 2];
                o.orderType = 2;
                o.logisticsType = 2;
                o.logisticsStatus = 1;
                o.address = map("id", Data.newId(), "contactName", ad[0], "mobile", ad[1], "fullAddress", ad[2]);
            }
            if (n % 6 == 0) {
                o.orderStatus = 3;
                o.payStatus = 4;
            } else if (n % 5 == 0) {
                settle(o);
            } else {
                o.payStatus = 2;
                o.paidTime = o.time.plusMinutes(3);
            }
            shop.orders.add(o);
        }
    }
}
