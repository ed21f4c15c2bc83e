// Stand-in for the app's backend (test double, not the real service): start-up configuration,
// home-screen content, catalogue, search, product detail, price calendar and activities.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.server.J.*;

final class Catalog extends Area {
    private static final String[] VERSION_KEYS = {"my_order_list", "my_order_list_all", "my_order_list_unused", "my_order_list_unpaid",
            "my_order_list_refund", "my_wallet", "my_coin_list", "my_ coupon_list", "my_favorites_list"};

    Catalog(StandInServer srv) {
        super(srv);
        on("emall.app.signin", this::signin);
        on("emall.adverts.list", this::adverts);
        // The flash-sale rules column (5400000) is read only by the older flash-sale screen, which reads a Page.
        on("emall.content.list", r -> "5400000".equals(r.s("column_id", "")) ? pageShaped(contents("5400000", r), r) : page(contents(r.s("column_id", ""), r), r));
        on("emall.content.batch.list", this::contentBatch);
        on("emall.content.get", this::contentGet);
        on("emall.column.children", this::columnChildren);
        on("emall.tags.list", this::tags);
        on("emall.product.list", this::productList);
        on("emall.product.search", this::productSearch);
        on("emall.search.hotkeys", this::hotkeys);
        on("emall.product.get", this::productGet);
        on("emall.sku.get", r -> st.skuView(sku(r, "id")));
        on("emall.sku.salable", this::skuSalable);
        on("emall.order.price.list", this::priceList);
        on("emall.screening.list", this::screenings);
        on("emall.region.cities.list", this::cities);
        on("emall.activity.list", this::activityList);
        on("emall.activity.get", this::activityGet);
        on("emall.activity.product.list", this::activityProducts);
    }

    // ---- start-up ----

    private Object signin(Req r) {
        String install = r.s("installation_id", "");
        String sent = "null".equals(r.s("register_id", "null")) ? "R" + st.nextId() : r.s("register_id", null);
        String registerId = install.isEmpty() ? sent : st.devices.computeIfAbsent(install, k -> sent);
        JsonObject m = st.memberOf(r.s("zenmemex_sessid", null));
        JsonObject config = copy(st.data.getAsJsonObject("config"));
        put(config, "interface_base_url", srv.apiBaseUrl());
        put(config, "img_base_url", st.base + "/img");
        put(config, "wap_base_url", st.base + "/wap/");
        put(config, "update_url", st.base + "/app_version.json");
        List<JsonObject> versions = new ArrayList<>();
        versions.add(o("key", "about_zenmemex", "version", i(st.data.getAsJsonObject("app_version"), "version_code")));
        versions.add(o("key", "version_update", "version", i(st.data.getAsJsonObject("app_version"), "version_code")));
        // Red dots of the Discover and VIP tabs: the newest started activity, and how many VIP (occasion 21/22) products there are.
        long newest = 0, vip = 0;
        for (JsonObject a : st.activities) if (l(a, "start_time") <= now()) newest = Math.max(newest, l(a, "start_time"));
        for (JsonObject p : st.products.values()) if (Arrays.asList("21", "22").contains(s(p, "sales_occasion_id"))) vip++;
        versions.add(o("key", "discover_activit_list", "version", newest));
        versions.add(o("key", "vip_ privilege_list", "version", vip));
        if (m != null)
            for (String k : VERSION_KEYS) versions.add(o("key", k, "version", st.versions.getOrDefault(l(m, "id") + "|" + k, 0)));
        JsonObject appVersion = copy(st.data.getAsJsonObject("app_version"));
        put(appVersion, "register_id", registerId);
        long[] w = Store.window(panicModule(config));
        return o("server_config", config, "mapping_rules", st.data.get("mapping_rules"), "data_versions", versions, "app_version", appVersion,
                "server_time", o("time", now() / 1000, "cur_time", now(), "start_time", w == null ? null : w[0], "end_time", w == null ? null : w[1]),
                "user_detail", m == null ? null : st.memberView(m));
    }

    private JsonObject panicModule(JsonObject config) {
        for (JsonObject a : st.activities)
            for (JsonObject mod : objs(a, "modules")) if (l(mod, "id") == l(config, "panic_module_id")) return mod;
        return new JsonObject();
    }

    // ---- content ----

    private static String norm(String city) { return city == null ? null : city.trim().replaceAll("[市省]$", ""); }

    private Object adverts(Req r) {
        String city = norm(r.s("city", null));
        String partner = r.s("partner_id", "");
        Map<String, List<JsonObject>> out = new LinkedHashMap<>();
        for (String code : r.s("ccodes", "").split(",")) {
            if (code.trim().isEmpty()) continue;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : st.adverts)
                if (s(a, "ccode").equals(code.trim()) && (empty(s(a, "city")) || city == null || norm(s(a, "city")).equals(city))
                        && (empty(s(a, "partner_id")) || s(a, "partner_id").equals(partner))) list.add(a);
            list.sort(Comparator.comparingLong(a -> l(a, "sort")));
            out.put(code.trim(), list);
        }
        return out;
    }

    private JsonObject column(String id) {
        for (JsonObject c : st.columns) if (s(c, "column_id").equals(id)) return c;
        return null;
    }

    /** The column's articles for the request's city_name, newest first. */
    private List<JsonObject> contents(String columnId, Req r) throws Fail {
        JsonObject col = column(columnId);
        if (col == null) throw new Fail("栏目不存在：" + columnId);
        String city = norm(r.s("city_name", null));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.contents)
            if (s(c, "column_id").equals(columnId) && (city == null || empty(s(c, "city_name")) || norm(s(c, "city_name")).equals(city)))
                out.add(put(copy(c), "column_name", s(col, "column_name")));
        out.sort(Comparator.comparingLong((JsonObject c) -> -l(c, "create_time")));
        return out;
    }

    private Object contentBatch(Req r) throws Fail {
        Map<String, List<JsonObject>> out = new LinkedHashMap<>();
        for (String id : r.arr("column_id")) out.put(id, slice(contents(id, r), r, 20));
        return out;
    }

    private Object contentGet(Req r) throws Fail {
        for (JsonObject c : st.contents)
            if (l(c, "content_id") == r.l("id", -1)) return put(copy(c), "column_name", s(column(s(c, "column_id")), "column_name"));
        throw new Fail("内容不存在或已下线");
    }

    private Object columnChildren(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.columns)
            if (r.s("parent_id", "").equals(s(c, "parent_id")) && (r.i("hot_type", 0) != 1 || i(c, "hot") == 1))
                out.add(o("column_id", s(c, "column_id"), "column_name", s(c, "column_name")));
        return out;
    }

    private Object tags(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : objs(st.data, "tags"))
            if ((!r.has("tag_type") || r.i("tag_type", 0) == i(t, "tag_type")) && (!r.has("is_recommend") || r.i("is_recommend", 0) == i(t, "is_recommend")))
                out.add(t);
        return out;
    }

    private Object cities(Req r) {
        String prefix = r.s("exclude_c_code", "");
        while (prefix.endsWith("0000")) prefix = prefix.substring(0, prefix.length() - 4);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : objs(st.data, "regions"))
            if (i(c, "grade") == r.i("grade", 2) && (prefix.isEmpty() || !s(c, "c_code").startsWith(prefix))) out.add(c);
        return out;
    }

    // ---- products ----

    private static Set<String> set(String... commaLists) {
        Set<String> out = new HashSet<>();
        for (String list : commaLists)
            if (list != null) for (String x : list.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The products matching the request's filters, as ProductsResult, sorted as asked. */
    private List<JsonObject> find(Req r) {
        JsonObject member = member(r);
        String city = norm(r.s("current_city", r.s("region_name", null)));
        String dest = norm(r.s("destination", null));
        String keyword = r.s("keyword", null);
        Set<String> occasions = set(r.s("occasion_id"), r.s("occasion_ids")), types = set(r.s("base_type")), tags = set(r.s("tags"));
        if (occasions.contains("2")) occasions.addAll(Arrays.asList("21", "22")); // VIP half-price listing
        BigDecimal min = r.d("min_price"), max = r.d("max_price");
        double lat = r.d("latitude") == null ? 0 : r.d("latitude").doubleValue(), lng = r.d("longitude") == null ? 0 : r.d("longitude").doubleValue();
        boolean near = lat != 0 || lng != 0;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : st.products.values()) {
            if (has(p, "_partners") && !strs(p, "_partners").contains(r.s("partner_id", ""))) continue;
            if (city != null && !norm(s(p, "merchant_city")).equals(city)) continue;
            if (dest != null && !dest.equals(norm(s(p, "merchant_city"))) && !dest.equals(norm(s(p, "province")))) continue;
            if (!occasions.isEmpty() && !occasions.contains(s(p, "sales_occasion_id"))) continue;
            if (!types.isEmpty() && !types.contains(s(p, "base_type"))) continue;
            if (r.has("merchant_id") && r.l("merchant_id", -1) != l(p, "merchant_id")) continue;
            if (!tags.isEmpty() && tags.stream().noneMatch(set(s(p, "tags"))::contains)) continue;
            if (r.i("tour_days", 0) > 0 && r.i("tour_days", 0) != i(p, "tour_days")) continue;
            if (min != null && d(p, "sale_price").compareTo(min) < 0 || max != null && d(p, "sale_price").compareTo(max) > 0) continue;
            if (keyword != null && Arrays.asList("product_name", "product_sub_name", "product_feature", "tags", "merchant_name", "merchant_city")
                    .stream().noneMatch(k -> s(p, k) != null && s(p, k).contains(keyword))) continue;
            JsonObject v = st.productSummary(p, member);
            if (r.i("fetch_salable", 0) == 1 && !has(v, "first_salable_date")) continue;
            if (near) {
                double km = km(lat, lng, Double.parseDouble(s(p, "latitude")), Double.parseDouble(s(p, "longitude")));
                if (km < 0.001) continue; // the product being viewed
                put(v, "distance", String.format("%.1fkm", km));
                put(v, "_km", km);
            }
            out.add(v);
        }
        int orderBy = r.i("orderby", 0);
        if (orderBy == 1) out.sort(Comparator.comparing((JsonObject v) -> d(v, "sale_price")));
        else if (orderBy == 4) out.sort(Comparator.comparingLong((JsonObject v) -> -l(v, "id")));
        else if (orderBy == 6) out.sort(Comparator.comparingLong((JsonObject v) -> -l(v, "sale_count")));
        else if (near) out.sort(Comparator.comparingDouble((JsonObject v) -> v.get("_km").getAsDouble()));
        return out;
    }

    /** The one-yuan flash-sale occasion (3) is listed only by the older flash-sale screen, which reads a Page. */
    private Object productList(Req r) { return "3".equals(r.s("occasion_id", "")) ? pageShaped(find(r), r) : page(find(r), r); }

    private Object productSearch(Req r) {
        String keyword = r.s("keyword", null);
        if (keyword != null) st.searches.merge(keyword, 1, Integer::sum);
        List<JsonObject> all = find(r);
        return new Paged(o("products", slice(all, r, 10)), all.size());
    }

    private Object hotkeys(Req r) {
        Map<String, Integer> weight = new LinkedHashMap<>();
        List<String> seeds = strs(st.data, "hot_words");
        for (int k = 0; k < seeds.size(); k++) weight.put(seeds.get(k), seeds.size() - k);
        for (Map.Entry<String, Integer> e : st.searches.entrySet()) weight.merge(e.getKey(), e.getValue() * 10, Integer::sum);
        List<String> words = new ArrayList<>(weight.keySet());
        words.sort(Comparator.comparingInt((String w) -> -weight.get(w)));
        return o("host_words", words.subList(0, Math.min(10, words.size())));
    }

    JsonObject sku(Req r, String key) throws Fail {
        JsonObject sku = st.skus.get(r.l(key, -1));
        if (sku == null) throw new Fail("商品规格不存在");
        return sku;
    }

    private Object productGet(Req r) throws Fail {
        JsonObject p = st.products.get(r.l("id", -1));
        if (p == null) throw new Fail("商品不存在或已下架");
        JsonObject member = member(r);
        put(p, "view_count", l(p, "view_count") + 1);
        JsonObject v = st.productSummary(p, member);
        put(v, "product_desc", s(p, "product_desc"));
        put(v, "departs", has(p, "departs") ? p.get("departs") : new JsonArray());
        Set<String> only = set(r.s("sku_ids"));
        long activityId = r.l("activity_id", -1);
        List<JsonObject> skus = new ArrayList<>();
        for (JsonObject sku : objs(p, "skus")) {
            if (!only.isEmpty() && !only.contains(s(sku, "id"))) continue;
            JsonObject sv = st.skuView(sku);
            JsonObject[] act = st.activityItem(activityId, l(sku, "id"));
            long[] w = act == null ? null : Store.window(act[1]);
            if (act != null && has(act[2], "activity_price") && Store.open(act[0]) && (w == null || now() >= w[0] && now() <= w[1]))
                put(sv, "sale_price", d(act[2], "activity_price"));
            skus.add(sv);
        }
        put(v, "skus", skus);
        if (member != null) {
            st.history.removeIf(h -> l(h, "_member") == l(member, "id") && l(h, "entityId") == l(p, "id"));
            st.history.add(0, o("id", st.nextId(), "_member", l(member, "id"), "entityTypeId", 1, "entityId", l(p, "id"),
                    "link", s(v, "target_url"), "description", s(p, "product_name"), "_time", now()));
        }
        return v;
    }

    private Object skuSalable(Req r) throws Fail {
        LocalDate from = date(r.s("start_date")), to = date(r.s("end_date"));
        if (from == null) throw new Fail("请选择日期");
        if (to == null || to.isBefore(from)) to = from;
        List<JsonObject> out = new ArrayList<>();
        for (String id : set(r.s("sku_ids"))) {
            JsonObject sku = st.skus.get(Long.valueOf(id));
            if (sku == null) continue;
            LocalDate first = null;
            for (LocalDate d = from; first == null && !d.isAfter(to); d = d.plusDays(1)) if (st.salable(sku, d)) first = d;
            out.add(o("sku_id", l(sku, "id"), "salable", first != null, "first_salable_date", first == null ? null : ms(first),
                    "total_count", first == null ? 0 : st.left(sku, first), "quota_count", first == null ? 0 : st.left(sku, first),
                    "first_salable_price", first == null ? null : Store.price(sku, first, false)));
        }
        return out;
    }

    private Object priceList(Req r) throws Fail {
        JsonObject sku = sku(r, "sku_id");
        LocalDate start = date(r.s("tour_date"));
        if (start == null) start = today();
        // tour_date and the day_limit days after it: the detail pages ask for today and the days left after it.
        int days = Math.max(0, Math.min(62, r.i("day_limit", 31)));
        List<JsonObject> out = new ArrayList<>();
        for (LocalDate d = start; !d.isAfter(start.plusDays(days)); d = d.plusDays(1)) {
            boolean ok = st.salable(sku, d);
            out.add(o("id", l(sku, "id") * 100000 + d.toEpochDay() % 100000, "date", ms(d), "tour_date", d.toString(), "salable", ok,
                    "count", ok ? st.left(sku, d) : 0, "sale_price", Store.price(sku, d, false), "child_price", Store.price(sku, d, true)));
        }
        return out;
    }

    private Object screenings(Req r) throws Fail {
        JsonObject detail = st.details.get(r.l("sku_detail_id", -1));
        if (detail == null || i(detail, "is_screening") != 1) throw new Fail("该项目无需选择场次");
        LocalDate d = date(r.s("date"));
        if (d == null) throw new Fail("请选择日期");
        List<JsonObject> out = new ArrayList<>();
        if (!st.salable(st.skus.get(l(detail, "sku_id")), d)) return out;
        List<JsonObject> shows = objs(detail, "_screenings");
        for (int k = 0; k < shows.size(); k++) {
            long start = at(d, s(shows.get(k), "start"));
            if (start > now()) out.add(o("id", l(detail, "id") * 100 + k, "start", start, "end", at(d, s(shows.get(k), "end")), "tour_date", d.toString()));
        }
        return out;
    }

    // ---- activities ----

    private Object activityList(Req r) {
        String partner = r.s("partner_id", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.activities)
            if (l(a, "start_time") <= now() && (!has(a, "_partners") || strs(a, "_partners").contains(partner))) out.add(a);
        for (JsonObject a : st.proposals) if (i(a, "_state") == 1) out.add(a);
        out.sort(Comparator.comparingLong((JsonObject a) -> -l(a, "start_time")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : out)
            rows.add(o("id", l(a, "id"), "name", s(a, "name"), "intro", s(a, "intro"), "banner_rsurl", s(a, "banner_rsurl"), "index_url", s(a, "index_url"),
                    "initiator", s(a, "initiator"), "start_time", l(a, "start_time"), "end_time", l(a, "end_time")));
        return page(rows, r);
    }

    private JsonObject activity(long id) throws Fail {
        for (JsonObject a : st.activities) if (l(a, "id") == id) return a;
        throw new Fail("活动不存在");
    }

    private JsonObject activityProduct(JsonObject a, JsonObject m, JsonObject it, JsonObject member) {
        JsonObject p = st.products.get(l(it, "product_id"));
        JsonObject sku = st.skus.get(l(it, "sku_id"));
        JsonObject v = st.productSummary(p, member);
        long[] w = Store.window(m);
        LocalDate first = st.firstSalable(sku);
        int total = Math.min(st.quotaLeft(a, it), first == null ? 0 : st.left(sku, first));
        put(v, "product_intro", s(p, "product_sub_name"));
        put(v, "sku_ids", s(it, "sku_id"));
        put(v, "total_count", total);
        put(v, "quota_count", st.quotaLeft(a, it));
        put(v, "salable", Store.open(a) && total > 0);
        put(v, "current_system_time", now());
        put(v, "next_seckill_start_time", w == null ? null : w[0]);
        put(v, "next_seckill_end_time", w == null ? null : w[1]);
        put(v, "diff", 0); // the app's clock offset from the server's, as the app reads it: none sent
        put(v, "market_price", d(p, "sale_price"));
        if (has(it, "activity_price")) put(v, "sale_price", d(it, "activity_price"));
        return v;
    }

    private Object activityGet(Req r) throws Fail {
        JsonObject a = activity(r.l("id", -1));
        JsonObject member = member(r);
        JsonObject v = (JsonObject) clean(a);
        // With a province_code (the member activity page's province choice) only that province's products are offered.
        String province = null;
        if (r.has("province_code")) {
            province = "";
            for (JsonObject c : objs(st.data, "regions")) if (s(c, "c_code").equals(r.s("province_code", ""))) province = s(c, "c_name");
        }
        List<JsonObject> modules = new ArrayList<>();
        for (JsonObject m : objs(a, "modules")) {
            long[] w = Store.window(m);
            List<JsonObject> products = new ArrayList<>();
            for (JsonObject it : objs(m, "_items")) {
                String in = s(st.products.get(l(it, "product_id")), "province");
                if (province == null || !empty(in) && province.startsWith(in)) products.add(activityProduct(a, m, it, member));
            }
            modules.add(o("type", i(m, "type"), "title", s(m, "title"), "subtitle", s(m, "subtitle"), "current_system_time", now(),
                    "next_seckill_start_time", w == null ? null : w[0], "next_seckill_end_time", w == null ? null : w[1], "products", products));
        }
        put(v, "modules", modules);
        return v;
    }

    private Object activityProducts(Req r) throws Fail {
        JsonObject a = activity(r.l("activity_id", -1));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : objs(a, "modules")) for (JsonObject it : objs(m, "_items")) out.add(activityProduct(a, m, it, member(r)));
        return out;
    }
}
