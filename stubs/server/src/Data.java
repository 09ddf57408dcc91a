// The shop server stand-in's data, kept in memory and seeded at start; the *Api classes work on it.
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;

class Data {
    static final String HOST = "https://www.shop.example";

    /** A member of a shop (the boss or, later, a staff member). */
    static class Account {
        String memberId, username, password, mobile, email = "", staffName, realname = "", idCard = "", logo = "";
        String roleCode = "boss", roleName = "老板", is1688 = "N";
        int certification;
        LocalDate expiry;          // paid membership up to this day; null = never paid
        boolean service;           // the 嗨批 service confirmed in 1688's service market
        List<String> perms = new ArrayList<>(PERMISSIONS.keySet());
        Shop shop;

        int daysRemaining() { return expiry == null ? 0 : (int) Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), expiry)); }
        boolean isVip() { return daysRemaining() > 0; }
    }

    /** What a shop holds: settings now, goods, orders, clients as later jobs add them. */
    static class Shop {
        String name;
        int autoGenCode = 1;
        String userTag = "", onlineStoreAdv = "", shareStoreIntroduce = "", shareStoreLogo = "";
        final List<Order> orders = new ArrayList<>();
        final List<Map<String, Object>> eshops = new ArrayList<>();
        final List<GoodsApi.Goods> goods = new ArrayList<>();
        final List<Map<String, Object>> repertories = new ArrayList<>();   // warehouses {id, repertoryName}
        final List<ClientApi.Client> clients = new ArrayList<>();
        final List<StaffApi.Role> roles = new ArrayList<>();
        final List<OrderApi.Line> cart = new ArrayList<>();                 // the 出货单 being filled
        final Set<String> hotGoods = new HashSet<>();                        // goods ids on the quick order's hot list
    }

    /** A store order: payPrice is due (应收), payAmount agreed to be received (实收), unpaidAmount the debt left. */
    static class Order {
        String id;
        LocalDate created = LocalDate.now();
        double payAmount;
        LocalDateTime time = LocalDateTime.now(), paidTime;            // paidTime: null until paid
        int orderType = 1, orderStatus = 1, payStatus = 1, payWay, payType, logisticsType = 1, logisticsStatus, deliveryStatus = 1;
        double goodsAmount, payPrice, unpaidAmount, preferentialAmount;
        String customerId = "", customerName = "散客", staffId = "", staffName = "", remark = "";
        String expressCompany = "", expressNo = "", aliOrderId = "", codeUrl = "";
        Map<String, Object> address;                                    // online orders: {id, contactName, mobile, fullAddress}
        final List<Item> items = new ArrayList<>();
    }

    /** A line of an order: a SKU of a goods item as sold. */
    static class Item {
        String productId, productName, skuId;
        final List<String> attrValues = new ArrayList<>();
        int num;
        double price, cost;
    }

    static class News {
        String id, title, banner, content, date;
    }

    static final Map<String, String> PERMISSIONS = new LinkedHashMap<>();
    static {
        String[] p = {"chxd", "出货下单", "spgl", "商品管理", "sprk", "商品入库", "xsxd", "销售下单", "ddgl", "订单管理",
                "ydbb", "业绩报表", "khgl", "客户管理", "yggl", "员工管理", "sqgl", "授权管理", "zhjsqx", "角色权限",
                "ckgl", "仓库管理", "tmgl", "条码管理", "scsp", "删除商品"};
        for (int i = 0; i < p.length; i += 2) PERMISSIONS.put(p[i], p[i + 1]);
    }

    static String dir;
    static int nextId = 1;
    static final Random RANDOM = new Random();
    static final Map<String, Account> accounts = new LinkedHashMap<>();   // by username
    static final Map<String, Account> tokens = new HashMap<>();           // loginToken -> member
    static final Map<String, String> smsCodes = new HashMap<>();          // "purpose:mobile" -> code
    static final List<News> news = new ArrayList<>();
    static final Map<String, byte[]> files = new HashMap<>();             // "/upload/..." -> content
    static final Map<String, String> version = new LinkedHashMap<>();

    static String newId() { return String.valueOf(nextId++); }

    static Account account(String username, String password, String mobile, String email, String staffName) {
        Account a = new Account();
        a.memberId = newId();
        a.username = username;
        a.password = password;
        a.mobile = mobile;
        a.email = email == null ? "" : email;
        a.staffName = staffName;
        a.shop = new Shop();
        a.shop.name = staffName;
        accounts.put(username, a);
        return a;
    }

    static Account byMobile(String mobile) {
        for (Account a : accounts.values()) if (a.mobile.equals(mobile)) return a;
        return null;
    }

    static String login(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return token;
    }

    /** The SMS gateway stand-in: keeps the code and appends "<mobile> <code>" to sms.log. */
    static void sendSms(String purpose, String mobile) throws IOException {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(purpose + ":" + mobile, code);
        try (FileWriter w = new FileWriter(dir + "/sms.log", true)) { w.write(mobile + " " + code + "\n"); }
    }

    /** True once when the code matches the last one sent; a used code is gone. */
    static boolean useSms(String purpose, String mobile, String code) {
        String key = purpose + ":" + mobile;
        if (code == null || !code.equals(smsCodes.get(key))) return false;
        smsCodes.remove(key);
        return true;
    }

    static String saveFile(String name, byte[] content) {
        String path = "/upload/" + newId() + "_" + name;
        files.put(path, content);
        return HOST + path;
    }

    static byte[] picture(Color color, String text) throws IOException {
        BufferedImage img = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 750, 300);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        g.drawString(text, 60, 180);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void seed() throws IOException {
        account("shop", "shop123456", "13800138000", "", "嗨批小店");

        String[][] items = {
                {"嗨批上线慧眼识货", "拍一张照片，慧眼识货自动识别商品类目与属性，一键发布到店铺。"},
                {"批发订单管理升级", "订单列表支持按日期和状态筛选，收款、发货一步完成。"},
                {"条码打印使用指南", "在商品管理中选择商品，连接标签打印机即可批量打印条码。"}};
        Color[] colors = {new Color(0xE8, 0x4C, 0x3D), new Color(0x2E, 0x86, 0xDE), new Color(0x27, 0xAE, 0x60)};
        for (int i = 0; i < items.length; i++) {
            News n = new News();
            n.id = newId();
            n.title = items[i][0];
            n.content = items[i][1];
            n.date = LocalDate.now().minusDays(i).toString();
            n.banner = saveFile("news" + (i + 1) + ".png", picture(colors[i], "HAIPI NEWS " + (i + 1)));
            news.add(n);
        }

        version.put("newVercode", "1.0");
        version.put("apkName", "haipi_1.0.apk");
        version.put("baseUrl", "www.shop.example/upload");
        version.put("notes", "1.0 首个版本");
        version.put("updateFlag", "1");
    }
}
