// The shop server stand-in's stock-in and warehouse calls: stock changes per SKU, the stock-in sheet (drafted rows
// per goods item, edited, then finished into stock), and creating and renaming warehouses (Shop.repertories).
// The seed shop starts with a drafted sheet (seed()), as if drafted elsewhere; new shops with none.
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RukuApi extends ShopServer {
    /** A drafted stock-in row: type 1 an existing SKU (goodsId), type 2 a new spec with its price and attr JSON. */
    static class Item {
        int type = 1, quantity;
        String goodsId = "", attr;
        double price;
    }

    static final Map<Data.Shop, Map<String, List<Item>>> DRAFTS = new HashMap<>();   // shop -> productId -> rows

    static void register(Map<String, Api> r) {
        seed(Data.accounts.get("shop").shop);
        r.put("/sale/fastOrder/productStockList", RukuApi::stockList);
        r.put("/sale/fastOrder/productStockModify", RukuApi::stockModify);
        r.put("/sale/goods/addStockIn.sjspx", RukuApi::addStockIn);
        r.put("/sale/goods/queryStockIn.sjspx", RukuApi::stockIn);
        r.put("/sale/goods/queryStockInTotalInfo.sjspx", q -> ok(map("num", total(q.user().shop))));
        r.put("/sale/goods/finishStockIn.sjspx", RukuApi::finish);
        r.put("/sale/repertory/createRepertory.sjspx", RukuApi::createRepertory);
        r.put("/sale/repertory/editRepertory.sjspx", RukuApi::editRepertory);
    }

    static Map<String, List<Item>> drafts(Data.Shop shop) {
        return DRAFTS.computeIfAbsent(shop, s -> new LinkedHashMap<>());
    }

    static GoodsApi.Goods find(Data.Shop shop, String id) {
        for (GoodsApi.Goods g : shop.goods) if (g.id.equals(id)) return g;
        return null;
    }

    static GoodsApi.Sku sku(GoodsApi.Goods g, String id) {
        for (GoodsApi.Sku s : g.skus) if (s.id.equals(id)) return s;
        throw new Fail("0", "商品规格不存在");
    }

    /** A stock-in list row (GoodsRukuModel) with its SKUs. */
    static Map<String, Object> model(GoodsApi.Goods g) {
        List<Object> skus = new ArrayList<>();
        for (GoodsApi.Sku s : g.skus) {
            List<Object> attrs = new ArrayList<>();
            for (String[] a : s.attrs) attrs.add(map("attributeID", a[2], "attributeName", a[0], "attributeValue", a[1], "attributeDisplayName", a[0]));
            skus.add(map("specId", s.id, "skuId", s.id, "cargoNumber", s.cargoNumber, "amountOnSale", s.availableStore,
                    "consignPrice", s.price, "attributes", attrs));
        }
        return map("productId", g.id, "subject", g.name, "imageUrl", g.imagePaths.isEmpty() ? "" : g.imagePaths.get(0),
                "cargoNumber", g.sn, "status", g.aliProductStatus, "price", String.format("%.2f", g.price()),
                "qualityLevel", (int) g.qualityLevel(), "amountOnSale", g.stock(), "quantity", 0, "priceRanges", g.priceRanges,
                "skuInfos", skus);
    }

    static Object stockList(Req q) {
        String query = q.p("query", "");
        List<GoodsApi.Goods> found = new ArrayList<>();
        for (GoodsApi.Goods g : q.user().shop.goods)
            if (g.name.contains(query) || g.sn.contains(query) || g.barCode.equals(query)) found.add(g);
        List<Object> rows = new ArrayList<>();
        for (GoodsApi.Goods g : AccountApi.page(q, found)) rows.add(model(g));
        return ok(rows);
    }

    /** Adds each SKU's stockChange to its stock; nothing changes when one would fall below zero. */
    static Object stockModify(Req q) {
        JsonObject o = JsonParser.parseString(q.need("jsonStr")).getAsJsonObject();
        GoodsApi.Goods g = GoodsApi.goods(q, GoodsApi.str(o, "productId"));
        Map<GoodsApi.Sku, Integer> changes = new LinkedHashMap<>();
        for (JsonElement e : o.getAsJsonArray("skuStocks"))
            changes.merge(sku(g, GoodsApi.str(e.getAsJsonObject(), "specId")), e.getAsJsonObject().get("stockChange").getAsInt(), Integer::sum);
        if (changes.isEmpty()) throw new Fail("0", "请选择需要入库的商品");
        for (Map.Entry<GoodsApi.Sku, Integer> c : changes.entrySet())
            if (c.getKey().availableStore + c.getValue() < 0) throw new Fail("0", "库存不能小于0");
        changes.forEach((s, n) -> s.availableStore += n);
        return ok("入库成功", null);
    }

    /** Sets the goods item's rows on the stock-in sheet to the rows sent; rows of quantity 0 are dropped. */
    static Object addStockIn(Req q) {
        Data.Shop shop = q.user().shop;
        GoodsApi.Goods g = GoodsApi.goods(q, q.need("productId"));
        List<Item> rows = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(q.need("jsonStr")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Item i = new Item();
            i.type = "2".equals(GoodsApi.str(o, "type")) ? 2 : 1;
            i.quantity = Integer.parseInt(GoodsApi.str(o, "quantity"));
            if (i.quantity < 0) throw new Fail("0", "入库数量不能小于0");
            if (i.type == 1) {
                i.goodsId = sku(g, GoodsApi.str(o, "goodsId")).id;
            } else {
                i.price = o.get("price").getAsDouble();
                JsonElement attr = o.get("attr");
                i.attr = attr.isJsonPrimitive() ? attr.getAsString() : attr.toString();
                if (i.price <= 0 || JsonParser.parseString(i.attr).getAsJsonArray().size() == 0) throw new Fail("0", "请完善新增规格和价格");
            }
            if (i.quantity > 0) rows.add(i);
        }
        if (rows.isEmpty()) drafts(shop).remove(g.id);
        else drafts(shop).put(g.id, rows);
        return ok("添加入库成功", null);
    }

    /** The stock-in sheet (RuKuEntity per goods item, Ruku rows); null when it is empty. */
    static Object stockIn(Req q) {
        Data.Shop shop = q.user().shop;
        List<Object> groups = new ArrayList<>();
        drafts(shop).keySet().removeIf(id -> find(shop, id) == null);
        for (Map.Entry<String, List<Item>> e : drafts(shop).entrySet()) {
            GoodsApi.Goods g = find(shop, e.getKey());
            List<Object> items = new ArrayList<>();
            for (Item i : e.getValue()) {
                List<Object> values = new ArrayList<>();
                double price = i.price;
                if (i.type == 1) {
                    GoodsApi.Sku s = sku(g, i.goodsId);
                    price = s.price;
                    for (String[] a : s.attrs) values.add(map("attrValue", a[1]));
                } else {
                    for (JsonElement a : JsonParser.parseString(i.attr).getAsJsonArray()) values.add(map("attrValue", GoodsApi.str(a.getAsJsonObject(), "value")));
                }
                items.add(map("type", i.type, "goodsId", i.goodsId, "goodsName", g.name, "quantity", i.quantity, "price", price,
                        "attr", i.attr, "attrValues", values));
            }
            groups.add(map("productId", g.id, "name", g.name, "imagePath", g.imagePaths.isEmpty() ? "" : g.imagePaths.get(0), "items", items));
        }
        return ok(groups.isEmpty() ? null : groups);
    }

    static int total(Data.Shop shop) {
        int n = 0;
        for (List<Item> rows : drafts(shop).values()) for (Item i : rows) n += i.quantity;
        return n;
    }

    /** Adds every drafted quantity to its SKU's stock (a new spec becomes a new SKU) and empties the sheet. */
    static Object finish(Req q) {
        Data.Shop shop = q.user().shop;
        Map<String, List<Item>> sheet = drafts(shop);
        sheet.keySet().removeIf(id -> find(shop, id) == null);
        if (sheet.isEmpty()) throw new Fail("0", "入库单为空");
        for (Map.Entry<String, List<Item>> e : sheet.entrySet()) {
            GoodsApi.Goods g = find(shop, e.getKey());
            for (Item i : e.getValue()) (i.type == 1 ? sku(g, i.goodsId) : newSku(g, i)).availableStore += i.quantity;
        }
        sheet.clear();
        return ok("入库成功", null);
    }

    /** The SKU of a drafted new spec: an existing one of the same values, else a new one at the drafted price. */
    static GoodsApi.Sku newSku(GoodsApi.Goods g, Item i) {
        GoodsApi.Sku s = new GoodsApi.Sku();
        List<String> order = new ArrayList<>();
        if (!g.skus.isEmpty()) for (String[] a : g.skus.get(0).attrs) order.add(a[2]);
        for (JsonElement e : JsonParser.parseString(i.attr).getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            s.attrs.add(new String[]{GoodsApi.str(a, "attributeName"), GoodsApi.str(a, "value"), GoodsApi.str(a, "attributeID")});
            if (!GoodsApi.str(a, "attributeID").isEmpty() && g.attributes.stream().noneMatch(m -> GoodsApi.str(a, "value").equals(m.get("value"))
                    && GoodsApi.str(a, "attributeID").equals(m.get("attributeID"))))
                g.attributes.add(map("attributeID", GoodsApi.str(a, "attributeID"), "attributeName", GoodsApi.str(a, "attributeName"),
                        "isCustom", GoodsApi.str(a, "valueID").isEmpty(), "value", GoodsApi.str(a, "value"), "valueID", GoodsApi.str(a, "valueID")));
        }
        s.attrs.sort(java.util.Comparator.comparingInt(a -> order.indexOf(a[2])));
        for (GoodsApi.Sku old : g.skus) if (old.spec().equals(s.spec())) return old;
        s.id = Data.newId();
        s.price = i.price;
        g.skus.add(s);
        return s;
    }

    static Map<String, Object> repertory(Data.Shop shop, String name, String except) {
        if (name.isEmpty()) throw new Fail("0", "请输入仓库名称");
        Map<String, Object> found = null;
        for (Map<String, Object> r : shop.repertories) {
            if (name.equals(r.get("repertoryName")) && !r.get("id").equals(except)) throw new Fail("0", "仓库名称已存在");
            if (r.get("id").equals(except)) found = r;
        }
        return found;
    }

    static Object createRepertory(Req q) {
        Data.Shop shop = q.user().shop;
        String name = q.p("repertoryName", "").trim();
        repertory(shop, name, null);
        shop.repertories.add(map("id", Data.newId(), "repertoryName", name));
        return ok("添加仓库成功", null);
    }

    static Object editRepertory(Req q) {
        Data.Shop shop = q.user().shop;
        String name = q.p("repertoryName", "").trim();
        Map<String, Object> r = repertory(shop, name, q.need("id"));
        if (r == null) throw new Fail("0", "仓库不存在");
        r.put("repertoryName", name);
        return ok("编辑成功", null);
    }

    /** The seed shop's drafted sheet: two SKUs of one T-shirt, a new colour of it, and one shirt SKU. */
    static void seed(Data.Shop shop) {
        for (GoodsApi.Goods g : shop.goods) {
            List<Item> rows = new ArrayList<>();
            if (g.name.endsWith("秋款25")) {
                rows.add(item(g.skus.get(0).id, 6));
                rows.add(item(g.skus.get(1).id, 4));
                Item red = item("", 5);
                red.type = 2;
                red.price = 60;
                red.attr = GSON.toJson(List.of(map("value", "红色", "valueID", "321603", "attributeID", "3216", "attributeName", "颜色"),
                        map("value", "M", "valueID", "45002", "attributeID", "450", "attributeName", "尺码")));
                rows.add(red);
            } else if (g.name.endsWith("秋款26")) {
                rows.add(item(g.skus.get(2).id, 10));
            }
            if (!rows.isEmpty()) drafts(shop).put(g.id, rows);
        }
    }

    static Item item(String goodsId, int quantity) {
        Item i = new Item();
        i.goodsId = goodsId;
        i.quantity = quantity;
        return i;
    }
}
