// The shop server stand-in's goods calls: goods with their SKUs and stock, list, detail, edit, batch actions,
// barcodes, pictures, warehouses, and the 1688 category tree with its SKU and product attributes. 1688 itself is
// not rebuilt: syncing only records the sync state, an offer url and the listing state on the goods.
// A real shop server holds a shop's goods; the seed shop starts with a few (seed()), new shops with none.
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GoodsApi extends ShopServer {
    /** One goods item (product) of a shop; its stock is held per SKU. */
    static class Goods {
        String id, name, sn = "", barCode = "", categoryId, description = "", unit = "件", unitWeight = "";
        String repertoryId, sendGoodsAddressId = "", sendGoodsAddressName = "", freightTemplateId = "", freightTemplateName = "";
        String aliProductStatus = "expired", offerUrl = "", syncErrorInfo = "";
        double cost;
        int storeWarnNum, showWarn = 1, aliSynchro = 2, resource = 1, quotation = 1, supportOnlineTrade = 1;
        int minOrderQuantity, pictureAuth, priceAuth;
        final List<String> imagePaths = new ArrayList<>();
        final List<Map<String, Object>> priceRanges = new ArrayList<>();   // {startQuantity, price}, quotation 1
        final List<Map<String, Object>> attributes = new ArrayList<>();    // 1688 attributes {attributeID, attributeName, isCustom, value, valueID}
        final List<Sku> skus = new ArrayList<>();

        int stock() { int n = 0; for (Sku s : skus) n += s.availableStore; return n; }

        /** The price a buyer pays at the smallest order: the first tier, or the lowest SKU price. */
        double price() {
            if (quotation == 1 && !priceRanges.isEmpty()) return ((Number) priceRanges.get(0).get("price")).doubleValue();
            double p = Double.MAX_VALUE;
            for (Sku s : skus) p = Math.min(p, s.price);
            return skus.isEmpty() ? 0 : p;
        }

        /** The lowest price it sells at, where priceText's range starts: the 拿货价 that the goods lists sort by. */
        double lowestPrice() {
            return Double.parseDouble(priceText().split("-")[0]);
        }

        String priceText() {
            double lo = Double.MAX_VALUE, hi = 0;
            if (quotation == 1 && !priceRanges.isEmpty()) {
                for (Map<String, Object> r : priceRanges) { double p = ((Number) r.get("price")).doubleValue(); lo = Math.min(lo, p); hi = Math.max(hi, p); }
            } else {
                for (Sku s : skus) { lo = Math.min(lo, s.price); hi = Math.max(hi, s.price); }
            }
            if (hi == 0) return "0.00";
            return lo == hi ? String.format("%.2f", lo) : String.format("%.2f-%.2f", lo, hi);
        }

        /** 1688's quality stars, 0 to 5: one for each part of a complete offer. */
        double qualityLevel() {
            double q = 0;
            if (!imagePaths.isEmpty()) q += imagePaths.size() >= 3 ? 1 : 0.5;
            if (!description.isEmpty()) q += 1;
            if (!attributes.isEmpty()) q += 1;
            if (!barCode.isEmpty()) q += 1;
            if (!freightTemplateId.isEmpty()) q += 1;
            return q;
        }
    }

    /** One SKU: a spec combination with its own price and stock. */
    static class Sku {
        String id, cargoNumber = "";
        double price, retailPrice;
        int availableStore;
        final List<String[]> attrs = new ArrayList<>();   // {attrName, attrValue, aliAttrId}

        String spec() { StringBuilder b = new StringBuilder(); for (String[] a : attrs) b.append(a[1]).append('|'); return b.toString(); }
    }

    /** A 1688 category: its SKU attributes (specs) and product attributes. */
    static class Category {
        String id, name, parentId;
        final List<Map<String, Object>> skuAttrs = new ArrayList<>(), productAttrs = new ArrayList<>();
    }

    static final Map<String, Category> CATEGORIES = new LinkedHashMap<>();
    static final List<Map<String, Object>> FREIGHT_TEMPLATES = new ArrayList<>(), SEND_ADDRESSES = new ArrayList<>();
    static final String[][] CASCADE = {{"2179", "217901", "2180", "含棉量", "95%以上", "80%-95%", "80%以下"}};   // attr:value -> sub attribute

    static void register(Map<String, Api> r) throws java.io.IOException {
        seedCategories();
        seed(Data.accounts.get("shop").shop);
        r.put("/sale/goods/queryProductList.sjspx", GoodsApi::list);
        r.put("/sale/goods/queryProductDetail.sjspx", q -> ok(detail(goods(q, q.need("productId")))));
        r.put("/sale/goods/queryProductByBarCode.sjspx", GoodsApi::byBarCode);
        r.put("/sale/goods/modifyGoods.sjspx", GoodsApi::modify);
        r.put("/sale/goods/uploadGoodsDetailImageAndroid.sjspx", GoodsApi::upload);
        r.put("/sale/goods/batchDeleteProduct.sjspx", q -> batch(q, "删除成功", g -> q.user().shop.goods.remove(g)));
        r.put("/sale/goods/batchSyncProduct.sjspx", q -> batch(q, "同步成功", g -> sync(g, true)));
        r.put("/sale/goods/batchCancelSyncProduct.sjspx", q -> batch(q, "取消同步成功", g -> sync(g, false)));
        r.put("/sale/goods/aliProductRepublish.sjspx", q -> batch(q, "上架成功", g -> offer(g, "published")));
        r.put("/sale/goods/aliProductExpire.sjspx", q -> batch(q, "下架成功", g -> offer(g, "expired")));
        r.put("/sale/goods/aliStatusModify.sjspx", q -> batch(q, "操作成功", g -> offer(g, q.need("aliProductStatus"))));
        r.put("/sale/goods/addBarCode.sjspx", GoodsApi::addBarCode);
        r.put("/sale/repertory/queryRepertoryList.sjspx", q -> ok(q.user().shop.repertories));
        r.put("/sale/goods/queryCategoryChildren.sjspx", GoodsApi::categoryChildren);
        r.put("/sale/goods/queryAlibabaCategorySkuAttrs.sjspx", q -> ok(category(q).skuAttrs));
        r.put("/sale/goods/queryAttrDetail.sjspx", GoodsApi::attrDetail);
        r.put("/sale/goods/queryCascadeAttr.sjspx", GoodsApi::cascade);
        r.put("/sale/goods/queryAlibabaFreightTemplateList.sjspx", q -> { q.user(); return ok(FREIGHT_TEMPLATES); });
        r.put("/sale/goods/queryAlibabaSendGoodsAddressList.sjspx", q -> { q.user(); return ok(SEND_ADDRESSES); });
        r.put("/sale/goods/addGoods.sjspx", GoodsApi::add);
        r.put("/sale/goods/getBarCode.sjspx", GoodsApi::nextBarCode);
        r.put("/sale/goods/searchCategory.sjspx", GoodsApi::searchCategory);
    }

    interface Action { void on(Goods g); }

    static Goods goods(Req q, String id) {
        for (Goods g : q.user().shop.goods) if (g.id.equals(id)) return g;
        throw new Fail("0", "商品不存在");
    }

    static Category category(Req q) {
        q.user();
        Category c = CATEGORIES.get(q.need("categoryId"));
        if (c == null) throw new Fail("0", "类目不存在");
        return c;
    }

    /** A list row (PosGoods). */
    static Map<String, Object> row(Goods g) {
        return map("id", g.id, "name", g.name, "sn", g.sn, "barCode", g.barCode,
                "imagePath", g.imagePaths.isEmpty() ? "" : g.imagePaths.get(0), "priceText", g.priceText(),
                "availableStore", g.stock(), "quantity", 0, "qualityLevel", g.qualityLevel(), "aliSynchro", g.aliSynchro,
                "aliProductStatus", g.aliProductStatus, "offerUrl", g.offerUrl);
    }

    static Object list(Req q) {
        String keyword = q.p("keyword", ""), status = q.p("aliProductStatus", ""), synchro = q.p("aliSynchro", "");
        boolean urgent = "4".equals(q.p("productType"));
        List<Goods> found = new ArrayList<>();
        for (Goods g : q.user().shop.goods) {
            if (!keyword.isEmpty() && !(g.name.contains(keyword) || g.sn.contains(keyword) || g.barCode.equals(keyword))) continue;
            if (!status.isEmpty() && (g.aliSynchro != 1 || !status.equals(g.aliProductStatus))) continue;
            if (!synchro.isEmpty() && !synchro.equals(String.valueOf(g.aliSynchro))) continue;
            if (urgent && g.stock() > g.storeWarnNum) continue;
            found.add(g);
        }
        String sort = q.p("sortCondition", "");
        if (!sort.isEmpty()) {
            Comparator<Goods> c = "STORE".equals(sort) ? Comparator.comparingInt(Goods::stock) : Comparator.comparingDouble(Goods::lowestPrice);
            found.sort("DESC".equals(q.p("sortWay")) ? c.reversed() : c);
        }
        List<Object> rows = new ArrayList<>();
        for (Goods g : AccountApi.page(q, found)) rows.add(row(g));
        return ok(rows);
    }

    static Object byBarCode(Req q) {
        String code = q.need("barCode");
        for (Goods g : q.user().shop.goods) if (code.equals(g.barCode)) { Map<String, Object> m = row(g); m.put("goodsList", detail(g).get("goodsList")); return ok(m); }
        throw new Fail("0", "没有条码为" + code + "的商品");
    }

    /** The detail (ProductOrderDetail): one goodsList entry per SKU, 1688 attributes as the aliProductInfoCache JSON. */
    static Map<String, Object> detail(Goods g) {
        List<Object> skus = new ArrayList<>();
        for (Sku s : g.skus) {
            List<Object> attrs = new ArrayList<>();
            for (String[] a : s.attrs) attrs.add(map("attrName", a[0], "attrValue", a[1], "aliAttrId", a[2]));
            skus.add(map("id", s.id, "name", g.name, "price", s.price, "retailPrice", s.retailPrice,
                    "availableStore", s.availableStore, "cargoNumber", s.cargoNumber, "attrList", attrs));
        }
        Category c = CATEGORIES.get(g.categoryId);
        String cache = g.attributes.isEmpty() ? "" : GSON.toJson(map("attributes", g.attributes, "amountOnSale", g.stock()));
        return map("id", g.id, "name", g.name, "sn", g.sn, "barCode", g.barCode, "categoryId", g.categoryId,
                "categoryName", c == null ? "" : c.name, "cost", g.cost, "storeWarnNum", g.storeWarnNum, "showWarn", g.showWarn,
                "resource", g.resource, "aliSynchro", g.aliSynchro, "aliProductStatus", g.aliProductStatus,
                "syncErrorInfo", g.syncErrorInfo, "priceRanges", g.priceRanges, "quotation", g.quotation, "price", g.price(),
                "sendGoodsAddressId", g.sendGoodsAddressId, "sendGoodsAddressName", g.sendGoodsAddressName,
                "freightTemplateId", g.freightTemplateId, "freightTemplateName", g.freightTemplateName, "unitWeight", g.unitWeight,
                "pictureAuth", g.pictureAuth, "priceAuth", g.priceAuth, "imagePaths", g.imagePaths,
                "imagePath", g.imagePaths.isEmpty() ? "" : g.imagePaths.get(0), "unit", g.unit,
                "supportOnlineTrade", g.supportOnlineTrade, "minOrderQuantity", g.minOrderQuantity, "repertoryId", g.repertoryId,
                "availableStore", g.stock(), "description", g.description, "aliProductInfoCache", cache, "goodsList", skus);
    }

    static Object modify(Req q) throws Exception {
        Goods g = goods(q, q.need("productId"));
        Data.Shop shop = q.user().shop;
        String name = q.need("name");
        if (name.getBytes(Charset.forName("GBK")).length > 60) throw new Fail("0", "商品名称超过限制");
        String repertoryId = q.need("repertoryId");
        if (shop.repertories.stream().noneMatch(r -> repertoryId.equals(r.get("id")))) throw new Fail("0", "仓库不存在");
        String barCode = q.p("barCode", "");
        for (Goods o : shop.goods) if (o != g && !barCode.isEmpty() && barCode.equals(o.barCode)) throw new Fail("0", "条码已被其他商品使用");
        JsonObject ali = JsonParser.parseString(q.need("jsonAlibabaStr")).getAsJsonObject();
        JsonArray skuInfos = ali.getAsJsonArray("skuInfos");
        if (skuInfos == null || skuInfos.size() == 0) throw new Fail("0", "请填写库存明细");
        int quotation = Integer.parseInt(q.p("quotation", "1"));
        List<Map<String, Object>> ranges = new ArrayList<>();
        if (quotation == 1) {
            for (JsonElement e : JsonParser.parseString(q.need("jsonPriceRanges")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                ranges.add(map("startQuantity", o.get("startQuantity").getAsInt(), "price", o.get("price").getAsDouble()));
            }
            for (int i = 1; i < ranges.size(); i++) {
                Map<String, Object> a = ranges.get(i - 1), b = ranges.get(i);
                if ((int) b.get("startQuantity") <= (int) a.get("startQuantity") || (double) b.get("price") >= (double) a.get("price"))
                    throw new Fail("0", "价格区间须数量递增、价格递减");
            }
            if (ranges.isEmpty()) throw new Fail("0", "请填写价格区间");
        }
        List<Map<String, Object>> attributes = new ArrayList<>();
        for (JsonElement e : ali.getAsJsonArray("attributes")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "attributeID").isEmpty()) continue;   // 常规规格: the app adds it when the category has no specs
            attributes.add(map("attributeID", str(o, "attributeID"), "attributeName", str(o, "attributeName"),
                    "isCustom", o.has("isCustom") && o.get("isCustom").getAsBoolean(), "value", str(o, "value"), "valueID", str(o, "valueID")));
        }
        Category c = CATEGORIES.get(g.categoryId);
        List<Sku> skus = new ArrayList<>();
        for (JsonElement e : skuInfos) {
            JsonObject o = e.getAsJsonObject();
            Sku s = new Sku();
            for (JsonElement a : o.getAsJsonArray("attributes")) {
                String id = str(a.getAsJsonObject(), "attributeID"), value = str(a.getAsJsonObject(), "attributeValue");
                s.attrs.add(new String[]{attrName(c, attributes, id), value, id});
            }
            s.availableStore = o.get("amountOnSale").getAsInt();
            if (s.availableStore < 0) throw new Fail("0", "库存不能小于0");
            s.price = quotation == 1 ? (double) ranges.get(0).get("price") : o.get("price").getAsDouble();
            s.retailPrice = o.has("retailPrice") ? o.get("retailPrice").getAsDouble() : 0;
            s.cargoNumber = str(o, "cargoNumber");
            for (Sku old : g.skus) if (old.spec().equals(s.spec())) s.id = old.id;
            if (s.id == null) s.id = Data.newId();
            skus.add(s);
        }
        g.name = name;
        g.repertoryId = repertoryId;
        g.barCode = barCode;
        g.cost = Double.parseDouble(q.p("cost", "0"));
        g.storeWarnNum = Integer.parseInt(q.p("storeWarnNum", "0"));
        g.showWarn = Integer.parseInt(q.p("showWarn", "1"));
        g.imagePaths.clear();
        g.imagePaths.addAll(Arrays.asList(q.need("imagePaths").split(",")));
        g.description = q.need("description");
        g.supportOnlineTrade = Integer.parseInt(q.p("supportOnlineTrade", "1"));
        g.unit = q.p("unit", g.unit);
        g.minOrderQuantity = Integer.parseInt(q.p("minOrderQuantity", "0"));
        g.quotation = quotation;
        g.priceRanges.clear();
        g.priceRanges.addAll(ranges);
        g.pictureAuth = Integer.parseInt(q.p("pictureAuth", "0"));
        g.priceAuth = Integer.parseInt(q.p("priceAuth", "0"));
        g.sendGoodsAddressId = q.p("sendGoodsAddressId", "");
        g.sendGoodsAddressName = q.p("sendGoodsAddressName", "");
        g.freightTemplateId = q.p("freightTemplateId", "");
        g.freightTemplateName = q.p("freightTemplateName", "");
        g.unitWeight = q.p("unitWeight", "");
        g.attributes.clear();
        g.attributes.addAll(attributes);
        g.skus.clear();
        g.skus.addAll(skus);
        sync(g, "1".equals(q.p("aliSynchro")));
        return ok("编辑商品成功", g.offerUrl);
    }

    /** A new goods item (addGoods) in a last-level category: its pictures come as files, the rest is checked and kept as modify does. */
    @SuppressWarnings("unchecked")
    static Object add(Req q) throws Exception {
        Data.Shop shop = q.user().shop;
        Category c = CATEGORIES.get(q.need("categoryId"));
        if (c == null || !leaf(c)) throw new Fail("0", "请选择末级类目");
        Goods g = new Goods();
        g.id = Data.newId();
        g.categoryId = c.id;
        q.p.put("productId", g.id);
        q.p.put("imagePaths", String.join(",", (List<String>) ((Map<String, Object>) upload(q)).get("dataResult")));
        shop.goods.add(g);
        try {
            modify(q);
        } catch (Exception e) {
            shop.goods.remove(g);
            throw e;
        }
        for (Map<String, Object> a : g.attributes) if ("1398".equals(a.get("attributeID"))) g.sn = (String) a.get("value");
        return ok("添加商品成功", g.offerUrl);
    }

    /** The next barcode no goods item of the shop has, when the shop has barcodes made for it (autoGenCode 2). */
    static Object nextBarCode(Req q) {
        Data.Shop shop = q.user().shop;
        if (shop.autoGenCode != 2) throw new Fail("0", "未开启自动生成条码");
        for (long n = 1; ; n++) {
            String code = ean13("21" + String.format("%010d", n));
            if (shop.goods.stream().noneMatch(g -> code.equals(g.barCode))) return ok(code);
        }
    }

    static boolean leaf(Category c) {
        return CATEGORIES.values().stream().noneMatch(o -> o.parentId.equals(c.id));
    }

    /** Last-level categories whose own or parent's name holds the keyword. */
    static Object searchCategory(Req q) {
        q.user();
        String keyword = q.need("keyword");
        List<Object> rows = new ArrayList<>();
        for (Category c : CATEGORIES.values()) {
            Category parent = CATEGORIES.get(c.parentId);
            if (leaf(c) && (c.name.contains(keyword) || parent != null && parent.name.contains(keyword)))
                rows.add(map("id", c.id, "name", c.name, "shortName", c.name));
        }
        return ok(rows);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** A SKU attribute's name: from the category's specs, else from the sent attributes, else 规格. */
    static String attrName(Category c, List<Map<String, Object>> sent, String id) {
        if (c != null) for (Map<String, Object> a : c.skuAttrs) if (a.get("attrID").equals(id)) return (String) a.get("name");
        for (Map<String, Object> a : sent) if (id.equals(a.get("attributeID")) && !"".equals(id)) return (String) a.get("attributeName");
        return "规格";
    }

    static Object upload(Req q) {
        q.user();
        List<String> urls = new ArrayList<>();
        for (int i = 0; q.files.containsKey("file" + i); i++) {
            String name = q.fileNames.get("file" + i);
            urls.add(Data.saveFile(name.endsWith(".png") ? name : name.replaceAll("\\.[^.]*$", "") + ".jpg", q.files.get("file" + i)));
        }
        if (urls.isEmpty()) throw new Fail("0", "请选择图片");
        return ok("上传成功", urls);
    }

    static Object batch(Req q, String msg, Action action) {
        List<Goods> picked = new ArrayList<>();
        for (String id : q.need("productIds").split(",")) picked.add(goods(q, id.trim()));
        for (Goods g : picked) action.on(g);
        return ok(msg, null);
    }

    /** The 1688 stand-in: a synced goods item gets an offer url and is listed; cancelling takes it off. */
    static void sync(Goods g, boolean on) {
        if (on && g.aliSynchro != 1) {
            g.aliSynchro = 1;
            g.aliProductStatus = "published";
            g.offerUrl = "https://detail.1688.com/offer/" + (600000000L + Long.parseLong(g.id)) + ".html";
        } else if (!on) {
            g.aliSynchro = 2;
            g.aliProductStatus = "expired";
            g.offerUrl = "";
        }
    }

    static void offer(Goods g, String status) {
        if (g.aliSynchro != 1) throw new Fail("0", "商品" + g.name + "未同步1688");
        if (!status.equals("published") && !status.equals("expired")) throw new Fail("0", "参数错误");
        g.aliProductStatus = status;
    }

    /** Gives every goods item without a barcode a new EAN-13 code. */
    static Object addBarCode(Req q) {
        int n = 0;
        for (Goods g : q.user().shop.goods) {
            if (!g.barCode.isEmpty()) continue;
            g.barCode = ean13("20" + String.format("%010d", Long.parseLong(g.id) * 7919 % 10000000000L));
            n++;
        }
        return ok("已为" + n + "个商品生成条码", String.valueOf(n));
    }

    static String ean13(String twelve) {
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return twelve + (10 - sum % 10) % 10;
    }

    static Object categoryChildren(Req q) {
        q.user();
        String parent = q.p("categoryId", "0");
        List<Object> rows = new ArrayList<>();
        for (Category c : CATEGORIES.values()) if (c.parentId.equals(parent)) rows.add(map("id", c.id, "name", c.name, "shortName", c.name));
        return ok(rows.isEmpty() ? null : AccountApi.page(q, rows));
    }

    /**
     * Product attributes of a category: the first four are shown, the rest and the cascade attributes hidden until a
     * previous pick names them.
     */
    static Object attrDetail(Req q) {
        Category c = category(q);
        List<Map<String, Object>> all = c.productAttrs;
        List<Object> rels = new ArrayList<>(), hide = new ArrayList<>(all.subList(Math.min(4, all.size()), all.size()));
        for (String[] k : CASCADE) {
            if (all.stream().noneMatch(a -> a.get("attrID").equals(k[0]))) continue;
            rels.add(map("fid", k[0], "subFids", List.of(k[2])));
            hide.add(attr(k[2], k[3], false, false, Arrays.copyOfRange(k, 4, k.length)));
        }
        return ok(map("all", all, "show", all.subList(0, Math.min(4, all.size())), "hide", hide, "levelAttrRelList", rels));
    }

    static Object cascade(Req q) {
        category(q);
        String path = q.need("pathValues"), last = path.substring(path.lastIndexOf('>') + 1);
        List<Object> features = new ArrayList<>();
        for (String[] k : CASCADE) {
            if (!last.equals(k[0] + ":" + k[1])) continue;
            List<Object> values = new ArrayList<>();
            for (int i = 4; i < k.length; i++) values.add(map("vid", k[2] + "0" + (i - 3), "value", k[i]));
            features.add(map("fid", k[2], "name", k[3], "isNeeded", "N", "featureIdValues", values));
        }
        return ok(GSON.toJson(map("categoryFeatures", features)));
    }

    static Map<String, Object> attr(String id, String name, boolean sku, boolean required, String... values) {
        List<Object> vs = new ArrayList<>();
        for (int i = 0; i < values.length; i++) vs.add(map("attrValueID", id + "0" + (i + 1), "name", values[i]));
        return map("attrID", id, "name", name, "attrValues", vs, "required", required, "isSKUAttribute", sku,
                "inputType", values.length == 0 ? "0" : "1", "aspect", "0");
    }

    /** The id a category gives a value of one of its SKU attributes, "" for a custom value. */
    @SuppressWarnings("unchecked")
    static String valueId(Category c, String attrId, String value) {
        for (Map<String, Object> a : c.skuAttrs)
            if (a.get("attrID").equals(attrId))
                for (Map<String, Object> v : (List<Map<String, Object>>) a.get("attrValues")) if (value.equals(v.get("name"))) return (String) v.get("attrValueID");
        return "";
    }

    static void seedCategories() {
        String[][] tree = {{"1", "服装", "0"}, {"101", "女装T恤", "1"}, {"102", "男士衬衫", "1"}, {"2", "鞋靴", "0"},
                {"201", "运动鞋", "2"}, {"3", "家居日用", "0"}, {"301", "水杯", "3"}};
        for (String[] t : tree) {
            Category c = new Category();
            c.id = t[0];
            c.name = t[1];
            c.parentId = t[2];
            CATEGORIES.put(c.id, c);
        }
        Map<String, Object> color = attr("3216", "颜色", true, true, "白色", "黑色", "红色", "蓝色");
        for (String id : new String[]{"101", "102"}) {
            Category c = CATEGORIES.get(id);
            c.skuAttrs.add(color);
            c.skuAttrs.add(attr("450", "尺码", true, true, "S", "M", "L", "XL"));
            c.productAttrs.add(attr("2176", "品牌", false, true, "自有品牌", "其他"));
            c.productAttrs.add(attr("1398", "货号", false, true));
            c.productAttrs.add(attr("2179", "面料", false, false, "棉", "涤纶", "其他"));
            c.productAttrs.add(attr("1781", "商品条形码", false, false));
            c.productAttrs.add(attr("3151", "产地", false, false, "广州", "杭州", "其他"));
        }
        Category shoes = CATEGORIES.get("201");
        shoes.skuAttrs.add(color);
        shoes.skuAttrs.add(attr("100018", "鞋码", true, true, "38", "39", "40", "41", "42"));
        shoes.productAttrs.add(attr("2176", "品牌", false, true, "自有品牌", "其他"));
        shoes.productAttrs.add(attr("1398", "货号", false, true));
        shoes.productAttrs.add(attr("1781", "商品条形码", false, false));
        CATEGORIES.get("301").productAttrs.add(attr("1398", "货号", false, true));
        CATEGORIES.get("301").productAttrs.add(attr("2200", "材质", false, false, "玻璃", "不锈钢", "塑料"));

        String[][] templates = {{"9001", "全国统一运费"}, {"9002", "江浙沪包邮"}};
        for (String[] t : templates) FREIGHT_TEMPLATES.add(map("id", t[0], "name", t[1]));
        String[][] addresses = {{"8001", "广东省广州市白云区三元里大道88号"}, {"8002", "浙江省杭州市余杭区文一西路100号"}};
        for (String[] a : addresses) SEND_ADDRESSES.add(map("id", a[0], "address", a[1]));
    }

    /** The seed shop's warehouses and goods: T-shirts, shirts, shoes and cups, some synced to 1688, some without barcode. */
    static void seed(Data.Shop shop) throws java.io.IOException {
        shop.repertories.add(map("id", Data.newId(), "repertoryName", "默认仓库"));
        shop.repertories.add(map("id", Data.newId(), "repertoryName", "广州仓"));
        String[][] kinds = {{"101", "纯棉圆领T恤", "TX", "39"}, {"102", "商务长袖衬衫", "CS", "89"}, {"201", "透气跑步鞋", "XY", "129"},
                {"301", "双层玻璃水杯", "BB", "25"}};
        String[] colors = {"白色", "黑色"}, sizes = {"M", "L"}, shoeSizes = {"40", "41"}, pictures = new String[kinds.length];
        java.awt.Color[] paint = {new java.awt.Color(0xE6, 0x7E, 0x22), new java.awt.Color(0x34, 0x49, 0x5E), new java.awt.Color(0x16, 0xA0, 0x85),
                new java.awt.Color(0x8E, 0x44, 0xAD)};
        for (int i = 0; i < kinds.length; i++) pictures[i] = Data.saveFile("goods" + (i + 1) + ".png", Data.picture(paint[i], kinds[i][2]));
        for (int i = 1; i <= 26; i++) {
            String[] k = kinds[(i - 1) % kinds.length];
            Goods g = new Goods();
            g.id = Data.newId();
            g.name = k[1] + (i <= 22 ? " 春款" : " 秋款") + String.format("%02d", i);
            g.sn = k[2] + String.format("%04d", i);
            g.categoryId = k[0];
            g.repertoryId = (String) shop.repertories.get(i % 2).get("id");
            g.barCode = i % 5 == 0 ? "" : ean13("69" + String.format("%010d", 1000 + i));
            g.description = "<p>" + g.name + "，厂家直供，支持批发。</p>";
            g.storeWarnNum = 10;
            g.showWarn = 2;
            g.unit = k[0].equals("301") ? "个" : "件";
            g.imagePaths.add(pictures[(i - 1) % kinds.length]);
            double base = Double.parseDouble(k[3]) + i;
            g.priceRanges.add(map("startQuantity", 2, "price", base));
            g.priceRanges.add(map("startQuantity", 20, "price", base - 5));
            g.minOrderQuantity = 2;
            g.cost = base - 15;
            Category c = CATEGORIES.get(k[0]);
            if (c.skuAttrs.isEmpty()) {
                Sku s = new Sku();
                s.attrs.add(new String[]{"常规规格", "默认", ""});
                g.skus.add(s);
            } else {
                for (String color : colors) {
                    for (String size : k[0].equals("201") ? shoeSizes : sizes) {
                        Sku s = new Sku();
                        s.attrs.add(new String[]{"颜色", color, "3216"});
                        s.attrs.add(k[0].equals("201") ? new String[]{"鞋码", size, "100018"} : new String[]{"尺码", size, "450"});
                        g.skus.add(s);
                    }
                }
            }
            for (Sku s : g.skus) {
                s.id = Data.newId();
                s.price = base;
                s.retailPrice = base + 20;
                s.availableStore = i % 6 == 0 ? 1 : 5 * i + 10;
                s.cargoNumber = g.sn + "-" + (g.skus.indexOf(s) + 1);
            }
            for (Sku s : g.skus)
                for (String[] a : s.attrs)
                    if (!a[2].isEmpty() && g.attributes.stream().noneMatch(m -> a[1].equals(m.get("value")) && a[2].equals(m.get("attributeID"))))
                        g.attributes.add(map("attributeID", a[2], "attributeName", a[0], "isCustom", false, "value", a[1], "valueID", valueId(c, a[2], a[1])));
            g.attributes.add(map("attributeID", "2176", "attributeName", "品牌", "isCustom", false, "value", "自有品牌", "valueID", "217601"));
            g.attributes.add(map("attributeID", "1398", "attributeName", "货号", "isCustom", false, "value", g.sn, "valueID", ""));
            if (i % 3 == 0) {
                sync(g, true);
                if (i % 2 == 0) g.aliProductStatus = "expired";
                g.freightTemplateId = "9001";
                g.freightTemplateName = "全国统一运费";
                g.unitWeight = "0.5";
                g.sendGoodsAddressId = "8001";
                g.sendGoodsAddressName = (String) SEND_ADDRESSES.get(0).get("address");
            }
            shop.goods.add(g);
        }
    }
}
