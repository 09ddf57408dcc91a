// The shop server stand-in's "mine" calls: user info and avatar, change of mobile and of password by SMS code,
// a staff member leaving the shop, the membership renewal page (billing stand-in: an order stays unpaid), the
// online shops (Shop.eshops) and their 1688 authorisation (a stand-in page that authorises the shop when opened).
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class MineApi extends ShopServer {
    /** An online shop in Shop.eshops: {id, authName, resourceOwner, companyName, authStatus 1 not authorised / 2 authorised}. */
    static final int NOT_AUTHORISED = 1, AUTHORISED = 2;
    static final double YEAR_PRICE = 1980;

    /** A renewal order; the payment stand-in takes no money, so it stays unpaid. */
    static class RenewOrder {
        String orderNo, created;
        double amount;
    }

    static final Set<Data.Account> oldPhoneProved = new HashSet<>();   // passed the code sent to the current mobile
    static final Set<Data.Account> pwdChecked = new HashSet<>();       // passed step 1 of the password change
    static final Map<Data.Account, RenewOrder> renewals = new HashMap<>();
    static final Map<String, Map<String, Object>> authStates = new HashMap<>();   // state of an open 1688 sign-in -> eshop

    static void register(Map<String, Api> r) {
        r.put("/mobile/member/userinfo_update.jspx", MineApi::updateUser);
        r.put("/sale/staff/removeStaff.sjspx", MineApi::leaveShop);
        r.put("/mobile/member/get_old_phone_randcode.jspx", MineApi::sendOldPhoneCode);
        r.put("/mobile/member/proof_old_phone_randcode.jspx", MineApi::proveOldPhone);
        r.put("/mobile/member/get_new_phone_randcode.jspx", MineApi::sendNewPhoneCode);
        r.put("/mobile/member/modify_phone.jspx", MineApi::modifyPhone);
        r.put("/mobile/member/resetCheckPwd.jspx", MineApi::checkPwd);
        r.put("/mobile/member/resetSavePwd.jspx", MineApi::savePwd);
        r.put("/sale/storePay/orderedAli.jhtml", MineApi::renewPage);
        r.put("/sale/eshop/authList.sjspx", MineApi::authList);
        r.put("/sale/eshop/addEshop.sjspx", MineApi::addEshop);
        r.put("/sale/eshop/editEshop.sjspx", MineApi::editEshop);
        r.put("/sale/eshop/cancelAuth.sjspx", q -> setAuth(eshop(q, "id"), NOT_AUTHORISED, "取消授权成功"));
        r.put("/sale/alibaba/auth/getAuthUrl.sjspx", MineApi::authUrl);
        r.put("/alibaba/auth/authorize.jhtml", MineApi::authorize);
    }

    /** Either the avatar (file logo) or name, ID number and email. */
    static Object updateUser(Req q) {
        Data.Account a = q.user();
        byte[] logo = q.files.get("logo");
        if (logo != null) {
            a.logo = Data.saveFile("logo_" + a.memberId + ".jpg", logo);
            return ok("修改头像成功", a.logo);
        }
        String realName = q.need("realName"), idCard = q.need("idCard").toUpperCase(), email = q.p("email", "");
        if (!idCard.matches("\\d{17}[\\dX]|\\d{15}")) throw new Fail("0", "身份证号格式不正确");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}")) throw new Fail("0", "邮箱格式不正确");
        a.realname = realName;
        a.idCard = idCard;
        a.email = email;
        return ok("修改信息成功", null);
    }

    /** A staff member leaves the boss's shop: the account stands alone again, the boss of a new, empty shop. */
    static Object leaveShop(Req q) {
        Data.Account a = q.user();
        if ("boss".equals(a.roleCode)) throw new Fail("0", "店主不能解除角色");
        a.shop = new Data.Shop();
        a.shop.name = a.staffName;
        a.roleCode = "boss";
        a.roleName = "老板";
        a.perms = new ArrayList<>(Data.PERMISSIONS.keySet());
        return ok("解除成功", null);
    }

    static Object sendOldPhoneCode(Req q) throws Exception {
        Data.sendSms("oldPhone", q.user().mobile);
        return ok("验证码已发送", null);
    }

    static Object proveOldPhone(Req q) {
        Data.Account a = q.user();
        if (!Data.useSms("oldPhone", a.mobile, q.p("randCode"))) throw new Fail("0", "验证码错误");
        oldPhoneProved.add(a);
        return ok("验证成功", null);
    }

    static String newMobile(Req q) {
        if (!oldPhoneProved.contains(q.user())) throw new Fail("0", "请先验证原手机");
        String mobile = AccountApi.mobile(q);
        if (Data.byMobile(mobile) != null) throw new Fail("0", "该手机号已注册");
        return mobile;
    }

    static Object sendNewPhoneCode(Req q) throws Exception {
        Data.sendSms("newPhone", newMobile(q));
        return ok("验证码已发送", null);
    }

    static Object modifyPhone(Req q) {
        String mobile = newMobile(q);
        if (!Data.useSms("newPhone", mobile, q.p("randCode"))) throw new Fail("0", "验证码错误");
        Data.Account a = q.user();
        a.mobile = mobile;
        oldPhoneProved.remove(a);
        return ok("手机号修改成功", null);
    }

    /** Step 1 of the password change: the original password and the code sent to the account's mobile; answers the email. */
    static Object checkPwd(Req q) {
        Data.Account a = q.user();
        if (!a.password.equals(q.p("origPwd"))) throw new Fail("0", "原密码错误");
        if (!Data.useSms("oldPhone", a.mobile, q.p("randCode"))) throw new Fail("0", "验证码错误");
        pwdChecked.add(a);
        return ok("验证成功", a.email);
    }

    static Object savePwd(Req q) {
        Data.Account a = q.user();
        if (!pwdChecked.contains(a)) throw new Fail("0", "请先验证原密码和手机");
        if (!a.password.equals(q.p("origPwd"))) throw new Fail("0", "原密码错误");
        String newPwd = q.need("newPwd");
        if (newPwd.length() < 6) throw new Fail("0", "密码至少6位");
        a.password = newPwd;
        pwdChecked.remove(a);
        return ok("密码修改成功", null);
    }

    /** The renewal page with the account's renewal order; nothing pays it, so the membership stays as it is. */
    static Object renewPage(Req q) {
        Data.Account a = q.user();
        RenewOrder o = renewals.computeIfAbsent(a, k -> {
            RenewOrder n = new RenewOrder();
            n.orderNo = "XF" + Data.newId();
            n.created = LocalDateTime.now().withNano(0).toString().replace('T', ' ');
            n.amount = YEAR_PRICE;
            return n;
        });
        String state = a.isVip() ? "会员有效期至 " + a.expiry + "，剩余 " + a.daysRemaining() + " 天" : "尚未开通会员";
        return ok("<html><head><meta charset=\"utf-8\"></head><body><h3>嗨批会员续费</h3><p>账号：" + a.username
                + "</p><p>" + state + "</p><p>订单号：" + o.orderNo + "（" + o.created + "）</p><p>续费一年：¥"
                + String.format("%.2f", o.amount) + "</p><p>订单状态：待支付</p><p>在线支付暂未开通，请联系客服续费。</p></body></html>");
    }

    static Object authList(Req q) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> e : AccountApi.page(q, q.user().shop.eshops)) {
            rows.add(map("id", e.get("id"), "authName", e.get("authName"), "resourceOwner", e.get("resourceOwner"),
                    "companyName", e.get("companyName"), "authStatus", e.get("authStatus").equals(AUTHORISED) ? "Y" : "N"));
        }
        return ok(rows);
    }

    static Object addEshop(Req q) {
        Data.Shop s = q.user().shop;
        s.eshops.add(map("id", Data.newId(), "authName", "阿里巴巴", "resourceOwner", q.need("owner"),
                "companyName", q.need("shopName"), "authStatus", NOT_AUTHORISED));
        return ok("添加成功", null);
    }

    static Object editEshop(Req q) {
        Map<String, Object> e = eshop(q, "id");
        e.put("resourceOwner", q.need("owner"));
        e.put("companyName", q.need("shopName"));
        return ok("修改成功", null);
    }

    /** The caller's online shop whose id is in the parameter. */
    static Map<String, Object> eshop(Req q, String param) {
        String id = q.need(param);
        for (Map<String, Object> e : q.user().shop.eshops) if (id.equals(e.get("id"))) return e;
        throw new Fail("0", "网店不存在");
    }

    static Object setAuth(Map<String, Object> eshop, int status, String msg) {
        eshop.put("authStatus", status);
        return ok(msg, null);
    }

    /** The address of the 1688 sign-in stand-in page for the shop; it holds a one-time state, not the session. */
    static Object authUrl(Req q) {
        String state = UUID.randomUUID().toString().replace("-", "");
        authStates.put(state, eshop(q, "eshopId"));
        return ok(Data.HOST + "/alibaba/auth/authorize.jhtml?state=" + state);
    }

    /** The 1688 sign-in stand-in: opening it authorises the shop its state was made for. */
    static Object authorize(Req q) {
        Map<String, Object> e = authStates.remove(q.p("state", ""));
        if (e != null) setAuth(e, AUTHORISED, null);
        String text = e == null ? "授权链接已失效，请返回重新授权" : "店铺 " + e.get("companyName") + "（" + e.get("resourceOwner") + "）授权成功";
        return new Raw("text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"></head><body><h3>1688授权</h3><p>"
                + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
