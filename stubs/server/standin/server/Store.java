// Stand-in for the app's backend (test double, not the real service): the in-memory store. It
// starts from data.json (catalogue, content, members) and keeps everything members change.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.server.J.*;

final class Store {
    final String base;
    final JsonObject data;
    private long seq = 100000;

    final Map<Long, JsonObject> products = new LinkedHashMap<>(), skus = new HashMap<>(), skuProduct = new HashMap<>(), details = new HashMap<>();
    final List<JsonObject> contents, columns, adverts, activities, itineraries, comments, notes, members, couponCodes;
    final List<JsonObject> contacts = new ArrayList<>(), favorites = new ArrayList<>(), history = new ArrayList<>(), orders = new ArrayList<>(),
            trades = new ArrayList<>(), coupons = new ArrayList<>(), coins = new ArrayList<>(), benefits = new ArrayList<>(), groups = new ArrayList<>(),
            travels = new ArrayList<>(), proposals = new ArrayList<>(), payments = new ArrayList<>();
    final Map<Long, JsonObject> uploads = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, JsonObject> sessions = new HashMap<>(), captchas = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>(), devices = new HashMap<>();
    final Map<String, Integer> searches = new HashMap<>(), sold = new HashMap<>(), versions = new HashMap<>();
    final Map<String, Long> nonces = new HashMap<>();
    String lastCaptcha;

    Store(String base) {
        this.base = base;
        data = JsonParser.parseString(resource("data.json").replace("{base}", base)).getAsJsonObject();
        for (JsonObject p : objs(data, "products")) index(p);
        contents = dated(objs(data, "contents"));
        columns = objs(data, "columns");
        adverts = objs(data, "adverts");
        itineraries = objs(data, "itineraries");
        couponCodes = objs(data, "coupon_codes");
        comments = dated(objs(data, "comments"));
        notes = dated(objs(data, "travel_notes"));
        activities = objs(data, "activities");
        for (JsonObject a : activities) {
            put(a, "start_time", ms(today()) + l(a, "_start_day") * DAY);
            put(a, "end_time", ms(today()) + (l(a, "_end_day") + 1) * DAY - 1);
        }
        for (JsonObject c : couponCodes)
            put(c, "_until", has(c, "_code_valid_days") ? now() + l(c, "_code_valid_days") * DAY : Long.MAX_VALUE);
        members = objs(data, "members");
        for (JsonObject m : members) {
            for (JsonObject idn : objs(m, "_identities"))
                if (has(idn, "_valid_days")) put(idn, "invalid_time", now() + l(idn, "_valid_days") * DAY);
            for (JsonObject c : objs(m, "_coins"))
                coin(l(m, "id"), i(c, "operation"), i(c, "usage_coin"), s(c, "operation_desc"), null,
                        now() - l(c, "_days_ago") * DAY, now() + l(c, "_expire_days") * DAY);
            for (String code : strs(m, "_coupons")) issueCoupon(m, code(code));
        }
    }

    long nextId() { return ++seq; }

    static String resource(String name) {
        try (InputStream in = Store.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("stand-in data file not on the class path: standin/server/" + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the relative "_days_ago" of seed rows (and their children) into create_time. */
    private static List<JsonObject> dated(List<JsonObject> rows) {
        for (JsonObject o : rows) {
            put(o, "create_time", now() - l(o, "_days_ago") * DAY);
            dated(objs(o, "children"));
        }
        return rows;
    }

    private void index(JsonObject p) {
        long pid = l(p, "id");
        def(p, "product_no", "P" + pid);
        def(p, "logo_rsurl", "/p/" + pid + "/logo.jpg");
        def(p, "banner_rsurl", "/p/" + pid + "/banner.jpg");
        for (String k : new String[]{"sales_occasion_id", "sale_count", "favor_count", "praise_count", "view_count", "is_test"}) def(p, k, 0);
        products.put(pid, p);
        for (JsonObject sku : objs(p, "skus")) {
            def(sku, "sku_no", "S" + l(sku, "id"));
            for (String k : new String[]{"product_id", "product_no", "product_name", "base_type", "logo_rsurl", "mem_coin_limit", "vip_coin_limit"})
                def(sku, k, k.equals("product_id") ? p.get("id") : p.get(k));
            def(sku, "usable_adult_count", 1);
            def(sku, "usable_child_count", "route".equals(s(p, "base_type")) ? 1 : 0);
            def(sku, "min_order_count", 1);
            def(sku, "is_need_reserve", 0);
            def(sku, "reserve_target_type", 0);
            skus.put(l(sku, "id"), sku);
            skuProduct.put(l(sku, "id"), p);
            for (JsonObject d : objs(sku, "details")) {
                for (String k : new String[]{"merchant_id", "merchant_name", "merchant_address", "merchant_mobile", "base_type"}) def(d, k, p.get(k));
                def(d, "sku_id", sku.get("id"));
                def(d, "merchant_coords", s(p, "longitude") + "," + s(p, "latitude"));
                def(d, "is_screening", 0);
                details.put(l(d, "id"), d);
            }
        }
    }

    private static void def(JsonObject o, String k, Object v) { if (!has(o, k) && v != null) put(o, k, v); }

    // ---- price calendar and stock ----

    static boolean dated(JsonObject sku) { return has(sku, "_cal"); }

    static LocalDate firstDay(JsonObject sku) { return today().plusDays(l(sku.getAsJsonObject("_cal"), "from")); }

    static LocalDate lastDay(JsonObject sku) {
        JsonObject cal = sku.getAsJsonObject("_cal");
        return firstDay(sku).plusDays((has(cal, "days") ? l(cal, "days") : 60) - 1);
    }

    /** The unit price of a day: the weekend price on Saturday and Sunday when the calendar has one. */
    static BigDecimal price(JsonObject sku, LocalDate d, boolean child) {
        if (child) return has(sku, "child_price") ? d(sku, "child_price") : d(sku, "sale_price");
        JsonObject cal = sku.getAsJsonObject("_cal");
        boolean weekend = d != null && (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY);
        return weekend && has(cal, "weekend") ? d(cal, "weekend") : d(sku, "sale_price");
    }

    private static String stockKey(JsonObject sku, LocalDate d) { return l(sku, "id") + "|" + (d == null ? "-" : d.toString()); }

    /** Units left on day d (or in all for a sku without calendar). */
    int left(JsonObject sku, LocalDate d) {
        int stock = dated(sku) ? i(sku.getAsJsonObject("_cal"), "stock") : i(sku, "total_count");
        return stock - sold.getOrDefault(stockKey(sku, dated(sku) ? d : null), 0);
    }

    boolean salable(JsonObject sku, LocalDate d) {
        if (!dated(sku)) return left(sku, null) > 0;
        return d != null && !d.isBefore(firstDay(sku)) && !d.isAfter(lastDay(sku)) && left(sku, d) > 0;
    }

    LocalDate firstSalable(JsonObject sku) { return firstSalable(sku, dated(sku) ? firstDay(sku) : today()); }

    /** The first day from the given one on which the sku can be sold, or null. */
    LocalDate firstSalable(JsonObject sku, LocalDate from) {
        if (!dated(sku)) return left(sku, null) > 0 ? from : null;
        for (LocalDate d = from; !d.isAfter(lastDay(sku)); d = d.plusDays(1)) if (salable(sku, d)) return d;
        return null;
    }

    void take(JsonObject sku, LocalDate d, int n) { sold.merge(stockKey(sku, dated(sku) ? d : null), n, Integer::sum); }

    // ---- activities ----

    static boolean open(JsonObject activity) { return now() >= l(activity, "start_time") && now() <= l(activity, "end_time"); }

    /** The current or next flash-sale window of a module, or null when it has none. */
    static long[] window(JsonObject module) {
        JsonObject sk = has(module, "_seckill") ? module.getAsJsonObject("_seckill") : null;
        if (sk == null) return null;
        LocalDate d = today();
        if (now() > at(d, s(sk, "end"))) d = d.plusDays(1);
        return new long[]{at(d, s(sk, "start")), at(d, s(sk, "end"))};
    }

    /** {activity, module, item} where the activity offers the sku, or null. */
    JsonObject[] activityItem(long activityId, long skuId) {
        for (JsonObject a : activities)
            if (l(a, "id") == activityId)
                for (JsonObject m : objs(a, "modules"))
                    for (JsonObject it : objs(m, "_items")) if (l(it, "sku_id") == skuId) return new JsonObject[]{a, m, it};
        return null;
    }

    int quotaLeft(JsonObject activity, JsonObject item) {
        return has(item, "quota") ? i(item, "quota") - sold.getOrDefault("act|" + l(activity, "id") + "|" + l(item, "sku_id"), 0) : 99999;
    }

    // ---- members, sessions, coins, coupons ----

    JsonObject memberOf(String sid) {
        JsonObject session = sid == null ? null : sessions.get(sid);
        return session == null || !has(session, "member_id") ? null : memberById(l(session, "member_id"));
    }

    JsonObject memberById(long id) {
        for (JsonObject m : members) if (l(m, "id") == id) return m;
        return null;
    }

    JsonObject memberByMobile(String mobile) {
        for (JsonObject m : members) if (mobile != null && mobile.equals(s(m, "mobile"))) return m;
        return null;
    }

    String partnerName(long partnerId) {
        for (JsonObject p : objs(data, "partners")) if (l(p, "partner_id") == partnerId) return s(p, "partner_name");
        return "合作方" + partnerId;
    }

    /** VIP means the identity of the partner the member chose has is_vip=1 and has not expired. */
    static boolean vip(JsonObject m) {
        for (JsonObject idn : objs(m, "_identities"))
            if (l(idn, "partner_id") == l(m, "partner_id") && i(idn, "is_vip") == 1 && (!has(idn, "invalid_time") || l(idn, "invalid_time") > now())) return true;
        return false;
    }

    List<JsonObject> identities(JsonObject m) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject idn : objs(m, "_identities")) {
            JsonObject c = copy(idn);
            put(c, "partner_name", partnerName(l(idn, "partner_id")));
            if (i(idn, "is_vip") == 1 && has(idn, "invalid_time") && l(idn, "invalid_time") < now()) put(c, "is_vip", 0);
            out.add(c);
        }
        return out;
    }

    /** The member as MemberInfoMode. */
    JsonObject memberView(JsonObject m) {
        JsonObject v = (JsonObject) clean(m);
        put(v, "user_type", vip(m) ? "2" : "1");
        put(v, "partner_name", partnerName(l(m, "partner_id")));
        put(v, "identities", identities(m));
        put(v, "subscriptions", objs(m, "_subscriptions"));
        if (!has(v, "is_certified")) put(v, "is_certified", 0);
        return v;
    }

    void coin(long memberId, int op, int amount, String desc, String orderNo, long time, long expire) {
        coins.add(o("_member", memberId, "operation", op, "usage_coin", amount, "operation_desc", desc, "usage_order_no", orderNo,
                "_time", time, "_expire", expire, "_seq", nextId()));
        bump(memberId, "my_coin_list", "my_wallet");
    }

    /** Credits as lots [left, expire]; each debit uses up the lots that expire first. */
    List<long[]> coinLots(long memberId) {
        List<long[]> lots = new ArrayList<>();
        List<JsonObject> ledger = new ArrayList<>();
        for (JsonObject c : coins) if (l(c, "_member") == memberId) ledger.add(c);
        ledger.sort(Comparator.comparingLong((JsonObject c) -> l(c, "_time")).thenComparingLong(c -> l(c, "_seq")));
        for (JsonObject c : ledger) {
            int op = i(c, "operation");
            if (op == 1 || op == 2 || op == 5) {
                lots.add(new long[]{l(c, "usage_coin"), l(c, "_expire")});
                continue;
            }
            long need = l(c, "usage_coin");
            lots.sort(Comparator.comparingLong(x -> x[1]));
            for (long[] lot : lots)
                if (need > 0 && lot[1] > l(c, "_time")) {
                    long use = Math.min(need, lot[0]);
                    lot[0] -= use;
                    need -= use;
                }
        }
        return lots;
    }

    int coinBalance(long memberId) {
        long sum = 0;
        for (long[] lot : coinLots(memberId)) if (lot[1] > now()) sum += lot[0];
        return (int) sum;
    }

    JsonObject code(String code) {
        for (JsonObject c : couponCodes) if (s(c, "code").equalsIgnoreCase(code == null ? "" : code.trim())) return c;
        return null;
    }

    JsonObject issueCoupon(JsonObject m, JsonObject code) {
        long id = nextId();
        JsonObject c = o("item_id", id, "id", id, "item_no", s(code, "code"), "item_form", i(code, "item_form"), "amount", i(code, "amount"),
                "state", 0, "description", s(code, "description"), "usage_detail", s(code, "usage_detail"), "start_time", now(),
                "end_time", now() + l(code, "valid_days") * DAY, "use_product_type", s(code, "use_product_type"), "use_product_id", s(code, "use_product_id"),
                "num_limit", 1, "amount_limit", i(code, "amount_limit"), "_member", l(m, "id"), "_code", s(code, "code"));
        coupons.add(refresh(c));
        bump(l(m, "id"), "my_ coupon_list", "my_wallet");
        return c;
    }

    /** Expires a coupon whose end_time passed and sets its state_label (0 usable, 1 held, 2 expired, 4 used). */
    static JsonObject refresh(JsonObject c) {
        if (i(c, "state") == 0 && l(c, "end_time") < now()) put(c, "state", 2);
        put(c, "state_label", new String[]{"可使用", "已占用", "已过期", "已终止", "已使用"}[i(c, "state")]);
        return c;
    }

    void bump(long memberId, String... keys) { for (String k : keys) versions.merge(memberId + "|" + k, 1, Integer::sum); }

    // ---- shared views ----

    /** A product as ProductsResult (also read as ProductGetResult by the same-merchant lists). */
    JsonObject productSummary(JsonObject p, JsonObject member) {
        JsonObject v = (JsonObject) clean(p);
        v.remove("skus");
        v.remove("departs");
        v.remove("product_desc");
        LocalDate first = null;
        for (JsonObject sku : objs(p, "skus")) {
            LocalDate d = firstSalable(sku);
            if (d != null && (first == null || d.isBefore(first))) first = d;
        }
        put(v, "first_salable_date", first == null ? null : ms(first));
        put(v, "is_favored", member != null && favorite(member, l(p, "id")) != null ? 1 : 0);
        put(v, "is_viewed", member != null && viewed(member, l(p, "id")) ? 1 : 0);
        put(v, "target_url", base + "/wap/product/" + l(p, "id") + "?base_type=" + s(p, "base_type"));
        return v;
    }

    JsonObject favorite(JsonObject m, long productId) {
        for (JsonObject f : favorites) if (l(f, "_member") == l(m, "id") && l(f, "entityId") == productId) return f;
        return null;
    }

    boolean viewed(JsonObject m, long productId) {
        for (JsonObject h : history) if (l(h, "_member") == l(m, "id") && l(h, "entityId") == productId) return true;
        return false;
    }

    /** A sku as ProductSku: salability, stock and activities computed now. */
    JsonObject skuView(JsonObject sku) {
        JsonObject p = skuProduct.get(l(sku, "id"));
        JsonObject v = (JsonObject) clean(sku);
        LocalDate first = firstSalable(sku);
        put(v, "first_salable_date", first == null ? null : ms(first));
        put(v, "salable", first != null);
        put(v, "state_label", first != null ? "可售" : "售罄");
        put(v, "total_count", first == null ? 0 : left(sku, first));
        if (!has(v, "details")) put(v, "details", new JsonArray());
        // Items of a sku sold by the day need a day assigned when ordering.
        for (JsonObject d : objs(v, "details")) if (dated(sku) && !has(d, "is_need_assign")) put(d, "is_need_assign", 1);
        if (!has(v, "virtuals")) put(v, "virtuals", new JsonArray());
        put(v, "departs", has(p, "departs") ? p.get("departs") : new JsonArray());
        if (i(sku, "is_need_reserve") == 1) {
            put(v, "reserve_start_date", ms(today()));
            put(v, "reserve_end_date", ms(today().plusDays(l(sku, "_reserve_days"))));
        }
        List<JsonObject> targets = new ArrayList<>();
        for (JsonElement t : has(sku, "_target_skus") ? sku.getAsJsonArray("_target_skus") : new JsonArray()) {
            JsonObject ts = skus.get(t.getAsLong());
            JsonObject tv = (JsonObject) clean(ts);
            LocalDate tf = firstSalable(ts);
            put(tv, "first_salable_date", tf == null ? null : ms(tf));
            put(tv, "salable", tf != null);
            targets.add(tv);
        }
        put(v, "target_skus", targets);
        List<JsonObject> acts = new ArrayList<>();
        int quota = 0;
        for (JsonObject a : activities) {
            if (!open(a)) continue;
            for (JsonObject m : objs(a, "modules"))
                for (JsonObject it : objs(m, "_items")) {
                    if (l(it, "sku_id") != l(sku, "id") || !has(it, "activity_price")) continue;
                    long[] w = window(m);
                    boolean on = w == null || (now() >= w[0] && now() <= w[1]);
                    quota = Math.max(quota, quotaLeft(a, it));
                    // The app reads diff as its own clock's offset from the server's (not the time left to the sale); the stand-in sends none.
                    acts.add(o("type", i(m, "type"), "do_activity", on ? 1 : 0, "activity_id", l(a, "id"), "activity_name", s(a, "name"),
                            "module_name", s(m, "title"), "activity_price", d(it, "activity_price"), "activity_rule", s(m, "subtitle"),
                            "current_system_time", now(), "seckill_start_time", w == null ? null : w[0], "seckill_end_time", w == null ? null : w[1],
                            "diff", 0, "setup_group_number", it.get("setup_group_number"), "group_expiry_time", it.get("group_expiry_time")));
                }
        }
        put(v, "activitys", acts);
        put(v, "quota_count", quota);
        return v;
    }

    // ---- images ----

    /** A plain one-colour PNG. */
    static byte[] png(int w, int h, int rgb) { return png(w, h, rgb, null); }

    /** A one-colour PNG with the text, if any, drawn across it in black or white, whichever reads on the colour. */
    static byte[] png(int w, int h, int rgb, String text) {
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        if (text != null) {
            g.setColor((rgb >> 16 & 255) * 299 + (rgb >> 8 & 255) * 587 + (rgb & 255) * 114 > 128000 ? Color.BLACK : Color.WHITE);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(img.getHeight() * 3 / 5, img.getWidth() * 4 / (3 * text.length()))));
            FontMetrics fm = g.getFontMetrics();
            g.drawString(text, (img.getWidth() - fm.stringWidth(text)) / 2, (img.getHeight() - fm.getHeight()) / 2 + fm.getAscent());
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
