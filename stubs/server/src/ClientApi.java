// The shop server stand-in's client calls (客户资料): list and search, add, batch import, detail with the debt
// computed from the shop's stored orders, edit, delete, repayment: cash settles at once; WeChat and Alipay are payment
// services, plain stand-ins here that answer the QR content and leave the debt unpaid.
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ClientApi extends ShopServer {
    /** A client of a shop; what it owes is its opening debt plus what its orders (Data.Order.customerId) left unpaid (unpaidAmount). */
    static class Client {
        String id, name, mobile, remark = "", resourceOwner = "";
        int star = 1, resource = 1;    // star 2 = 即时客户; resource 1 = this app, 2 = 1688
        double initialCharge;          // opening debt, lowered first by a repayment
    }

    static void register(Map<String, Api> r) {
        r.put("/sale/customer/customerListForPage.sjspx", q -> ok(map("rows", AccountApi.page(q, find(q.user().shop, q.p("keyword", ""))))));
        r.put("/sale/customer/customerList1.sjspx", q -> ok(map("result", find(q.user().shop, ""))));
        r.put("/sale/customer/createCustomer.sjspx", ClientApi::create);
        r.put("/sale/customer/createBatchCustomer.sjspx", ClientApi::createBatch);
        r.put("/sale/customer/detail.sjspx", q -> ok(view(q.user().shop, client(q))));
        r.put("/sale/customer/editCustomer.sjspx", ClientApi::edit);
        r.put("/sale/customer/deleteCustomer.sjspx", q -> {
            q.user().shop.clients.remove(client(q));
            return ok("删除成功", null);
        });
        r.put("/sale/supplementOrder/getPayWay.sjspx", q -> { q.user(); return ok(List.of(1, 2, 3)); });
        r.put("/sale/supplementOrder/doPay.sjspx", ClientApi::repay);
    }

    /** The shop's clients, newest first, whose name or mobile holds the keyword. */
    static List<Map<String, Object>> find(Data.Shop shop, String keyword) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = shop.clients.size() - 1; i >= 0; i--) {
            Client c = shop.clients.get(i);
            if (c.name.contains(keyword) || c.mobile.contains(keyword)) list.add(view(shop, c));
        }
        return list;
    }

    static Map<String, Object> view(Data.Shop shop, Client c) {
        return map("id", c.id, "name", c.name, "mobile", c.mobile, "remark", c.remark, "star", c.star,
                "resource", c.resource, "resourceOwner", c.resourceOwner, "initialCharge", c.initialCharge,
                "totalCharge", debt(shop, c));
    }

    static double debt(Data.Shop shop, Client c) {
        double debt = c.initialCharge;
        for (Data.Order o : shop.orders) if (c.id.equals(o.customerId) && o.orderStatus != 3) debt += o.unpaidAmount;
        return Math.round(debt * 100) / 100.0;
    }

    static Client client(Req q) {
        String id = q.p("customerId", q.p("id", ""));
        for (Client c : q.user().shop.clients) if (c.id.equals(id)) return c;
        throw new Fail("0", "客户不存在");
    }

    static double amount(Req q, String name, double def) {
        try {
            return Double.parseDouble(q.p(name, String.valueOf(def)));
        } catch (NumberFormatException e) {
            throw new Fail("0", "金额格式错误");
        }
    }

    /** Name and mobile are required; the rest of the form is taken when sent. */
    static void fill(Client c, Req q) {
        c.name = q.need("name");
        c.mobile = q.need("mobile");
        c.remark = q.p("remark", c.remark);
        c.resourceOwner = q.p("resourceOwner", c.resourceOwner);
        c.star = "2".equals(q.p("star")) ? 2 : 1;
        c.initialCharge = amount(q, "initialCharge", c.initialCharge);
    }

    static Object create(Req q) {
        Client c = new Client();
        fill(c, q);
        c.id = Data.newId();
        q.user().shop.clients.add(c);
        return ok("创建成功", view(q.user().shop, c));
    }

    static Object createBatch(Req q) {
        List<Map<String, String>> items = GSON.fromJson(q.need("jsonCustomers"), new TypeToken<List<Map<String, String>>>() {}.getType());
        List<Client> created = new ArrayList<>();
        for (Map<String, String> item : items) {
            Client c = new Client();
            c.name = item.get("name");
            c.mobile = item.get("mobile");
            if (c.name == null || c.name.isEmpty() || c.mobile == null || c.mobile.isEmpty()) throw new Fail("0", "联系人姓名和电话不能为空");
            c.id = Data.newId();
            created.add(c);
        }
        q.user().shop.clients.addAll(created);
        return ok("创建成功", null);
    }

    static Object edit(Req q) {
        fill(client(q), q);
        return ok("编辑成功", null);
    }

    /**
     * A repayment of payWay 1 (WeChat) or 2 (Alipay) answers the QR content to pay by and changes nothing; a cash one
     * (payWay 3) pays off the opening debt first, then the client's orders, oldest first.
     */
    static Object repay(Req q) {
        Data.Shop shop = q.user().shop;
        Client c = client(q);
        double left = amount(q, "amount", 0);
        String payWay = q.p("payWay", "");
        if (!List.of("1", "2", "3").contains(payWay)) throw new Fail("0", "请选择收款方式");
        if (left <= 0) throw new Fail("0", "请输入正确的回款金额");
        if (left > debt(shop, c) + 0.001) throw new Fail("0", "回款金额不能大于欠款");
        if (!"3".equals(payWay)) {
            return ok("https://pay.shop.example/" + ("1".equals(payWay) ? "wechat" : "alipay") + "/debt-" + c.id + "?amount=" + String.format("%.2f", left));
        }
        double part = Math.min(left, Math.max(0, c.initialCharge));
        c.initialCharge = Math.round((c.initialCharge - part) * 100) / 100.0;
        left -= part;
        for (Data.Order o : shop.orders) {
            if (left <= 0) break;
            if (!c.id.equals(o.customerId) || o.orderStatus == 3 || o.unpaidAmount <= 0) continue;
            part = Math.min(left, o.unpaidAmount);
            o.unpaidAmount = Math.round((o.unpaidAmount - part) * 100) / 100.0;
            o.payAmount = Math.round((o.payAmount + part) * 100) / 100.0;
            left -= part;
        }
        return ok("支付成功", null);
    }
}
