// Stand-in for the app's backend (test double, not the real service): comments, travel notes,
// member-proposed activities and the customised-trip planner (travel.*, travelitem.*).
package standin.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static standin.server.J.*;

final class Community extends Area {
    Community(StandInServer srv) {
        super(srv);
        on("emall.comment.list", this::comments);
        on("emall.comment.add", this::commentAdd);
        on("emall.travelnotes.list", this::notes);
        on("emall.travelnotes.mine", this::myNotes);
        on("emall.travelnotes.get", r -> noteView(note(r.l("id", -1))));
        on("emall.travelnotes.save", this::noteSave);
        on("emall.travelnotes.delete", this::noteDelete);
        on("emall.member.activity.apply", this::propose);
        on("emall.travel.search", this::travelSearch);
        on("emall.travel.get", this::travelGet);
        on("emall.travel.save", this::travelSave);
        on("emall.travel.list", this::travelList);
        on("emall.travelitem.search", this::itemSearch);
        on("emall.travelItemDetail.search", this::itemDetail);
    }

    private String nick(JsonObject m) {
        return m == null ? "游客" : !empty(s(m, "nickname")) ? s(m, "nickname") : !empty(s(m, "name")) ? s(m, "name") : s(m, "mobile");
    }

    /** The images of the member's uploads sent as prefix[i] (or prefix[i].id), as rsurls. */
    private List<JsonObject> uploads(JsonObject m, List<String> ids) throws Fail {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            JsonObject up = id.matches("\\d+") ? st.uploads.get(Long.valueOf(id)) : null;
            if (up == null || l(up, "_owner") != l(m, "id")) throw new Fail("图片无效，请重新上传");
            out.add(up);
        }
        return out;
    }

    // ---- comments ----

    private JsonObject commentView(JsonObject c) {
        JsonObject v = (JsonObject) clean(c);
        JsonObject m = has(c, "_member") ? st.memberById(l(c, "_member")) : null;
        if (m != null) {
            put(v, "user_id", l(m, "id"));
            put(v, "user_name", nick(m));
            put(v, "logo_rsurl", s(m, "avatar_rsurl"));
        }
        if (!has(v, "images")) put(v, "images", new ArrayList<>());
        if (!has(v, "praise_num")) put(v, "praise_num", 0);
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject child : objs(c, "children")) children.add(commentView(child));
        put(v, "children", children);
        return v;
    }

    private Object comments(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : st.comments)
            if (i(c, "entity_type_id") == r.i("entity_type_id", 1) && l(c, "entity_id") == r.l("entity_id", -1)) rows.add(c);
        rows.sort(Comparator.comparingLong((JsonObject c) -> -l(c, "create_time")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : slice(rows, r, 10)) out.add(commentView(c));
        return new Paged(out, rows.size());
    }

    private Object commentAdd(Req r) throws Fail {
        JsonObject m = need(r);
        String content = r.s("content", "");
        if (content.isEmpty()) throw new Fail("请输入评论内容");
        int type = r.i("entity_type_id", 1);
        long entity = r.l("entity_id", -1);
        JsonObject parent = null;
        if (type == 3) parent = st.comments.stream().filter(c -> l(c, "id") == entity).findFirst().orElse(null);
        boolean exists = type == 1 ? st.products.containsKey(entity) : type == 2 ? st.notes.stream().anyMatch(n -> l(n, "id") == entity)
                : type == 3 ? parent != null : type == 4 && st.activities.stream().anyMatch(a -> l(a, "id") == entity || offers(a, entity));
        if (!exists) throw new Fail("评论对象不存在");
        List<String> images = new ArrayList<>();
        for (JsonObject up : uploads(m, r.arr("image_ids"))) images.add(s(up, "url"));
        JsonObject c = o("id", st.nextId(), "entity_type_id", type, "entity_id", entity, "_member", l(m, "id"), "content", content, "images", images,
                "praise_num", 0, "create_time", now());
        if (parent != null) {
            if (!has(parent, "children")) put(parent, "children", new ArrayList<>());
            parent.getAsJsonArray("children").add(c);
        } else {
            st.comments.add(c);
        }
        return commentView(c);
    }

    /** Whether the activity offers the product: the activity review screens comment on its product under type 4. */
    private static boolean offers(JsonObject activity, long productId) {
        for (JsonObject m : objs(activity, "modules")) for (JsonObject it : objs(m, "_items")) if (l(it, "product_id") == productId) return true;
        return false;
    }

    // ---- travel notes (-25 draft, 0 pending, 10 rejected, 50 published) ----

    private JsonObject note(long id) throws Fail {
        for (JsonObject n : st.notes) if (l(n, "id") == id) return n;
        throw new Fail("游记不存在");
    }

    private JsonObject noteView(JsonObject n) {
        JsonObject v = (JsonObject) clean(n);
        put(v, "user_name", nick(st.memberById(l(n, "_owner"))));
        String text = s(n, "content") == null ? "" : s(n, "content").replaceAll("<[^>]*>", "").trim();
        put(v, "intro3", text.length() > 60 ? text.substring(0, 60) + "…" : text);
        if (!has(v, "images")) put(v, "images", new ArrayList<>());
        return v;
    }

    private Object notePage(List<JsonObject> rows, Req r) {
        rows.sort(Comparator.comparingLong((JsonObject n) -> -l(n, "create_time")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : slice(rows, r, 10)) out.add(noteView(n));
        return new Paged(out, rows.size());
    }

    /** Notes of a product: those linked to it in the seed data, or whose title or text names it. */
    private Object notes(Req r) {
        JsonObject p = null;
        // The older travel-note list sends the product's id as its product_no.
        for (JsonObject x : st.products.values())
            if (l(x, "id") == r.l("product_id", -1) || s(x, "product_no").equals(r.s("product_no", "")) || s(x, "id").equals(r.s("product_no", ""))) p = x;
        Set<String> states = new HashSet<>(Arrays.asList(r.s("states", "50").split(",")));
        List<JsonObject> rows = new ArrayList<>();
        if (p != null)
            for (JsonObject n : st.notes) {
                String name = s(p, "product_name");
                boolean linked = l(n, "_product_id") == l(p, "id") || s(n, "title").contains(name) || s(n, "content").contains(name);
                if (linked && states.contains(s(n, "state"))) rows.add(n);
            }
        return notePage(rows, r);
    }

    private Object myNotes(Req r) throws Fail {
        JsonObject m = need(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : st.notes) if (l(n, "_owner") == l(m, "id")) rows.add(n);
        return notePage(rows, r);
    }

    private Object noteSave(Req r) throws Fail {
        JsonObject m = need(r);
        JsonObject n = r.has("id") ? note(r.l("id", -1)) : null;
        if (n != null && l(n, "_owner") != l(m, "id")) throw new Fail("只能修改自己的游记");
        List<Req> images = r.list("images");
        if (n == null && (empty(r.s("title")) || empty(r.s("content")))) throw new Fail("请填写标题和内容");
        if (n == null && images.isEmpty()) throw new Fail("请至少上传一张图片");
        if (images.size() > 5) throw new Fail("最多上传5张图片");
        if (n == null) st.notes.add(n = o("id", st.nextId(), "_owner", l(m, "id"), "create_time", now()));
        if (r.has("title")) put(n, "title", r.s("title", ""));
        if (r.has("content")) put(n, "content", r.s("content", ""));
        if (!images.isEmpty()) {
            List<JsonObject> list = new ArrayList<>();
            for (Req img : images) {
                // A picture the note already holds comes back by its id; any other must be the member's upload.
                JsonObject own = n == null || !has(n, "images") ? null
                        : objs(n, "images").stream().filter(x -> s(x, "id").equals(img.s("id", ""))).findFirst().orElse(null);
                for (JsonObject up : own != null ? Arrays.asList(own) : uploads(m, Arrays.asList(img.s("id", ""))))
                    list.add(o("id", l(up, "id"), "url", s(up, "url"), "describe", img.s("describe", "")));
            }
            put(n, "images", list);
            put(n, "logo_rsurl", r.s("logo_rsurl", s(list.get(0), "url")));
        }
        boolean publish = r.i("state", 1) == 2;
        // Publishing is reviewed at once: text with a banned word is rejected (10), the rest published (50).
        String text = s(n, "title") + s(n, "content");
        boolean clean = strs(st.data, "banned_words").stream().noneMatch(text::contains);
        put(n, "state", !publish ? -25 : clean ? 50 : 10);
        return null;
    }

    private Object noteDelete(Req r) throws Fail {
        JsonObject n = note(r.l("id", -1));
        if (l(n, "_owner") != l(need(r), "id")) throw new Fail("只能删除自己的游记");
        st.notes.remove(n);
        return null;
    }

    // ---- member-proposed activities ----

    private Object propose(Req r) throws Fail {
        JsonObject m = need(r);
        for (String k : new String[]{"title", "start_time", "address", "details", "linkman"})
            if (empty(r.s(k))) throw new Fail("请填写完整的活动信息");
        if (!r.s("mobile", "").matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
        if (r.has("email") && !r.s("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("邮箱格式不正确");
        long id = st.nextId();
        LocalDate start = date(r.s("start_time"));
        long startMs = start == null ? now() : ms(start);
        st.proposals.add(o("id", id, "name", r.s("title", ""), "intro", r.s("details", ""), "initiator", nick(m), "start_time", startMs,
                "end_time", startMs + DAY - 1, "index_url", st.base + "/wap/activity/" + id, "banner_rsurl", "", "address", r.s("address", ""),
                "linkman", r.s("linkman", ""), "mobile", r.s("mobile", ""), "email", r.s("email"), "_member", l(m, "id"), "_state", 0));
        return null;
    }

    // ---- customised trips ----

    private JsonObject skuItem(JsonObject sku, LocalDate day) {
        JsonObject p = st.skuProduct.get(l(sku, "id"));
        JsonObject v = st.skuView(sku);
        LocalDate first = st.firstSalable(sku, day); // the item's own day: the cart books the item on it
        return o("id", l(sku, "id"), "product_id", l(p, "id"), "product_name", s(p, "product_name"), "sku_name", s(sku, "sku_name"),
                "base_type", s(p, "base_type"), "sale_price", Store.dated(sku) ? Store.price(sku, day, false) : d(sku, "sale_price"),
                "logo_rsurl", s(p, "logo_rsurl"), "address", s(p, "merchant_address"), "salable", st.salable(sku, day),
                "first_salable_date", first == null ? null : ms(first), "min_order_count", i(sku, "min_order_count"), "details", v.get("details"),
                "sku_desc", s(sku, "sku_desc"), "usable_adult_count", i(sku, "usable_adult_count"), "usable_child_count", i(sku, "usable_child_count"),
                "activitys", v.get("activitys"), "virtuals", v.get("virtuals"));
    }

    /** An itinerary item (product + chosen sku) for its day. */
    private JsonObject item(long id, String timer, int index, int day, JsonObject sku, LocalDate date) {
        JsonObject p = st.skuProduct.get(l(sku, "id"));
        return o("id", id, "title", s(p, "product_name"), "theme", s(p, "base_type"), "banner_rsurl", s(p, "banner_rsurl"), "merchant_city", s(p, "merchant_city"),
                "latitude", s(p, "latitude"), "longitude", s(p, "longitude"), "content", s(p, "product_feature"), "remark", s(p, "product_sub_name"),
                "timer", timer, "timer_index", index, "cur_day", day, "salable", st.salable(sku, date), "sku", skuItem(sku, date));
    }

    /** The trip's first day: its own tour_date, else (an itinerary template) the first day from tomorrow its items can all be sold. */
    private LocalDate tourOf(JsonObject t) {
        LocalDate d = date(s(t, "tour_date"));
        if (d != null) return d;
        for (d = today().plusDays(1); d.isBefore(today().plusDays(90)); d = d.plusDays(1))
            if (itinerary(t, d).get("_salable").getAsBoolean()) return d;
        return today().plusDays(1);
    }

    private JsonObject itinerary(JsonObject t, LocalDate tour) {
        List<JsonObject> travels = new ArrayList<>();
        boolean salable = true;
        for (JsonObject day : objs(t, "travels")) {
            List<JsonObject> items = new ArrayList<>();
            int index = 0;
            for (JsonObject it : objs(day, "items")) {
                JsonObject v = item(l(it, "id"), s(it, "timer"), index++, i(day, "cur_day"), st.skus.get(l(it, "sku_id")), tour.plusDays(i(day, "cur_day") - 1));
                salable &= v.get("salable").getAsBoolean();
                items.add(v);
            }
            travels.add(o("id", l(day, "id"), "cur_day", i(day, "cur_day"), "title", s(day, "title"), "address", items.isEmpty() ? null : s(items.get(0), "merchant_city"),
                    "latitude", items.isEmpty() ? null : s(items.get(0), "latitude"), "longitude", items.isEmpty() ? null : s(items.get(0), "longitude"), "items", items));
        }
        return o("travel_id", l(t, "travel_id"), "title", s(t, "title"), "tour_date", tour.toString(), "persons", s(t, "persons"),
                "point_intro", s(t, "point_intro"), "point_desc", s(t, "point_desc"), "points", t.get("points"), "travels", travels, "_salable", salable);
    }

    /** Whether the point (lat, lng) of the request lies within its "from-to" km range of the product. */
    private static boolean within(Req r, JsonObject p) {
        double lat = r.d("latitude") == null ? 0 : r.d("latitude").doubleValue(), lng = r.d("longitude") == null ? 0 : r.d("longitude").doubleValue();
        String[] range = r.s("distance", "").split("-");
        if (lat == 0 && lng == 0 || range.length != 2) return true;
        double km = Catalog.km(lat, lng, Double.parseDouble(s(p, "latitude")), Double.parseDouble(s(p, "longitude")));
        try {
            return km >= Double.parseDouble(range[0].trim()) && km <= Double.parseDouble(range[1].trim());
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private static boolean tagged(Req r, String tags) {
        if (empty(r.s("tags"))) return true;
        List<String> own = Arrays.asList((tags == null ? "" : tags).split(","));
        return Arrays.stream(r.s("tags").split(",")).anyMatch(t -> own.contains(t.trim()));
    }

    private Object travelSearch(Req r) {
        LocalDate tour = date(r.s("tour_date"));
        if (tour == null) tour = today().plusDays(1);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : st.itineraries) {
            JsonObject first = objs(objs(t, "travels").get(0), "items").get(0);
            if (!tagged(r, s(t, "tags")) || !empty(r.s("hotel_level")) && !r.s("hotel_level").trim().equals(s(t, "hotel_level"))
                    || !within(r, st.products.get(l(first, "product_id")))) continue;
            JsonObject v = itinerary(t, tour);
            if (v.get("_salable").getAsBoolean()) rows.add(v);
        }
        return page(rows, r);
    }

    private JsonObject travel(long id, JsonObject m) throws Fail {
        for (JsonObject t : st.travels) if (l(t, "travel_id") == id && (m == null || l(t, "_owner") == l(m, "id"))) return t;
        for (JsonObject t : st.itineraries) if (l(t, "travel_id") == id) return t;
        throw new Fail("行程不存在");
    }

    private Object travelGet(Req r) throws Fail {
        JsonObject t = copy(travel(r.l("id", -1), null));
        for (Req swap : r.list("items")) {
            JsonObject sku = st.skus.get(swap.l("sku_id", -1));
            if (sku == null) throw new Fail("商品规格不存在");
            for (JsonObject day : objs(t, "travels"))
                for (JsonObject it : objs(day, "items"))
                    if (l(it, "id") == swap.l("id", -1)) {
                        put(it, "sku_id", l(sku, "id"));
                        put(it, "product_id", l(st.skuProduct.get(l(sku, "id")), "id"));
                    }
        }
        LocalDate tour = date(r.s("tour_date"));
        return itinerary(t, tour != null ? tour : tourOf(t));
    }

    private Object travelSave(Req r) throws Fail {
        JsonObject m = need(r);
        JsonObject src = r.l("id", 0) > 0 ? travel(r.l("id", 0), m) : new JsonObject();
        List<JsonObject> travels = new ArrayList<>();
        List<Req> days = r.list("travel_notes");
        for (int d = 0; d < days.size(); d++) {
            List<JsonObject> items = new ArrayList<>();
            for (Req it : days.get(d).list("items")) {
                JsonObject sku = st.skus.get(it.l("sku_id", -1));
                if (sku == null) throw new Fail("商品规格不存在");
                items.add(o("id", it.l("id", st.nextId()), "timer", it.s("timer", ""), "sku_id", l(sku, "id"), "product_id", l(st.skuProduct.get(l(sku, "id")), "id")));
            }
            travels.add(o("id", st.nextId(), "cur_day", d + 1, "title", "第" + (d + 1) + "天", "items", items));
        }
        if (travels.isEmpty()) throw new Fail("行程为空，无法保存");
        JsonObject t = st.travels.contains(src) ? src : copy(src);
        if (!st.travels.contains(src)) {
            put(t, "travel_id", st.nextId());
            put(t, "_owner", l(m, "id"));
            st.travels.add(t);
        }
        put(t, "title", r.s("title", s(src, "title")));
        put(t, "tags", r.s("tags", s(src, "tags")));
        put(t, "tour_date", r.s("tour_date", s(src, "tour_date")));
        put(t, "distance", r.s("distance"));
        put(t, "travels", travels);
        put(t, "_time", now());
        return null;
    }

    private Object travelList(Req r) throws Fail {
        JsonObject m = need(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : st.travels) if (l(t, "_owner") == l(m, "id")) rows.add(t);
        rows.sort(Comparator.comparingLong((JsonObject t) -> -l(t, "_time")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : slice(rows, r, 10)) out.add(itinerary(t, tourOf(t)));
        return new Paged(out, rows.size());
    }

    private Object itemSearch(Req r) {
        LocalDate tour = date(r.s("tour_date"));
        if (tour == null) tour = today().plusDays(1);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : st.products.values()) {
            if (has(p, "_partners") && !strs(p, "_partners").contains(r.s("partner_id", ""))) continue;
            if (!empty(r.s("base_type")) && !r.s("base_type").trim().equals(s(p, "base_type")) || !tagged(r, s(p, "tags")) || !within(r, p)
                    || !empty(r.s("hotel_level")) && !r.s("hotel_level").trim().equals(s(p, "hotel_level"))) continue;
            JsonObject sku = objs(p, "skus").get(0);
            rows.add(item(l(p, "id"), "", 0, 1, sku, tour));
        }
        double lat = r.d("latitude") == null ? 0 : r.d("latitude").doubleValue(), lng = r.d("longitude") == null ? 0 : r.d("longitude").doubleValue();
        rows.sort(Comparator.comparingDouble(v -> Catalog.km(lat, lng, Double.parseDouble(s(v, "latitude")), Double.parseDouble(s(v, "longitude")))));
        return page(rows, r);
    }

    private Object itemDetail(Req r) throws Fail {
        JsonObject p = st.products.get(r.l("id", -1));
        if (p == null) throw new Fail("商品不存在或已下架");
        String only = r.s("sku_ids", "").split(",")[0].trim();
        JsonObject sku = only.matches("\\d+") && st.skus.containsKey(Long.valueOf(only)) ? st.skus.get(Long.valueOf(only)) : objs(p, "skus").get(0);
        JsonObject v = item(r.l("item_id", l(p, "id")), "", 0, 1, sku, today().plusDays(1));
        put(v, "content", s(p, "product_desc"));
        return v;
    }
}
