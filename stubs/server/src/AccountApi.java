// The shop server stand-in's start and account calls: login, session, register, password, user info, start screen data.
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AccountApi extends ShopServer {
    static void register(Map<String, Api> r) {
        r.put("/mobile/member/login.jhtml", AccountApi::login);
        r.put("/mobile/member/logout.jspx", AccountApi::logout);
        r.put("/mobile/member/userinfo.jspx", AccountApi::userInfo);
        r.put("/sale/permission/queryUserPermission.sjspx", AccountApi::permissions);
        r.put("/common/sms/sendRegisterMsg.jhtml", AccountApi::sendRegisterMsg);
        r.put("/common/sms/sendForgetPwdMsg.jhtml", AccountApi::sendForgetPwdMsg);
        r.put("/mobile/member/doRegister.jhtml", AccountApi::doRegister);
        r.put("/mobile/member/forgotPassword.jhtml", AccountApi::forgotPassword);
        r.put("/mobile/member/serviceName.jhtml", q -> ok(map("success", true, "service", q.user().service)));
        r.put("/mobile/member/update_apk.jhtml", q -> ok(Data.version));
        r.put("/mobile/news/queryNewsList.jhtml", AccountApi::newsList);
        r.put("/mobile/news/readNews.jhtml", AccountApi::readNews);
        r.put("/sale/order/queryStoreSaleByToday.sjspx", AccountApi::saleToday);
        r.put("/sale/store/getStore.sjspx", AccountApi::getStore);
        r.put("/sale/store/setAutoGenCode.sjspx", AccountApi::setAutoGenCode);
        r.put("/sale/eshop/eshopList.sjspx", q -> ok(page(q, q.user().shop.eshops)));
    }

    static Object login(Req q) {
        Data.Account a = Data.accounts.get(q.p("username", ""));
        if (a == null || !a.password.equals(q.p("password"))) throw new Fail("0", "用户名或密码错误");
        return ok("登录成功", map("loginToken", Data.login(a), "memberId", a.memberId, "username", a.username,
                "isVip", a.isVip() ? "Y" : "N", "is1688", a.is1688, "modifyPWDFlag", 0));
    }

    static Object logout(Req q) {
        Data.tokens.remove(q.p("loginToken", ""));
        return ok("退出成功", null);
    }

    static Object userInfo(Req q) {
        Data.Account a = q.user();
        return ok(map("username", a.username, "staffName", a.staffName, "realname", a.realname, "mobile", a.mobile,
                "email", a.email, "idCard", a.idCard, "logo", a.logo, "roleCode", a.roleCode, "roleName", a.roleName,
                "daysRemaining", a.daysRemaining(), "certification", a.certification));
    }

    static Object permissions(Req q) {
        List<Object> list = new ArrayList<>();
        for (String code : q.user().perms) list.add(map("resCode", code, "resName", Data.PERMISSIONS.get(code), "check", true));
        return ok(list);
    }

    static Object sendRegisterMsg(Req q) throws Exception {
        String mobile = mobile(q);
        if (Data.byMobile(mobile) != null) throw new Fail("0", "该手机号已注册");
        Data.sendSms("register", mobile);
        return ok("验证码已发送", null);
    }

    static Object sendForgetPwdMsg(Req q) throws Exception {
        String mobile = mobile(q);
        if (Data.byMobile(mobile) == null) throw new Fail("0", "该手机号未注册");
        Data.sendSms("forget", mobile);
        return ok("验证码已发送", null);
    }

    static String mobile(Req q) {
        String mobile = q.p("mobile", "");
        if (!mobile.matches("1\\d{10}")) throw new Fail("0", "请输入正确的手机号");
        return mobile;
    }

    static Object doRegister(Req q) {
        String mobile = mobile(q), username = q.need("username"), password = q.need("password");
        if (!password.equals(q.p("confirmPassword"))) throw new Fail("0", "两次输入的密码不一致");
        if (Data.accounts.containsKey(username)) throw new Fail("0", "用户名已存在");
        if (Data.byMobile(mobile) != null) throw new Fail("0", "该手机号已注册");
        if (!Data.useSms("register", mobile, q.p("randCode"))) throw new Fail("0", "验证码错误");
        Data.account(username, password, mobile, q.p("email"), username);
        return ok("注册成功", null);
    }

    static Object forgotPassword(Req q) {
        String mobile = mobile(q), password = q.need("password");
        Data.Account a = Data.byMobile(mobile);
        if (a == null) throw new Fail("0", "该手机号未注册");
        if (!Data.useSms("forget", mobile, q.p("randCode"))) throw new Fail("0", "验证码错误");
        a.password = password;
        return ok("密码修改成功", null);
    }

    static Object newsList(Req q) {
        return ok(map("rows", page(q, Data.news), "total", Data.news.size()));
    }

    static Object readNews(Req q) {
        for (Data.News n : Data.news) {
            if (n.id.equals(q.p("id"))) {
                String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + n.title + "</h3><p>" + n.date
                        + "</p><img src=\"" + n.banner + "\" width=\"100%\"/><p>" + n.content + "</p></body></html>";
                return new Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        throw new Fail("0", "资讯不存在");
    }

    /** Today's sales: the orders made today that are paid (支付成功); a pending or cancelled one is no sale. */
    static Object saleToday(Req q) {
        int count = 0;
        double amount = 0;
        for (Data.Order o : q.user().shop.orders) {
            if (o.created.equals(LocalDate.now()) && o.payStatus == 2) { count++; amount += o.payAmount; }
        }
        return ok(map("orderCount", String.valueOf(count), "payAmount", amount, "soonExpire", false));
    }

    static Object getStore(Req q) {
        Data.Account a = q.user();
        Data.Shop s = a.shop;
        return ok(map("autoGenCode", s.autoGenCode, "exprationTime", a.expiry == null ? "" : a.expiry.toString(),
                "userTag", s.userTag, "onlineStoreAdv", s.onlineStoreAdv, "shareStoreIntroduce", s.shareStoreIntroduce,
                "shareStoreLogo", s.shareStoreLogo, "shareStoreName", s.name));
    }

    static Object setAutoGenCode(Req q) {
        Data.Shop s = q.user().shop;
        String v = q.need("autoGenCode");
        if (!v.equals("1") && !v.equals("2")) throw new Fail("0", "参数错误");
        s.autoGenCode = Integer.parseInt(v);
        return ok("设置成功", null);
    }

    static Object file(Req q) {
        return new Raw(q.path.endsWith(".png") ? "image/png" : q.path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream",
                Data.files.get(q.path));
    }

    /** One page of a list by pageNo/pageSize (1-based); the whole list without them. */
    static <T> List<T> page(Req q, List<T> all) {
        int no = Integer.parseInt(q.p("pageNo", "1")), size = Integer.parseInt(q.p("pageSize", "0"));
        if (size <= 0) return all;
        int from = Math.min(all.size(), (no - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }
}
