// The shop server stand-in's reports (报表): revenue, goods and customer surveys and lists, and the store's orders by
// month, by date and by day. Every figure is computed from the shop's stored paid orders (OrderApi, payStatus 2), as
// the home's today's figures are; a pending or cancelled order counts nowhere. An order's sales are payPrice (due),
// received payAmount, debt unpaidAmount, profit payPrice less its items' cost.
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ReportApi extends ShopServer {
    static void register(Map<String, Api> r) {
        r.put("/sale/report/orderSurvey.sjspx", ReportApi::orderSurvey);
        r.put("/sale/report/orderList.sjspx", ReportApi::orderList);
        r.put("/sale/report/productSurvey.sjspx", ReportApi::productSurvey);
        r.put("/sale/report/productList.sjspx", ReportApi::productList);
        r.put("/sale/report/customerSurvey.sjspx", ReportApi::customerSurvey);
        r.put("/sale/report/customerList.sjspx", ReportApi::customerList);
        r.put("/sale/order/queryStoreOrderForMonth.sjspx", ReportApi::forMonth);
        r.put("/sale/order/queryStoreOrderForDate.sjspx", ReportApi::forDate);
        r.put("/sale/order/queryStoreOrderByDate.sjspx", ReportApi::byDate);
    }

    /** A day; a month (yyyy-MM) stands for its first day, or with end for its last. */
    static LocalDate day(String s, boolean end) {
        try {
            if (s.length() == 7) return end ? YearMonth.parse(s).atEndOfMonth() : YearMonth.parse(s).atDay(1);
            return LocalDate.parse(s);
        } catch (DateTimeParseException e) {
            throw new Fail("0", "日期格式有误");
        }
    }

    /** The days a report covers: type D, W, M (today, this week, this month), else startDate to endDate, an open end unbounded. */
    static LocalDate[] period(Req q) {
        LocalDate today = LocalDate.now();
        switch (q.p("type", "")) {
            case "D": return new LocalDate[]{today, today};
            case "W": return new LocalDate[]{today.with(DayOfWeek.MONDAY), today.with(DayOfWeek.SUNDAY)};
            case "M": return new LocalDate[]{today.withDayOfMonth(1), today.withDayOfMonth(today.lengthOfMonth())};
            default:
                String start = q.p("startDate", ""), end = q.p("endDate", "");
                return new LocalDate[]{start.isEmpty() ? LocalDate.MIN : day(start, false), end.isEmpty() ? LocalDate.MAX : day(end, true)};
        }
    }

    /** The period just before, as long: the months before a span of whole months, else the days before; none before an open one. */
    static LocalDate[] before(LocalDate[] p) {
        if (p[0].equals(LocalDate.MIN) || p[1].equals(LocalDate.MAX)) return new LocalDate[]{LocalDate.MAX, LocalDate.MIN};
        if (p[0].getDayOfMonth() == 1 && p[1].equals(YearMonth.from(p[1]).atEndOfMonth())) {
            long months = p[1].getYear() * 12L + p[1].getMonthValue() - p[0].getYear() * 12L - p[0].getMonthValue() + 1;
            return new LocalDate[]{p[0].minusMonths(months), p[0].minusDays(1)};
        }
        return new LocalDate[]{p[0].minusDays(p[1].toEpochDay() - p[0].toEpochDay() + 1), p[0].minusDays(1)};
    }

    /** The shop's paid orders made from..to, newest first. */
    static List<Data.Order> sold(Req q, LocalDate from, LocalDate to) {
        List<Data.Order> found = new ArrayList<>();
        for (Data.Order o : q.user().shop.orders)
            if (o.payStatus == 2 && !o.created.isBefore(from) && !o.created.isAfter(to)) found.add(o);
        found.sort(Comparator.comparing((Data.Order o) -> o.time).reversed());
        return found;
    }

    static double sales(List<Data.Order> orders) { double a = 0; for (Data.Order o : orders) a += o.payPrice; return OrderApi.round(a); }

    static double profit(Data.Order o) { double cost = 0; for (Data.Item i : o.items) cost += i.cost * i.num; return o.payPrice - cost; }

    static int goodsNum(List<Data.Order> orders) { int n = 0; for (Data.Order o : orders) for (Data.Item i : o.items) n += i.num; return n; }

    /** The day of the shop's first order, today if none. */
    static LocalDate first(Req q) {
        return q.user().shop.orders.stream().map(o -> o.created).min(LocalDate::compareTo).orElse(LocalDate.now());
    }

    /** The days from the first (or the first order's day) to the last, today at the latest. */
    static List<LocalDate> days(Req q, LocalDate from, LocalDate to) {
        if (from.equals(LocalDate.MIN)) from = first(q);
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to) && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) days.add(d);
        return days;
    }

    static Object orderSurvey(Req q) {
        LocalDate[] p = period(q), b = before(p);
        List<Data.Order> now = sold(q, p[0], p[1]), then = sold(q, b[0], b[1]);
        List<Object> perDay = new ArrayList<>();
        for (LocalDate d : days(q, p[0], p[1])) perDay.add(map("orderDate", d.toString(), "saleAmount", sales(sold(q, d, d))));
        return ok(map("orderNum", now.size(), "orderNumIncrease", now.size() - then.size(), "saleAmount", sales(now),
                "saleAmountIncrease", OrderApi.round(sales(now) - sales(then)), "saleAmountList", perDay));
    }

    static Object orderList(Req q) {
        LocalDate[] p = period(q);
        List<Object> rows = new ArrayList<>();
        for (Data.Order o : AccountApi.page(q, sold(q, p[0], p[1])))
            rows.add(map("id", o.id, "customerName", o.customerName, "payAmount", o.payAmount, "orderDateText", o.time.format(OrderApi.TIME)));
        return ok(rows);
    }

    static Object productSurvey(Req q) {
        LocalDate[] p = period(q);
        double amount = 0;
        for (Data.Order o : sold(q, p[0], p[1])) for (Data.Item i : o.items) amount += i.num * i.price;
        return ok(map("productSaleNum", goodsNum(sold(q, p[0], p[1])), "saleAmount", OrderApi.round(amount)));
    }

    /** The goods sold in the period, most sold first. */
    static Object productList(Req q) {
        LocalDate[] p = period(q);
        Map<String, Map<String, Object>> goods = new LinkedHashMap<>();
        for (Data.Order o : sold(q, p[0], p[1])) {
            for (Data.Item i : o.items) {
                Map<String, Object> g = goods.computeIfAbsent(i.productId, k -> map("productName", i.productName, "goodsNum", 0));
                g.put("goodsNum", (int) g.get("goodsNum") + i.num);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>(goods.values());
        rows.sort(Comparator.comparing((Map<String, Object> g) -> (int) g.get("goodsNum")).reversed());
        return ok(AccountApi.page(q, rows));
    }

    static Object customerSurvey(Req q) {
        LocalDate[] p = period(q);
        double debt = 0;
        for (Data.Order o : sold(q, p[0], p[1])) debt += o.unpaidAmount;
        return ok(map("saleAmount", sales(sold(q, p[0], p[1])), "debt", OrderApi.round(debt)));
    }

    /** Each client's orders in the period (the one with customerId when given); orders of no client are one row, 散客, first. */
    static Object customerList(Req q) {
        LocalDate[] p = period(q);
        String only = q.p("customerId", "");
        Map<String, Map<String, Object>> customers = new LinkedHashMap<>();
        customers.put("", map("customerId", "", "customerName", "散客", "orderCount", 0, "payAmount", 0.0, "unpaidAmount", 0.0));
        for (Data.Order o : sold(q, p[0], p[1])) {
            if (!only.isEmpty() && !only.equals(o.customerId)) continue;
            Map<String, Object> c = customers.computeIfAbsent(o.customerId, k -> map("customerId", k, "customerName", o.customerName,
                    "orderCount", 0, "payAmount", 0.0, "unpaidAmount", 0.0));
            c.put("orderCount", (int) c.get("orderCount") + 1);
            c.put("payAmount", OrderApi.round((double) c.get("payAmount") + o.payAmount));
            c.put("unpaidAmount", OrderApi.round((double) c.get("unpaidAmount") + o.unpaidAmount));
        }
        if ((int) customers.get("").get("orderCount") == 0) customers.remove("");
        List<Map<String, Object>> rows = new ArrayList<>(customers.values());
        rows.sort(Comparator.comparing((Map<String, Object> c) -> !"".equals(c.get("customerId")))
                .thenComparing(c -> -((double) c.get("payAmount") + (double) c.get("unpaidAmount"))));
        return ok(AccountApi.page(q, rows));
    }

    /** One row of the store's orders by month or date (YingShouEntity): saleAmount is what was received. */
    static Map<String, Object> row(String date, List<Data.Order> orders) {
        double received = 0, debt = 0, profit = 0;
        for (Data.Order o : orders) {
            received += o.payAmount;
            debt += o.unpaidAmount;
            profit += profit(o);
        }
        return map("orderDate", date, "saleAmount", OrderApi.round(received), "unpaidAmount", OrderApi.round(debt), "profit", OrderApi.round(profit));
    }

    /** The store's orders by month (yyyy-MM) from startDate (else the month of the first order) to endDate (else this month). */
    static Object forMonth(Req q) {
        LocalDate[] p = period(q);
        YearMonth from = YearMonth.from(p[0].equals(LocalDate.MIN) ? first(q) : p[0]);
        YearMonth to = p[1].equals(LocalDate.MAX) ? YearMonth.now() : YearMonth.from(p[1]);
        List<Object> months = new ArrayList<>();
        List<Data.Order> inRange = sold(q, from.atDay(1), to.atEndOfMonth());
        for (YearMonth m = from; !m.isAfter(to); m = m.plusMonths(1)) months.add(row(m.toString(), sold(q, m.atDay(1), m.atEndOfMonth())));
        Map<String, Object> total = row("", inRange);
        return ok(map("saleTotalNum", String.valueOf(goodsNum(inRange)), "saleTotalAmount", total.get("saleAmount"),
                "unpaidAmount", total.get("unpaidAmount"), "saleAmountList", months));
    }

    /** The store's orders by date (yyyy-MM-dd) from startDate to endDate, today at the latest; saleTotalNum is the order count. */
    static Object forDate(Req q) {
        LocalDate from = day(q.need("startDate"), false), to = day(q.need("endDate"), true);
        List<Object> dates = new ArrayList<>();
        for (LocalDate d : days(q, from, to)) dates.add(row(d.toString(), sold(q, d, d)));
        List<Data.Order> inRange = sold(q, from, to);
        Map<String, Object> total = row("", inRange);
        return ok(map("saleTotalNum", String.valueOf(inRange.size()), "saleTotalAmount", total.get("saleAmount"),
                "unpaidAmount", total.get("unpaidAmount"), "saleAmountList", dates));
    }

    /** One day's orders, all or of one orderType (1 store, 2 online), with their figures. */
    static Object byDate(Req q) {
        LocalDate d = day(q.need("orderDate"), false);
        String type = q.p("orderType", "");
        List<Data.Order> orders = new ArrayList<>();
        for (Data.Order o : sold(q, d, d)) if (type.isEmpty() || type.equals(String.valueOf(o.orderType))) orders.add(o);
        List<Object> rows = new ArrayList<>();
        for (Data.Order o : orders) {
            rows.add(map("id", o.id, "orderType", o.orderType, "staffName", o.staffName, "customerName", o.customerName,
                    "payPrice", o.payPrice, "unpaidAmount", o.unpaidAmount, "profitAmount", OrderApi.round(profit(o)),
                    "orderDateText", o.time.format(OrderApi.TIME)));
        }
        return ok(map("orderSale", row(d.toString(), orders), "orders", map("rows", rows)));
    }
}
