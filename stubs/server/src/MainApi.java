// The shop server stand-in's main-screen calls: business messages (list, detail), feedback, and a
// test-only route (/test/...) for what no screen of the app does: publishing an app release.
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class MainApi extends ShopServer {
    /** A business message to one member; appStatus 2 = unread, 4 = read. */
    static class Message {
        String id, title, content, createDate;
        int messageType, appStatus = 2;
    }

    static class Feedback {
        String memberId, content, date;
    }

    static final Map<Data.Account, List<Message>> messages = new HashMap<>();
    static final List<Feedback> feedback = new ArrayList<>();

    static void register(Map<String, Api> r) {
        r.put("/mobile/member/message_list.jspx", MainApi::messageList);
        r.put("/mobile/member/message_detail.jspx", MainApi::messageDetail);
        r.put("/mobile/member/commit_feedback.jspx", MainApi::commitFeedback);
        r.put("/test/release.jhtml", MainApi::release);

        Data.Account shop = Data.accounts.get("shop");
        message(shop, 1, "欢迎使用嗨批", "您的店铺已开通，可在首页管理商品、订单和客户。");
        message(shop, 6, "订单待发货", "您有1笔门店订单等待发货，请及时处理。");
        message(shop, 14, "1688授权提醒", "您的1688店铺尚未授权，授权后可同步商品和订单。");
    }

    static void message(Data.Account to, int type, String title, String content) {
        Message m = new Message();
        m.id = Data.newId();
        m.messageType = type;
        m.title = title;
        m.content = content;
        m.createDate = LocalDateTime.now().withNano(0).toString().replace('T', ' ');
        messages.computeIfAbsent(to, k -> new ArrayList<>()).add(0, m);
    }

    static Object messageList(Req q) {
        List<Object> rows = new ArrayList<>();
        for (Message m : AccountApi.page(q, messages.getOrDefault(q.user(), new ArrayList<>()))) {
            rows.add(map("id", m.id, "title", m.title, "content", m.content, "appStatus", m.appStatus));
        }
        return ok(rows);
    }

    /** A message's detail; reading it marks it read. */
    static Object messageDetail(Req q) {
        for (Message m : messages.getOrDefault(q.user(), new ArrayList<>())) {
            if (m.id.equals(q.p("id"))) {
                m.appStatus = 4;
                return ok(map("id", m.id, "messageType", m.messageType, "title", m.title, "content", m.content,
                        "createDate", m.createDate));
            }
        }
        throw new Fail("0", "消息不存在");
    }

    static Object commitFeedback(Req q) {
        Feedback f = new Feedback();
        f.memberId = q.user().memberId;
        f.content = q.need("content");
        f.date = LocalDate.now().toString();
        feedback.add(f);
        return ok("提交成功", map("success", true));
    }

    /** Test-only: publishes app version newVercode (updateFlag 1 optional, 2 forced) with an apk that /upload/ serves. */
    static Object release(Req q) throws Exception {
        String v = q.need("newVercode"), name = "haipi_" + v + ".apk";
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("assets/release.txt"));
            zip.write((v + " " + q.p("notes", "")).getBytes(StandardCharsets.UTF_8));
        }
        Data.files.put("/upload/" + name, apk.toByteArray());
        Data.version.put("newVercode", v);
        Data.version.put("apkName", name);
        Data.version.put("notes", q.p("notes", ""));
        Data.version.put("updateFlag", q.p("updateFlag", "1"));
        return ok(Data.version);
    }
}
