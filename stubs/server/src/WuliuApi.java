// The shop server stand-in's express and logistics calls: each shop's sender and receiver addresses, and pickup
// orders (快递 or 物流) booked with a carrier, listed, reminded and tracked. The carriers are outside services; the
// stand-in holds their side: the fixed lists of express and logistics companies with their price tables (served as
// pictures), and each order's course, worked out from its times: the carrier accepts it (等待取件) at the first
// reminder or 30 minutes before the pickup time, picks it up at the pickup time (发货中: waybill number, weight and
// fee), and it is signed for 44 hours later (已完成). The seed shop starts with some past orders (seed()).
import java.awt.Color;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class WuliuApi extends ShopServer {
    /** A carrier; prices per zone (0 same province, 1 elsewhere): {first kg, each further kg}. */
    static class Company {
        String id, companyName, companyCode;
        transient boolean express;
        transient double[][] prices;
        transient String feeStandardPic;
    }

    static class Sender {
        String id, senderName, mobile, address;
        int isDefault;
    }

    static class Receiver {
        String id, recipientName, recipientMobile, fullAddress;
    }

    /** A pickup order as booked; its state is worked out from its times (state()). */
    static class Pickup {
        String id, orderId = "", remark = "", goodsInfo = "";
        Company company;
        String senderName, senderMobile, senderAddress, recipientName, recipientMobile, recipientAddress;
        LocalDateTime placed = LocalDateTime.now(), handle;
        final List<LocalDateTime> reminders = new ArrayList<>();
    }

    /** A shop's addresses and pickup orders. */
    static class Book {
        final List<Sender> senders = new ArrayList<>();
        final List<Receiver> receivers = new ArrayList<>();
        final List<Pickup> orders = new ArrayList<>();
    }

    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final Map<String, Company> companies = new LinkedHashMap<>();
    static final Map<Data.Shop, Book> books = new HashMap<>();

    static void register(Map<String, Api> r) {
        company("101", "顺丰速运", "SF", true, 12, 2, 18, 5);
        company("102", "中通快递", "ZTO", true, 8, 1, 12, 3);
        company("103", "圆通速递", "YTO", true, 8, 1, 11, 3);
        company("104", "申通快递", "STO", true, 7, 1, 11, 3);
        company("105", "韵达快递", "YD", true, 7, 1, 10, 3);
        company("106", "中国邮政EMS", "EMS", true, 15, 3, 20, 6);
        company("201", "德邦物流", "DBL", false, 30, 1.5, 45, 2.5);
        company("202", "安能物流", "ANE", false, 25, 1.2, 40, 2);
        company("203", "百世快运", "BEST", false, 25, 1.3, 38, 2.2);
        company("204", "壹米滴答", "YMDD", false, 28, 1.2, 42, 2);
        seed(Data.accounts.get("shop"));

        r.put("/sale/logisticsOrder/queryExpressCompanyList.sjspx", q -> companies(q, true));
        r.put("/sale/logisticsOrder/queryLogisticsCompanyList.sjspx", q -> companies(q, false));
        r.put("/sale/logisticsOrder/queryCompany.sjspx", WuliuApi::companyPrices);
        r.put("/sale/logisticsOrder/addExpressOrder.sjspx", q -> place(q, true));
        r.put("/sale/logisticsOrder/addLogisticsOrder.sjspx", q -> place(q, false));
        r.put("/sale/logisticsOrder/queryList.sjspx", WuliuApi::orderList);
        r.put("/sale/logisticsOrder/doReminder.sjspx", q -> remind(List.of(pickup(q)), "该订单已揽件，无需催单"));
        r.put("/sale/logisticsOrder/onekeyReminder.sjspx", q -> remind(book(q).orders, "暂无待取件的订单"));
        r.put("/sale/logisticsOrder/logisticsInfo.sjspx", WuliuApi::tracking);
        r.put("/sale/address/queryAddressById.sjspx", WuliuApi::addressById);
        r.put("/sale/sender/querySender.sjspx", q -> ok(book(q).senders.stream().filter(s -> s.isDefault == 1).findFirst().orElse(null)));
        r.put("/sale/sender/queryList.sjspx", q -> ok(AccountApi.page(q, find(book(q).senders, q.p("keyword", ""), s -> s.senderName + " " + s.mobile + " " + s.address))));
        r.put("/sale/sender/addSaveSender.sjspx", q -> saveSender(q, new Sender()));
        r.put("/sale/sender/editSaveSender.sjspx", q -> saveSender(q, sender(q)));
        r.put("/sale/sender/deleteSender.sjspx", q -> { book(q).senders.remove(sender(q)); return ok("删除成功", null); });
        r.put("/sale/sender/setDefaultSender.sjspx", WuliuApi::setDefault);
        r.put("/sale/recipientAddress/queryList.sjspx", q -> ok(AccountApi.page(q, find(book(q).receivers, q.p("keyword", ""), a -> a.recipientName + " " + a.recipientMobile + " " + a.fullAddress))));
        r.put("/sale/recipientAddress/addSave.sjspx", q -> saveReceiver(q, new Receiver()));
        r.put("/sale/recipientAddress/update.sjspx", q -> saveReceiver(q, receiver(q)));
        r.put("/sale/recipientAddress/delete.sjspx", q -> { book(q).receivers.remove(receiver(q)); return ok("删除成功", null); });
    }

    static void company(String id, String name, String code, boolean express, double... prices) {
        Company c = new Company();
        c.id = id;
        c.companyName = name;
        c.companyCode = code;
        c.express = express;
        c.prices = new double[][]{{prices[0], prices[1]}, {prices[2], prices[3]}};
        companies.put(id, c);
    }

    static Book book(Req q) { return books.computeIfAbsent(q.user().shop, s -> new Book()); }

    static Object companies(Req q, boolean express) {
        q.user();
        List<Company> list = new ArrayList<>();
        for (Company c : companies.values()) if (c.express == express) list.add(c);
        return ok(list);
    }

    /** The company's fee standard: one picture per zone, made on first asking. */
    static Object companyPrices(Req q) throws Exception {
        q.user();
        Company c = companies.get(q.need("id"));
        if (c == null) throw new Fail("0", "物流公司不存在");
        if (c.feeStandardPic == null) {
            String[] zones = {"LOCAL", "OTHER"};
            List<String> pics = new ArrayList<>();
            for (int z = 0; z < zones.length; z++)
                pics.add(Data.saveFile(c.companyCode + "_fee" + z + ".png", Data.picture(c.express ? new Color(0x2E, 0x86, 0xDE) : new Color(0x27, 0xAE, 0x60),
                        zones[z] + " " + fmt(c.prices[z][0]) + "+" + fmt(c.prices[z][1]) + "/KG")));
            c.feeStandardPic = String.join(";", pics);
        }
        return ok(map("companyInfoPic", "", "feeStandardPic", c.feeStandardPic));
    }

    static String fmt(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v); }

    // ---- addresses ----

    static String mobile(Req q, String name) {
        String m = q.need(name);
        if (m.length() < 8) throw new Fail("0", "联系电话不能少于8位");
        return m;
    }

    /** The addresses whose name, mobile or address holds the keyword. */
    static <T> List<T> find(List<T> all, String keyword, Function<T, String> text) {
        List<T> found = new ArrayList<>();
        for (T a : all) if (text.apply(a).contains(keyword)) found.add(a);
        return found;
    }

    static Sender sender(Req q) {
        for (Sender s : book(q).senders) if (s.id.equals(q.p("id"))) return s;
        throw new Fail("0", "寄件地址不存在");
    }

    static Receiver receiver(Req q) {
        for (Receiver a : book(q).receivers) if (a.id.equals(q.p("id"))) return a;
        throw new Fail("0", "收件地址不存在");
    }

    static Object saveSender(Req q, Sender s) {
        String name = q.need("senderName"), mobile = mobile(q, "mobile"), address = q.need("address");
        s.senderName = name;
        s.mobile = mobile;
        s.address = address;
        if (s.id == null) {
            s.id = Data.newId();
            book(q).senders.add(s);
        }
        return ok("保存成功", s.id);
    }

    /** Only one sender is the default: setting one clears the others. */
    static Object setDefault(Req q) {
        Sender chosen = sender(q);
        for (Sender s : book(q).senders) s.isDefault = s == chosen ? 1 : 0;
        return ok("设置成功", null);
    }

    static Object saveReceiver(Req q, Receiver a) {
        String name = q.need("recipientName"), mobile = mobile(q, "recipientMobile"), address = q.need("fullAddress");
        a.recipientName = name;
        a.recipientMobile = mobile;
        a.fullAddress = address;
        if (a.id == null) {
            a.id = Data.newId();
            book(q).receivers.add(a);
        }
        return ok("保存成功", a.id);
    }

    /** An online order's delivery address, or a saved receiver address, by its id. */
    static Object addressById(Req q) {
        String id = q.need("addressId");
        for (Data.Order o : q.user().shop.orders)
            if (o.address != null && id.equals(o.address.get("id"))) return ok(o.address);
        for (Receiver a : book(q).receivers)
            if (a.id.equals(id)) return ok(map("id", a.id, "contactName", a.recipientName, "mobile", a.recipientMobile, "fullAddress", a.fullAddress));
        throw new Fail("0", "地址不存在");
    }

    // ---- pickup orders ----

    /** Books a pickup with an express (快递) or logistics (物流) company, for a store order (orderWay 1) or on its own. */
    static Object place(Req q, boolean express) {
        Company c = companies.get(q.p("expressCompanyId", ""));
        if (c == null || c.express != express) throw new Fail("0", express ? "请选择快递公司" : "请选择物流公司");
        Pickup p = new Pickup();
        p.company = c;
        p.senderName = q.need("senderName");
        p.senderMobile = mobile(q, "senderMobile");
        p.senderAddress = q.need("senderAddress");
        p.recipientName = q.need("recipientName");
        p.recipientMobile = mobile(q, "recipientMobile");
        p.recipientAddress = q.need("recipientAddress");
        try {
            p.handle = LocalDateTime.parse(q.need("handleDateText"), MINUTE);
        } catch (DateTimeParseException e) {
            throw new Fail("0", "请选择期望上门时间");
        }
        if ("1".equals(q.p("orderWay"))) p.orderId = OrderApi.order(q, q.need("orderId")).id;
        p.goodsInfo = q.p("goodsInfo", "");
        p.remark = q.p("remark", "");
        p.id = OrderApi.orderId(p.placed);
        Book book = book(q);
        if ("1".equals(q.p("saveRecipient")) && book.receivers.stream().noneMatch(a -> a.recipientName.equals(p.recipientName)
                && a.recipientMobile.equals(p.recipientMobile) && a.fullAddress.equals(p.recipientAddress))) {
            Receiver a = new Receiver();
            a.id = Data.newId();
            a.recipientName = p.recipientName;
            a.recipientMobile = p.recipientMobile;
            a.fullAddress = p.recipientAddress;
            book.receivers.add(a);
        }
        book.orders.add(0, p);
        return ok("下单成功", null);
    }

    static Pickup pickup(Req q) {
        for (Pickup p : book(q).orders) if (p.id.equals(q.p("id"))) return p;
        throw new Fail("0", "物流订单不存在");
    }

    static LocalDateTime accepted(Pickup p) {
        LocalDateTime t = p.handle.minusMinutes(30);
        return p.reminders.isEmpty() || p.reminders.get(0).isAfter(t) ? t : p.reminders.get(0);
    }

    /** 1 下单成功, 2 等待取件, 3 发货中, 4 已完成, as of now. */
    static int state(Pickup p) {
        LocalDateTime now = LocalDateTime.now();
        return now.isBefore(accepted(p)) ? 1 : now.isBefore(p.handle) ? 2 : now.isBefore(p.handle.plusHours(44)) ? 3 : 4;
    }

    /** The city part of an address ("浙江省杭州市..." gives "浙江省杭州市"). */
    static String city(String address) {
        int i = address.indexOf('市');
        return i > 0 ? address.substring(0, i + 1) : address.substring(0, Math.min(6, address.length()));
    }

    /** The fee once picked up: the carrier weighs the goods (1–5 kg here) and prices them by its zone table. */
    static double amount(Pickup p) {
        int kg = 1 + (int) (Long.parseLong(p.id) % 5);
        double[] price = p.company.prices[p.senderAddress.regionMatches(0, p.recipientAddress, 0, 2) ? 0 : 1];
        return OrderApi.round(price[0] + price[1] * (kg - 1));
    }

    static Map<String, Object> view(Pickup p) {
        int state = state(p);
        boolean out = state >= 3;
        return map("id", p.id, "orderStatus", state, "expressCompanyName", p.company.companyName,
                "expressNo", out ? p.company.companyCode + String.format("%010d", Long.parseLong(p.id) % 10000000000L) : "",
                "orderDateText", p.placed.format(OrderApi.TIME), "deliverDateText", out ? p.handle.format(OrderApi.TIME) : "",
                "handleDateText", p.handle.format(MINUTE), "senderName", p.senderName, "senderMobile", p.senderMobile,
                "senderAddress", p.senderAddress, "recipientName", p.recipientName, "recipientMobile", p.recipientMobile,
                "recipientAddress", p.recipientAddress, "remark", p.remark, "goodsInfo", p.goodsInfo, "amount", out ? amount(p) : 0);
    }

    /** Newest first; keyword (order number, waybill number or recipient), order dates and state filter. */
    static Object orderList(Req q) {
        String keyword = q.p("keyword", ""), state = q.p("orderStatus", ""), from = q.p("orderStartDateText", ""), to = q.p("orderEndDateText", "");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Pickup p : book(q).orders) {
            Map<String, Object> v = view(p);
            LocalDate day = p.placed.toLocalDate();
            if (!from.isEmpty() && day.isBefore(LocalDate.parse(from))) continue;
            if (!to.isEmpty() && day.isAfter(LocalDate.parse(to))) continue;
            if (!state.isEmpty() && !state.equals(String.valueOf(v.get("orderStatus")))) continue;
            if (!keyword.isEmpty() && !p.id.contains(keyword) && !v.get("expressNo").equals(keyword) && !p.recipientName.contains(keyword)) continue;
            found.add(v);
        }
        q.p.put("pageNo", q.p("currentPage", "1"));
        return ok(AccountApi.page(q, found));
    }

    /** Records a reminder to the carrier on each order not yet picked up. */
    static Object remind(List<Pickup> orders, String none) {
        int n = 0;
        for (Pickup p : orders) {
            if (state(p) > 2) continue;
            p.reminders.add(LocalDateTime.now());
            n++;
        }
        if (n == 0) throw new Fail("0", none);
        return ok("催单成功", null);
    }

    /** The carrier's tracking records since pickup, newest first. */
    static Object tracking(Req q) {
        Pickup p = pickup(q);
        String[][] steps = {
                {"0", "【" + city(p.senderAddress) + "】" + p.company.companyName + "已揽件"},
                {"6", "快件已发往【" + city(p.recipientAddress) + "】"},
                {"24", "快件已到达【" + city(p.recipientAddress) + "】转运中心"},
                {"40", "快件正在派送中"},
                {"44", "快件已签收，签收人：" + p.recipientName}};
        List<Object> rows = new ArrayList<>();
        for (String[] s : steps) {
            LocalDateTime t = p.handle.plusHours(Long.parseLong(s[0]));
            if (!t.isAfter(LocalDateTime.now())) rows.add(0, map("context", s[1], "time", t.format(OrderApi.TIME)));
        }
        return ok(rows);
    }

    /** The seed shop's pickup orders: one booked for the day after tomorrow, one reminded, the others picked up 1 to 193 hours ago. */
    static void seed(Data.Account a) {
        Book book = books.computeIfAbsent(a.shop, s -> new Book());
        String[][] to = {{"赵六", "13900001111", "浙江省杭州市西湖区文三路90号"}, {"钱七", "13900002222", "广东省深圳市南山区科技园8号"},
                {"孙八", "13900003333", "江苏省苏州市姑苏区人民路15号"}};
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        for (int n = 0; n < 18; n++) {
            Pickup p = new Pickup();
            p.placed = now.minusHours(n < 2 ? 1 : 4 + 12 * (n - 2));
            p.handle = n == 0 ? now.plusDays(2) : n == 1 ? now.plusDays(1) : p.placed.plusHours(3);
            if (n == 1) p.reminders.add(p.placed.plusMinutes(10));
            p.id = OrderApi.orderId(p.placed);
            p.company = new ArrayList<>(companies.values()).get(n % companies.size());
            p.senderName = a.staffName;
            p.senderMobile = a.mobile;
            p.senderAddress = "浙江省杭州市滨江区江南大道100号";
            String[] r = to[n % to.length];
            p.recipientName = r[0];
            p.recipientMobile = r[1];
            p.recipientAddress = r[2];
            p.goodsInfo = "服装" + (1 + n % 3) + "箱";
            book.orders.add(p);
        }
    }
}
