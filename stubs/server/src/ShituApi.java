// The shop server stand-in's recognition calls (慧眼识货), per tier (basic, standard, elegant): the categories a tier
// recognises, picture upload with the picture analysis, 1688 product templates and picture-and-text descriptions,
// publishing (toolAdd makes a goods item in GoodsApi's records), the 3D models of the top tier and the history of
// the items published. A tier's authorisation is a purchase: the stand-in sells none, so every tier answers
// unauthorised and its purchase page takes no money. The picture analysis and the 3D scanner are outside services;
// this stand-in analyses the picture it is given: a new recognition id, the category asked, an article number from
// the picture's bytes and the category's colour value nearest to the picture's mean colour.
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;

class ShituApi extends ShopServer {
    static final List<String> TIERS = Arrays.asList("basic", "standard", "elegant");
    static final String[] TIER_NAMES = {"基础版", "标准版", "精美版"};
    /** Description templates {id, name, lowest tier, background, text colour}; basic has none. */
    static final String[][] TEMPLATES = {{"71", "简约白", "1", "#FFFFFF", "#333333"}, {"72", "清新绿", "1", "#EAF7EE", "#1E5631"},
            {"73", "精美黑金", "2", "#1C1C1C", "#D4AF37"}};
    static final Map<String, int[]> COLOURS = new LinkedHashMap<>();
    static {
        COLOURS.put("白色", new int[]{255, 255, 255});
        COLOURS.put("黑色", new int[]{0, 0, 0});
        COLOURS.put("红色", new int[]{220, 40, 40});
        COLOURS.put("蓝色", new int[]{40, 80, 220});
    }

    /** What the analysis (or the 3D scanner) recognised in one picture; image is a path under the picture host. */
    static class Recognition {
        String id, tier, categoryID, articleNumber, image;
        Data.Account owner;
        final List<Map<String, Object>> attributes = new ArrayList<>();
    }

    /** A goods item published through a recognition tier. */
    static class Published {
        GoodsApi.Goods goods;
        String tier, date;
    }

    static final Map<String, String> CATEGORY_IDS = new LinkedHashMap<>();   // recognition category id -> 1688 category id
    static final Map<String, Recognition> recognitions = new HashMap<>();
    static final List<Recognition> models = new ArrayList<>();
    static final Map<Data.Account, List<Published>> history = new HashMap<>();

    static void register(Map<String, Api> r) throws IOException {
        for (GoodsApi.Category c : GoodsApi.CATEGORIES.values()) if (!c.parentId.equals("0")) CATEGORY_IDS.put("50" + c.id, c.id);
        for (String tier : TIERS) {
            String base = "/sale/eyesight/" + tier + "/";
            r.put(base + "isAuth.sjspx", q -> { q.user(); return ok("N"); });
            r.put(base + "queryAuthUrl.sjspx", q -> { q.user(); return ok(Data.HOST + "/sale/eyesight/authPage.jhtml?tier=" + tier); });
            r.put(base + "queryCategory.sjspx", q -> categories(q, tier));
            r.put(base + "uploadImage.sjspx", q -> upload(q, tier));
            r.put(base + "templateCreate.sjspx", q -> template(q, tier));
            r.put(base + "toolAdd.sjspx", q -> publish(q, tier));
            if (!tier.equals("basic")) r.put(base + "descriptionTemplateList.sjspx", q -> descriptionTemplates(q, tier));
        }
        r.put("/sale/eyesight/categoryIdTransfer.jhtml", q -> ok(goodsCategory(q.need("categoryID")).id));
        r.put("/sale/eyesight/authPage.jhtml", ShituApi::authPage);
        r.put("/sale/eyesight/elegant/queryModels.sjspx", ShituApi::models);
        r.put("/sale/eyesight/queryHistory.sjspx", ShituApi::history);

        Data.Account shop = Data.accounts.get("shop");
        Object[][] scanned = {{"50101", Color.WHITE}, {"50101", new Color(0xC0, 0x39, 0x2B)}, {"50201", new Color(0x29, 0x4F, 0xC8)}, {"50301", Color.BLACK}};
        for (int i = 0; i < scanned.length; i++) {
            byte[] picture = Data.picture((Color) scanned[i][1], "3D MODEL " + (i + 1));
            models.add(analyse(shop, "elegant", (String) scanned[i][0], picture, path(Data.saveFile("model" + (i + 1) + ".png", picture))));
        }
    }

    static String path(String url) {
        return url.substring(Data.HOST.length() + 1);
    }

    /** The leaf categories under the first (tier + 1) top categories of the 1688 tree: each tier recognises more. */
    static List<GoodsApi.Category> tierCategories(String tier) {
        List<String> tops = new ArrayList<>();
        for (GoodsApi.Category c : GoodsApi.CATEGORIES.values()) if (c.parentId.equals("0")) tops.add(c.id);
        List<String> covered = tops.subList(0, Math.min(tops.size(), TIERS.indexOf(tier) + 1));
        List<GoodsApi.Category> found = new ArrayList<>();
        for (GoodsApi.Category c : GoodsApi.CATEGORIES.values()) if (covered.contains(c.parentId)) found.add(c);
        return found;
    }

    static GoodsApi.Category goodsCategory(String categoryID) {
        GoodsApi.Category c = GoodsApi.CATEGORIES.get(CATEGORY_IDS.getOrDefault(categoryID, ""));
        if (c == null) throw new Fail("0", "类目不存在");
        return c;
    }

    static Object categories(Req q, String tier) {
        q.user();
        List<Object> rows = new ArrayList<>();
        for (GoodsApi.Category c : tierCategories(tier)) rows.add(map("categoryID", "50" + c.id, "categoryName", c.name));
        return ok(AccountApi.page(q, rows));
    }

    /** Stores the picture; with a categoryID it is a picture to recognise, and the answer carries the recognition. */
    static Object upload(Req q, String tier) throws IOException {
        Data.Account a = q.user();
        byte[] picture = q.files.get("image");
        if (picture == null) throw new Fail("0", "请选择图片");
        String path = path(Data.saveFile(q.fileNames.get("image"), picture));
        Map<String, Object> reply = map("errorCode", "0", "image", map("url", path));
        String categoryID = q.p("categoryID", "");
        if (!categoryID.isEmpty()) {
            Recognition r = analyse(a, tier, categoryID, picture, path);
            reply.putAll(map("recogniseID", r.id, "categoryID", r.categoryID, "articleNumber", r.articleNumber, "attributes", r.attributes));
        }
        return ok("上传成功", reply);
    }

    /** The picture analysis stand-in. */
    @SuppressWarnings("unchecked")
    static Recognition analyse(Data.Account owner, String tier, String categoryID, byte[] picture, String path) throws IOException {
        GoodsApi.Category c = goodsCategory(categoryID);
        if (!tierCategories(tier).contains(c)) throw new Fail("0", TIER_NAMES[TIERS.indexOf(tier)] + "不能识别" + c.name);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(picture));
        if (img == null) throw new Fail("0", "无法识别该图片");
        long[] sum = new long[4];
        for (int y = 0; y < img.getHeight(); y += Math.max(1, img.getHeight() / 60)) {
            for (int x = 0; x < img.getWidth(); x += Math.max(1, img.getWidth() / 60)) {
                int rgb = img.getRGB(x, y);
                sum[0] += rgb >> 16 & 255;
                sum[1] += rgb >> 8 & 255;
                sum[2] += rgb & 255;
                sum[3]++;
            }
        }
        CRC32 crc = new CRC32();
        crc.update(picture);
        Recognition r = new Recognition();
        r.id = Data.newId();
        r.owner = owner;
        r.tier = tier;
        r.categoryID = categoryID;
        r.image = path;
        r.articleNumber = String.format("HP%06X", crc.getValue() & 0xFFFFFF);
        String colour = null;
        long best = Long.MAX_VALUE;
        for (Map<String, Object> attr : c.skuAttrs) {
            if (!attr.get("attrID").equals("3216")) continue;
            for (Map<String, Object> v : (List<Map<String, Object>>) attr.get("attrValues")) {
                int[] rgb = COLOURS.get(v.get("name"));
                if (rgb == null) continue;
                long d = 0;
                for (int i = 0; i < 3; i++) d += (sum[i] / sum[3] - rgb[i]) * (sum[i] / sum[3] - rgb[i]);
                if (d < best) {
                    best = d;
                    colour = (String) v.get("name");
                }
            }
        }
        if (colour != null) {
            r.attributes.add(map("attributeID", "3216", "attributeName", "颜色", "isCustom", false, "value", colour,
                    "valueID", GoodsApi.valueId(c, "3216", colour)));
        }
        recognitions.put(r.id, r);
        return r;
    }

    static Recognition recognition(Req q) {
        Recognition r = recognitions.get(q.p("recogniseID", ""));
        if (r == null || r.owner != q.user()) throw new Fail("0", "识别记录不存在");
        return r;
    }

    /** The 1688 product template of a recognition; with picture-and-text parts also its description. */
    static Object template(Req q, String tier) {
        Recognition r = recognition(q);
        GoodsApi.Category c = goodsCategory(r.categoryID);
        String subject = c.name + " " + r.articleNumber, parts = q.p("jsonDescriptionMultiImageParts", "");
        List<Object> attributes = new ArrayList<>(r.attributes);
        attributes.add(map("attributeID", "1398", "attributeName", "货号", "isCustom", false, "value", r.articleNumber, "valueID", ""));
        Map<String, Object> freight = GoodsApi.FREIGHT_TEMPLATES.get(0), address = GoodsApi.SEND_ADDRESSES.get(0);
        return ok(map("categoryID", c.id, "categoryName", c.name, "subject", subject,
                "description", parts.isEmpty() ? "" : description(tier, q.p("descriptionTemplateId", ""), subject, parts),
                "webSite", "1688", "pictureAuth", false, "image", map("images", List.of(r.image)),
                "saleInfo", map("amountOnSale", 0, "minOrderQuantity", 1, "mixWholeSale", false, "priceAuth", false, "quoteType", 2,
                        "saleType", "normal", "supportOnlineTrade", true, "unit", "件"),
                "shippingInfo", map("freightTemplateID", freight.get("id"), "sendGoodsAddressId", address.get("id"),
                        "sendGoodsAddressText", address.get("address")),
                "attributes", attributes));
    }

    /** The description HTML: each part's title and pictures, in the colours of the chosen template. */
    static String description(String tier, String templateId, String subject, String parts) {
        String[] style = {"", "", "0", "#FFFFFF", "#333333"};
        if (!templateId.isEmpty()) {
            style = null;
            for (String[] t : TEMPLATES) if (t[0].equals(templateId) && Integer.parseInt(t[2]) <= TIERS.indexOf(tier)) style = t;
            if (style == null) throw new Fail("0", "描述模板不存在");
        }
        StringBuilder html = new StringBuilder("<div style=\"background:" + style[3] + ";color:" + style[4] + ";padding:8px\"><h3>"
                + subject + "</h3>");
        int shown = 0;
        for (JsonElement e : JsonParser.parseString(parts).getAsJsonArray()) {
            JsonObject part = e.getAsJsonObject();
            String title = GoodsApi.str(part, "title").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            if (!title.isEmpty()) html.append("<p><b>").append(title).append("</b></p>");
            for (JsonElement image : part.getAsJsonArray("images")) {
                html.append("<img src=\"").append(GoodsApi.str(image.getAsJsonObject(), "url")).append("\" width=\"100%\"/>");
                shown++;
            }
        }
        if (shown == 0) throw new Fail("0", "请为图文详情添加图片");
        return html.append("</div>").toString();
    }

    static Object descriptionTemplates(Req q, String tier) {
        q.user();
        List<Object> rows = new ArrayList<>();
        for (String[] t : TEMPLATES) if (Integer.parseInt(t[2]) <= TIERS.indexOf(tier)) rows.add(map("id", t[0], "name", t[1]));
        return ok(rows);
    }

    /** Publishes a recognised item: it becomes a goods item of the shop, listed on 1688 (GoodsApi.sync). */
    static Object publish(Req q, String tier) {
        Data.Shop shop = q.user().shop;
        Recognition r = recognition(q);
        GoodsApi.Category c = GoodsApi.CATEGORIES.get(q.need("categoryID"));
        if (c == null) throw new Fail("0", "类目不存在");
        String subject = q.need("subject");
        if (subject.getBytes(Charset.forName("GBK")).length > 60) throw new Fail("0", "商品名称超过限制");
        JsonArray images = JsonParser.parseString(q.p("image", "{}")).getAsJsonObject().getAsJsonArray("images");
        if (images == null || images.size() == 0) throw new Fail("0", "请添加图片附件");
        String description = q.p("jsonDescription", "");
        if (description.isEmpty()) throw new Fail("0", "请添加图文详情");
        String barCode = q.p("barCode", "");
        for (GoodsApi.Goods o : shop.goods) if (!barCode.isEmpty() && barCode.equals(o.barCode)) throw new Fail("0", "条码已被其他商品使用");
        JsonObject sale = JsonParser.parseString(q.need("jsonSaleInfo")).getAsJsonObject();
        JsonObject shipping = JsonParser.parseString(q.p("jsonShippingInfo", "{}")).getAsJsonObject();
        JsonArray skuInfos = JsonParser.parseString(q.p("jsonSkuInfos", "[]")).getAsJsonArray();
        if (skuInfos.size() == 0) throw new Fail("0", "请填写库存明细");
        boolean ranged = sale.get("quoteType").getAsInt() == 2;   // 2: price ranges by quantity, else a price per SKU
        List<Map<String, Object>> ranges = new ArrayList<>();
        if (ranged) {
            for (JsonElement e : sale.getAsJsonArray("priceRanges")) {
                JsonObject o = e.getAsJsonObject();
                ranges.add(map("startQuantity", o.get("startQuantity").getAsInt(), "price", o.get("price").getAsDouble()));
            }
            if (ranges.isEmpty() || (double) ranges.get(0).get("price") <= 0) throw new Fail("0", "请填写价格区间");
            for (int i = 1; i < ranges.size(); i++) {
                Map<String, Object> a = ranges.get(i - 1), b = ranges.get(i);
                if ((int) b.get("startQuantity") <= (int) a.get("startQuantity") || (double) b.get("price") >= (double) a.get("price"))
                    throw new Fail("0", "价格区间须数量递增、价格递减");
            }
        }
        List<Map<String, Object>> attributes = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(q.p("jsonAttributes", "[]")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            String id = GoodsApi.str(o, "attributeID"), value = GoodsApi.str(o, "value");
            if (id.isEmpty() || attributes.stream().anyMatch(m -> id.equals(m.get("attributeID")) && value.equals(m.get("value")))) continue;
            attributes.add(map("attributeID", id, "attributeName", GoodsApi.str(o, "attributeName"),
                    "isCustom", o.has("isCustom") && o.get("isCustom").getAsBoolean(), "value", value, "valueID", GoodsApi.str(o, "valueID")));
        }

        GoodsApi.Goods g = new GoodsApi.Goods();
        g.id = Data.newId();
        for (int i = 0; i < skuInfos.size(); i++) {
            JsonObject o = skuInfos.get(i).getAsJsonObject();
            GoodsApi.Sku s = new GoodsApi.Sku();
            s.id = Data.newId();
            for (JsonElement a : o.getAsJsonArray("attributes")) {
                String id = GoodsApi.str(a.getAsJsonObject(), "attributeID"), value = GoodsApi.str(a.getAsJsonObject(), "attributeValue");
                s.attrs.add(new String[]{id.isEmpty() ? "常规规格" : GoodsApi.attrName(c, attributes, id), value, id});
            }
            s.availableStore = o.get("amountOnSale").getAsInt();
            if (s.availableStore <= 0) throw new Fail("0", "库存明细第" + (i + 1) + "行数量未填写");
            s.price = ranged ? (double) ranges.get(0).get("price") : o.get("price").getAsDouble();
            if (s.price <= 0) throw new Fail("0", "库存明细第" + (i + 1) + "行价格未填写");
            s.retailPrice = o.has("retailPrice") ? o.get("retailPrice").getAsDouble() : 0;
            s.cargoNumber = GoodsApi.str(o, "cargoNumber");
            g.skus.add(s);
        }
        g.name = subject;
        g.sn = r.articleNumber;
        g.barCode = barCode;
        g.categoryId = c.id;
        g.description = description;
        g.unit = GoodsApi.str(sale, "unit").isEmpty() ? g.unit : GoodsApi.str(sale, "unit");
        g.minOrderQuantity = sale.has("minOrderQuantity") ? sale.get("minOrderQuantity").getAsInt() : 0;
        g.supportOnlineTrade = sale.has("supportOnlineTrade") && !sale.get("supportOnlineTrade").getAsBoolean() ? 2 : 1;
        g.priceAuth = sale.has("priceAuth") && sale.get("priceAuth").getAsBoolean() ? 1 : 0;
        g.pictureAuth = "true".equals(q.p("pictureAuth")) ? 1 : 0;
        g.quotation = ranged ? 1 : 2;   // GoodsApi's records: 1 = price ranges
        g.priceRanges.addAll(ranges);
        for (JsonElement e : images) g.imagePaths.add(e.getAsString().startsWith("http") ? e.getAsString() : Data.HOST + "/" + e.getAsString());
        g.attributes.addAll(attributes);
        g.freightTemplateId = GoodsApi.str(shipping, "freightTemplateID");
        for (Map<String, Object> t : GoodsApi.FREIGHT_TEMPLATES) if (t.get("id").equals(g.freightTemplateId)) g.freightTemplateName = (String) t.get("name");
        g.sendGoodsAddressId = GoodsApi.str(shipping, "sendGoodsAddressId");
        g.sendGoodsAddressName = GoodsApi.str(shipping, "sendGoodsAddressText");
        g.unitWeight = GoodsApi.str(shipping, "unitWeight");
        if (!shop.repertories.isEmpty()) g.repertoryId = (String) shop.repertories.get(0).get("id");
        GoodsApi.sync(g, true);
        shop.goods.add(g);
        Published p = new Published();
        p.goods = g;
        p.tier = tier;
        p.date = LocalDateTime.now().withNano(0).toString().replace('T', ' ');
        history.computeIfAbsent(q.user(), k -> new ArrayList<>()).add(0, p);
        return ok("发布商品成功", g.offerUrl);
    }

    /** The 3D scanner's models of the caller, of one category when it is given. */
    static Object models(Req q) {
        Data.Account a = q.user();
        String category = q.p("categoryID", "");
        List<Object> rows = new ArrayList<>();
        for (Recognition m : models) {
            if (m.owner != a || !(category.isEmpty() || category.equals(m.categoryID))) continue;
            rows.add(map("recogniseID", m.id, "categoryID", m.categoryID, "articleNumber", m.articleNumber, "attributes", m.attributes));
        }
        return ok(AccountApi.page(q, rows));
    }

    /** The items the caller published, newest first: goods list rows with the tier and the date. */
    static Object history(Req q) {
        List<Object> rows = new ArrayList<>();
        for (Published p : AccountApi.page(q, history.getOrDefault(q.user(), new ArrayList<>()))) {
            Map<String, Object> row = GoodsApi.row(p.goods);
            row.put("version", TIER_NAMES[TIERS.indexOf(p.tier)]);
            row.put("createDate", p.date);
            rows.add(row);
        }
        return ok(rows);
    }

    /** The tier's purchase page (queryAuthUrl): the stand-in sells no authorisation. */
    static Object authPage(Req q) {
        int level = TIERS.indexOf(q.p("tier", ""));
        if (level < 0) throw new Fail("0", "版本不存在");
        String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>慧眼识货" + TIER_NAMES[level] + "</h3><p>授权状态：未授权</p>"
                + (level == 2 ? "<p>精美版需配合3D扫描设备使用。</p>" : "") + "<p>在线购买暂未开通，请联系客服购买授权。</p></body></html>";
        return new Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
