// Stand-in for the app's backend (test double, not the real service): quotes, orders, payment,
// reservations, the customised-trip cart (trade.*), legacy circle.trade.*, VIP benefit bookings
// and group buys. Prices come from the stored price calendar; payment is only marked done by the
// gateway's notice (StandInServer.payNotice), never by the cashier page.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static standin.server.J.*;

final class Trading extends Area {
    private static final List<String> CHANNELS = Arrays.asList("wechatpay", "alipay", "chinapay", "ccbpay");
    private static final Map<Integer, String> STATES = new HashMap<>();
    private static final Map<Integer, Integer> DETAIL_STATES = new HashMap<>();
    /** The old trade screens read a trade's state in their own codes (0 unpaid, 1/2 paid, 6 done, -4/-5 refunds). */
    private static final Map<Integer, Integer> OLD_STATES = new HashMap<>();

    static {
        String[] labels = {"1:订单待处理", "2:订单待付款", "3:订单已付款，待预约", "4:订单已付款，待使用", "50:交易完成", "-1:订单已取消", "-2:订单已取消",
                "-3:订单已取消", "-5:订单退款中", "-7:订单已退款"};
        for (String s : labels) STATES.put(Integer.valueOf(s.split(":")[0]), s.split(":")[1]);
        int[][] detail = {{1, 5}, {2, 0}, {3, 2}, {4, 3}, {50, 4}, {-1, -1}, {-2, -2}, {-3, -3}, {-5, -6}, {-7, -6}};
        for (int[] d : detail) DETAIL_STATES.put(d[0], d[1]);
        int[][] old = {{1, 5}, {2, 0}, {3, 1}, {4, 2}, {50, 6}, {-1, -1}, {-2, -2}, {-3, -3}, {-5, -4}, {-7, -5}};
        for (int[] d : old) OLD_STATES.put(d[0], d[1]);
    }

    Trading(StandInServer srv) {
        super(srv);
        on("emall.order.price", r -> quote(r, member(r), r.l("activity_id", 0)).json());
        on("emall.order.add", this::orderAdd);
        on("emall.order.get", r -> view(order(need(r), r.l("id", -1))));
        on("emall.order.list", this::orderList);
        on("emall.order.cancel", this::orderCancel);
        on("emall.order.pay", this::pay);
        on("emall.order.reserve", this::reserveProof);
        on("emall.trade.price", r -> tradePrice(r, null));
        on("emall.trade.add", r -> tradePrice(r, need(r)));
        on("circle.trade.list", this::oldList);
        on("circle.trade.get", r -> oldTrade(order(oldMember(r), r.l("trade_id", -1))));
        on("circle.trade.state.update", this::oldCancel);
        on("circle.trade.pay", this::pay);
        on("emall.reserve.add", this::benefitAdd);
        on("emall.reserve.list", this::benefitList);
        on("emall.reserve.cancel", this::benefitCancel);
        on("emall.activity.group.order.list", this::groupList);
        on("emall.activity.group.order.get", r -> groupView(group(r.l("id", -1))));
        on("emall.share.image", this::shareImage);
    }

    // ---- quote ----

    /** A priced order: lines, deductions and what the order takes from stock, coupons and coins. */
    private final class Quote {
        JsonObject sku, product, member;
        int count, coins;
        BigDecimal unit = BigDecimal.ZERO, total = BigDecimal.ZERO, deduct = BigDecimal.ZERO;
        LocalDate tour, checkin, checkout;
        JsonObject[] act;
        final List<JsonObject> lines = new ArrayList<>(), promotions = new ArrayList<>(), coupons = new ArrayList<>();
        final List<LocalDate> days = new ArrayList<>();
        final List<Integer> counts = new ArrayList<>();

        void line(String name, int type, BigDecimal price, int n) {
            BigDecimal amount = price.multiply(BigDecimal.valueOf(n));
            lines.add(o("cost_name", name, "cost_type", type, "cost_price", price, "cost_count", n, "cost_amount", amount,
                    "cost_type_label", type >= 4 && type <= 7 ? "优惠" : "费用"));
            total = total.add(amount);
        }

        /** A deduction (cost types 4-7), capped at what is left to pay; returns the amount taken off. */
        BigDecimal deduct(String name, int type, BigDecimal amount) {
            BigDecimal take = amount.min(pay());
            if (take.signum() > 0) {
                lines.add(o("cost_name", name, "cost_type", type, "cost_price", take, "cost_count", 1, "cost_amount", take, "cost_type_label", "优惠"));
                deduct = deduct.add(take);
            }
            return take;
        }

        BigDecimal pay() { return total.subtract(deduct).max(BigDecimal.ZERO); }

        void need(LocalDate d, int n) {
            days.add(d);
            counts.add(n);
        }

        JsonObject json() {
            return o("total_price", total, "pay_price", pay(), "sale_price", unit, "market_price", d(sku, "market_price"), "details", lines,
                    "promotions", promotions);
        }
    }

    private boolean usable(JsonObject c, Quote q) {
        Store.refresh(c);
        return l(c, "_member") == l(q.member, "id") && i(c, "state") == 0 && l(c, "start_time") <= now()
                && BigDecimal.valueOf(l(c, "amount_limit")).compareTo(q.total) <= 0
                && (empty(s(c, "use_product_type")) || s(c, "use_product_type").equals(s(q.product, "base_type")))
                && (empty(s(c, "use_product_id")) || s(c, "use_product_id").equals(s(q.product, "id")));
    }

    Quote quote(Req r, JsonObject member, long activityId) throws Fail {
        Quote q = new Quote();
        q.member = member;
        q.sku = st.skus.get(r.l("sku_id", -1));
        if (q.sku == null) throw new Fail("商品规格不存在");
        q.product = st.skuProduct.get(l(q.sku, "id"));
        String partner = member != null ? s(member, "partner_id") : r.s("partner_id", "");
        if (has(q.product, "_partners") && !strs(q.product, "_partners").contains(partner)) throw new Fail("该商品仅限合作渠道会员购买");
        String type = s(q.product, "base_type");
        q.count = Math.max(1, r.i("order_count", 1));
        if (q.count < i(q.sku, "min_order_count")) throw new Fail("最少购买" + i(q.sku, "min_order_count") + "份");
        List<Req> details = r.list("details");
        q.tour = date(r.s("tour_date"));
        q.checkin = date(r.s("checkin_time"));
        q.checkout = date(r.s("checkout_time"));
        if (!details.isEmpty()) {
            if (q.tour == null) q.tour = date(details.get(0).s("tour_date", details.get(0).s("checkin_time")));
            if (q.checkout == null) q.checkout = date(details.get(0).s("checkout_time"));
        }
        if (q.checkin == null && "hotel".equals(type)) q.checkin = q.tour;
        BigDecimal actPrice = null;
        if (activityId > 0) {
            q.act = st.activityItem(activityId, l(q.sku, "id"));
            if (q.act == null) throw new Fail("该商品未参加此活动");
            long[] w = Store.window(q.act[1]);
            if (!Store.open(q.act[0]) || w != null && (now() < w[0] || now() > w[1])) throw new Fail("活动未开始或已结束");
            if (st.quotaLeft(q.act[0], q.act[2]) < q.count) throw new Fail("活动名额不足");
            if (has(q.act[2], "activity_price")) actPrice = d(q.act[2], "activity_price");
        }
        if (!Store.dated(q.sku)) {
            if (st.left(q.sku, null) < q.count) throw new Fail("库存不足");
            q.unit = actPrice != null ? actPrice : d(q.sku, "sale_price");
            q.line(s(q.sku, "sku_name"), 1, q.unit, q.count);
            q.need(null, q.count);
        } else if (q.checkin != null && ("hotel".equals(type) || q.checkout != null)) {
            if (q.checkout == null) q.checkout = q.checkin.plusDays(1);
            if (!q.checkout.isAfter(q.checkin)) throw new Fail("离店日期须晚于入住日期");
            for (LocalDate d = q.checkin; d.isBefore(q.checkout); d = d.plusDays(1)) {
                if (!st.salable(q.sku, d) || st.left(q.sku, d) < q.count) throw new Fail(d + " 已满房");
                q.unit = q.unit.add(actPrice != null ? actPrice : Store.price(q.sku, d, false));
                q.need(d, q.count);
            }
            q.tour = q.checkin;
            q.line(s(q.sku, "sku_name") + " " + q.days.size() + "晚", 1, q.unit, q.count);
        } else {
            if (q.tour == null) throw new Fail("请选择出游日期");
            boolean route = "route".equals(type);
            int adults = route ? r.i("adult_count", q.count) : q.count, children = route ? r.i("child_count", 0) : 0;
            if (adults + children == 0) adults = q.count;
            if (!st.salable(q.sku, q.tour) || st.left(q.sku, q.tour) < adults + children) throw new Fail(q.tour + " 库存不足或不可售");
            q.unit = actPrice != null ? actPrice : Store.price(q.sku, q.tour, false);
            q.line(route ? "成人" : s(q.sku, "sku_name"), 1, q.unit, adults);
            if (children > 0) q.line("儿童", 2, Store.price(q.sku, q.tour, true), children);
            q.count = adults + children;
            q.need(q.tour, q.count);
        }
        screening(r, q);
        for (Req a : r.list("add_items")) {
            JsonObject item = find(objs(q.sku, "additems"), a.l("item_id", -1));
            if (item == null) throw new Fail("附加项目不存在");
            if (a.i("buy_count", 0) > 0) q.line(s(item, "item_name"), 3, d(item, "item_price"), a.i("buy_count", 0));
        }
        for (Req a : r.list("insurances")) {
            JsonObject ins = find(objs(q.sku, "insurances"), a.l("id", -1));
            if (ins == null) throw new Fail("保险不存在");
            if (a.i("count", q.count) > 0) q.line(s(ins, "name"), 8, d(ins, "sale_price"), a.i("count", q.count));
        }
        int occasion = i(q.product, "sales_occasion_id");
        if (member != null && Store.vip(member) && q.act == null) {
            if (occasion == 1) q.deduct("VIP免费", 7, q.unit);
            if (occasion == 21 || occasion == 22) q.deduct("VIP半价", 7, q.unit.divide(BigDecimal.valueOf(2), 2, RoundingMode.HALF_UP));
        }
        promotions(r, q);
        return q;
    }

    private static JsonObject find(List<JsonObject> rows, long id) {
        for (JsonObject o : rows) if (l(o, "id") == id) return o;
        return null;
    }

    /** A chosen show must be one of the detail's sessions on that day and not started yet. */
    private void screening(Req r, Quote q) throws Fail {
        List<Long> ids = new ArrayList<>();
        if (r.has("screening_id")) ids.add(r.l("screening_id", -1));
        for (Req d : r.list("details")) if (d.has("screening_id")) ids.add(d.l("screening_id", -1));
        for (long id : ids) {
            JsonObject detail = st.details.get(id / 100);
            List<JsonObject> shows = detail == null ? new ArrayList<>() : objs(detail, "_screenings");
            if (detail == null || l(detail, "sku_id") != l(q.sku, "id") || id % 100 >= shows.size() || q.tour == null
                    || at(q.tour, s(shows.get((int) (id % 100)), "start")) < now()) throw new Fail("场次无效或已开始");
        }
    }

    /** Lists the promotions (coupon rule, coin rule, automatic ones), applies the matching automatic ones and those the request picks. */
    private void promotions(Req r, Quote q) throws Fail {
        BigDecimal total = q.total;
        List<JsonObject> usable = new ArrayList<>();
        if (q.member != null) for (JsonObject c : st.coupons) if (usable(c, q)) usable.add(c);
        int limit = q.member == null ? 0 : (Store.vip(q.member) ? i(q.sku, "vip_coin_limit") : i(q.sku, "mem_coin_limit")) * q.count;
        int balance = q.member == null ? 0 : st.coinBalance(l(q.member, "id"));
        for (JsonObject rule : objs(st.data, "promotions")) {
            int type = i(rule, "type");
            boolean match = type == 1 ? !usable.isEmpty() : type == 2 ? limit > 0 && balance > 0 : total.compareTo(d(rule, "min")) >= 0;
            JsonObject p = o("id", l(rule, "id"), "type", type, "name", s(rule, "name"), "match", match, "isMatch", match);
            if (type == 1) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : usable)
                    list.add(o("id", l(c, "id"), "amount", l(c, "amount"), "description", s(c, "description"), "start_time", l(c, "start_time"), "end_time", l(c, "end_time")));
                put(p, "coupons", list);
            }
            if (type == 2) put(p, "coin_limit", limit).addProperty("usable_coin", balance);
            q.promotions.add(p);
            // Automatic promotions apply whenever they match: the app sends their rule ids only from its previous quote.
            if (type > 2 && match) q.deduct(s(rule, "name"), 6, d(rule, "off"));
        }
        for (Req c : r.list("coupons")) {
            if (q.member == null) throw new Fail("请先登录");
            JsonObject coupon = find(usable, c.l("coupon_id", -1));
            if (coupon == null || q.coupons.contains(coupon)) throw new Fail("优惠券不可用");
            q.coupons.add(coupon);
            q.deduct("优惠券", 4, d(coupon, "amount"));
        }
        // One coin is worth one yuan.
        int want = r.list("coins").isEmpty() ? 0 : r.list("coins").get(0).i("amount", 0);
        if (want > 0 && q.member == null) throw new Fail("请先登录");
        q.coins = Math.min(want, Math.min(limit, Math.min(balance, q.pay().intValue())));
        q.deduct("优币抵扣", 5, BigDecimal.valueOf(q.coins));
    }

    // ---- orders ----

    private static boolean differs(BigDecimal sent, BigDecimal computed) { return sent != null && sent.compareTo(computed) != 0; }

    private Object orderAdd(Req r) throws Fail {
        JsonObject m = need(r);
        String nonce = r.s("nonce_str", null);
        if (nonce != null && st.nonces.containsKey(nonce)) return addResult(order(m, st.nonces.get(nonce)));
        Quote q = quote(r, m, r.l("activity_id", 0));
        if (differs(r.d("total_price"), q.total) || differs(r.d("pay_price"), q.pay())) throw new Fail("价格已变动，请重新下单");
        JsonObject order = create(q, r, m, 0);
        if (nonce != null) st.nonces.put(nonce, l(order, "id"));
        return addResult(order);
    }

    private static JsonObject addResult(JsonObject order) {
        return o("id", l(order, "id"), "state", i(order, "state"), "pay_price", d(order, "pay_price"), "trade_name", s(order, "order_name"),
                "sku_name", s(order, "sku_name"), "order_count", i(order, "order_count"), "pay_channels", CHANNELS,
                "activity_group_order_id", order.get("activity_group_order_id"));
    }

    /** Checks the buyer's input, stores the order and takes its stock, coupons and coins; tradeId > 0 leaves it unpaid for the trade. */
    private JsonObject create(Quote q, Req r, JsonObject m, long tradeId) throws Fail {
        if (r.has("receiver_mobile") && !r.s("receiver_mobile", "").matches("1\\d{10}")) throw new Fail("联系人手机号码无效");
        List<JsonObject> skuDetails = objs(q.sku, "details");
        if (skuDetails.stream().anyMatch(d -> i(d, "is_need_take_address") == 1) && !r.has("receiver_address")) throw new Fail("请填写收货地址");
        List<JsonObject> tourists = new ArrayList<>();
        for (Req t : r.list("tourists")) {
            if (empty(t.s("name")) || t.i("id_card_type", 1) == 1 && t.has("id_card_number") && !Account.idCard(t.s("id_card_number")))
                throw new Fail("游客姓名或证件号码无效");
            tourists.add(o("name", t.s("name", ""), "id_card_number", t.s("id_card_number"), "id_card_type", t.s("id_card_type"), "mobile", t.s("mobile")));
        }
        JsonObject depart = r.has("depart_id") ? find(objs(q.product, "departs"), r.l("depart_id", -1)) : null;
        if (r.has("depart_id") && depart == null) throw new Fail("集合地点无效");
        StringBuilder remark = new StringBuilder();
        List<Req> answers = r.list("messages");
        for (JsonObject msg : objs(q.sku, "messages")) {
            Req a = answers.stream().filter(x -> s(msg, "title").equals(x.s("title"))).findFirst().orElse(null);
            if (i(msg, "is_required") == 1 && (a == null || !a.has("content"))) throw new Fail("请填写" + s(msg, "title"));
            if (a != null) remark.append(s(msg, "title")).append("：").append(a.s("content", "")).append("；");
        }
        JsonObject benefit = null;
        if (r.has("reserve_serial_no")) {
            benefit = st.benefits.stream().filter(b -> s(b, "serial_no").equals(r.s("reserve_serial_no", "")) && l(b, "_member") == l(m, "id")).findFirst().orElse(null);
            if (benefit == null || !"待领票".equals(benefitLabel(benefit)) || l(benefit, "sku_id") != l(q.sku, "id")) throw new Fail("该权益当前不可领票");
        }
        long id = st.nextId();
        long start = q.tour != null ? ms(q.tour) : now();
        List<JsonObject> details = new ArrayList<>();
        for (int k = 0; k < skuDetails.size(); k++) {
            JsonObject d = skuDetails.get(k);
            details.add(o("sku_detail_id", l(d, "id"), "sku_detail_name", s(d, "goods_name"), "merchant_id", l(d, "merchant_id"), "merchant_name", s(d, "merchant_name"),
                    "base_type", s(d, "base_type"), "take_address", s(d, "take_address"), "take_notice", s(d, "take_notice"),
                    "tour_date", q.tour == null ? null : ms(q.tour), "bill_no", "B" + id + k, "bill_pwd", String.format("%06d", (id * 7919 + k) % 1000000),
                    "bill_start_date", start, "bill_end_date", start + (Store.dated(q.sku) ? DAY - 1 : l(q.sku, "_reserve_days") * DAY),
                    "total_product_count", q.count * Math.max(1, i(d, "bs_product_count")), "checkin_time", q.checkin == null ? null : ms(q.checkin),
                    "checkout_time", q.checkout == null ? null : ms(q.checkout), "checkin_days", q.checkin == null ? null : q.days.size(),
                    "depart_date", "route".equals(s(q.product, "base_type")) && q.tour != null ? ms(q.tour) : null,
                    "adult_count", r.has("adult_count") ? r.i("adult_count", 0) : null, "child_count", r.has("child_count") ? r.i("child_count", 0) : null));
        }
        List<JsonObject> additems = new ArrayList<>(), insurances = new ArrayList<>();
        for (JsonObject line : q.lines) {
            if (i(line, "cost_type") == 3) additems.add(o("item_name", s(line, "cost_name"), "item_count", i(line, "cost_count"),
                    "item_price", s(line, "cost_price"), "total_price", s(line, "cost_amount")));
            if (i(line, "cost_type") == 8) insurances.add(o("name", s(line, "cost_name"), "count", i(line, "cost_count"),
                    "sale_price", d(line, "cost_price"), "total_price", d(line, "cost_amount")));
        }
        boolean reserve = i(q.sku, "is_need_reserve") == 1;
        List<String> days = new ArrayList<>();
        for (LocalDate d : q.days) days.add(d == null ? null : d.toString());
        JsonObject order = o("id", id, "order_no", "ZM" + today().toString().replace("-", "") + id, "base_type", s(q.product, "base_type"),
                "product_id", l(q.product, "id"), "product_name", s(q.product, "product_name"), "sku_id", l(q.sku, "id"), "sku_name", s(q.sku, "sku_name"),
                "order_name", r.s("trade_name", s(q.sku, "sku_name")), "logo_rsurl", s(q.product, "logo_rsurl"), "total_price", q.total,
                "pay_price", q.pay(), "discount_price", q.total.subtract(q.pay()), "market_price", d(q.sku, "market_price"), "sale_price", q.unit,
                "order_count", q.count, "state", 2, "pay_state", 1, "create_time", now(), "order_time", now(), "expire_time", now() + 30 * 60000L,
                "member_id", l(m, "id"), "member_name", s(m, "name"), "member_mobile", s(m, "mobile"), "member_message", r.s("buyer_message"),
                "order_remark", remark.length() == 0 ? null : remark.toString(), "receiver_name", r.s("receiver_name"), "receiver_mobile", r.s("receiver_mobile"),
                "receiver_address", r.s("receiver_address"), "depart_id", depart == null ? null : l(depart, "id"), "partner_id", r.l("partner_id", l(m, "partner_id")), "app_id", r.l("app_id", 2),
                "occasion_id", l(q.product, "sales_occasion_id"), "product_tags", s(q.product, "tags"), "pay_channels", CHANNELS, "costs", q.lines,
                "details", details, "tourists", tourists, "additems", additems, "insurances", insurances,
                "reserve_start_time", reserve ? now() : null, "reserve_end_time", reserve ? now() + l(q.sku, "_reserve_days") * DAY : null,
                "_member", l(m, "id"), "_trade", tradeId, "_coins", q.coins, "_days", days, "_counts", q.counts);
        for (int k = 0; k < q.days.size(); k++) st.take(q.sku, q.days.get(k), q.counts.get(k));
        if (q.act != null) {
            st.sold.merge("act|" + l(q.act[0], "id") + "|" + l(q.sku, "id"), q.count, Integer::sum);
            put(order, "_act", l(q.act[0], "id"));
            if (i(q.act[1], "type") == 33) put(order, "activity_group_order_id", joinGroup(q, id));
        }
        List<Long> couponIds = new ArrayList<>();
        for (JsonObject c : q.coupons) {
            put(c, "state", 1);
            couponIds.add(l(c, "id"));
        }
        put(order, "_coupons", couponIds);
        if (q.coins > 0) st.coin(l(m, "id"), 3, q.coins, "下单抵扣", s(order, "order_no"), now(), 0);
        if (benefit != null) {
            put(benefit, "state", 50);
            put(order, "_benefit", l(benefit, "id"));
        }
        put(q.product, "sale_count", l(q.product, "sale_count") + q.count);
        st.orders.add(order);
        bumpOrders(m);
        if (q.pay().signum() == 0 && tradeId == 0) paid(order);
        return order;
    }

    private void bumpOrders(JsonObject m) {
        st.bump(l(m, "id"), "my_order_list", "my_order_list_all", "my_order_list_unused", "my_order_list_unpaid", "my_order_list_refund");
    }

    private void paid(JsonObject order) {
        JsonObject sku = st.skus.get(l(order, "sku_id"));
        put(order, "state", i(sku, "is_need_reserve") == 1 ? 3 : 4);
        put(order, "pay_state", 2);
        for (JsonElement c : order.getAsJsonArray("_coupons")) put(find(st.coupons, c.getAsLong()), "state", 4);
        bumpOrders(st.memberById(l(order, "_member")));
    }

    private void cancel(JsonObject order, int state) {
        JsonObject sku = st.skus.get(l(order, "sku_id"));
        JsonArray days = order.getAsJsonArray("_days"), counts = order.getAsJsonArray("_counts");
        for (int k = 0; k < counts.size(); k++) st.take(sku, date(days.get(k).isJsonNull() ? null : days.get(k).getAsString()), -counts.get(k).getAsInt());
        if (has(order, "_act")) st.sold.merge("act|" + l(order, "_act") + "|" + l(sku, "id"), -i(order, "order_count"), Integer::sum);
        for (JsonElement c : order.getAsJsonArray("_coupons")) {
            JsonObject coupon = find(st.coupons, c.getAsLong());
            if (i(coupon, "state") == 1) put(coupon, "state", 0);
        }
        if (i(order, "_coins") > 0)
            st.coin(l(order, "_member"), 5, i(order, "_coins"), "取消订单退还", s(order, "order_no"), now(), now() + 365 * DAY);
        for (JsonObject b : st.benefits) if (l(b, "id") == l(order, "_benefit")) put(b, "state", 0);
        put(order, "state", state);
        bumpOrders(st.memberById(l(order, "_member")));
    }

    /** Unpaid orders past expire_time are cancelled by the system (state -3). */
    private JsonObject refresh(JsonObject order) {
        if (i(order, "state") == 2 && l(order, "expire_time") < now()) cancel(order, -3);
        return order;
    }

    private JsonObject order(JsonObject m, long id) throws Fail {
        for (JsonObject o : st.orders) if (l(o, "id") == id && l(o, "_member") == l(m, "id")) return refresh(o);
        throw new Fail("订单不存在");
    }

    /** The order as OrderGetResult. */
    private JsonObject view(JsonObject order) {
        JsonObject v = (JsonObject) clean(order);
        int state = i(order, "state");
        put(v, "state_label", STATES.getOrDefault(state, "订单状态" + state));
        put(v, "pay_state_label", i(order, "pay_state") == 2 ? "已支付" : "未支付");
        for (JsonObject d : objs(v, "details")) {
            int ds = DETAIL_STATES.getOrDefault(state, state);
            put(d, "state", ds);
            put(d, "state_label", STATES.getOrDefault(state, ""));
        }
        return v;
    }

    private List<JsonObject> myOrders(JsonObject m, Set<Integer> states) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.orders) {
            if (l(o, "_member") != l(m, "id")) continue;
            refresh(o);
            if (states == null || states.contains(i(o, "state"))) out.add(o);
        }
        out.sort(Comparator.comparingLong((JsonObject o) -> -l(o, "id")));
        return out;
    }

    private static Set<Integer> states(Integer... s) { return new HashSet<>(Arrays.asList(s)); }

    private Object orderList(Req r) throws Fail {
        String c = r.s("state_classify", "");
        Set<Integer> states = c.equals("1") ? states(1, 2) : c.equals("2") ? states(3, 4) : c.equals("3") ? states(-5, -6, -7, -8) : null;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : myOrders(need(r), states)) {
            JsonObject v = view(o);
            JsonObject row = o("id", l(o, "id"), "order_no", s(o, "order_no"), "order_name", s(o, "order_name"), "logo_rsurl", s(o, "logo_rsurl"),
                    "create_time", l(o, "create_time"), "pay_price", d(o, "pay_price"), "total_price", d(o, "total_price"), "discount_price", d(o, "discount_price"),
                    "order_count", i(o, "order_count"), "pay_state", i(o, "pay_state"), "pay_state_label", s(v, "pay_state_label"), "state", i(o, "state"),
                    "state_label", s(v, "state_label"), "base_type", s(o, "base_type"), "sku_id", l(o, "sku_id"));
            if (has(o, "activity_group_order_id")) put(row, "group_order", groupView(group(l(o, "activity_group_order_id"))));
            rows.add(row);
        }
        return page(rows, r);
    }

    private Object orderCancel(Req r) throws Fail {
        JsonObject order = order(need(r), r.l("id", -1));
        if (i(order, "state") != 1 && i(order, "state") != 2) throw new Fail("订单状态不允许取消");
        cancel(order, -1);
        return null;
    }

    // ---- payment ----

    /** Starts a payment at the chosen channel and answers its channel data; the order stays unpaid. */
    private Object pay(Req r) throws Fail {
        long oid = r.l("oid", -1);
        boolean isTrade = r.l("sid", 1) == 0;
        JsonObject target = null;
        for (JsonObject o : isTrade ? st.trades : st.orders) if (l(o, "id") == oid) target = isTrade ? o : refresh(o);
        if (target == null) throw new Fail("订单不存在");
        if (i(target, "state") != 2) throw new Fail("订单状态不可支付");
        String channel = r.s("channel", "");
        if (!CHANNELS.contains(channel)) throw new Fail("不支持的支付方式");
        long payId = st.nextId();
        String amount = d(target, "pay_price").setScale(2, RoundingMode.HALF_UP).toPlainString();
        st.payments.add(o("id", payId, "oid", oid, "trade", isTrade, "channel", channel, "amount", amount, "state", 0));
        switch (channel) {
            case "alipay":
                return "partner=\"standin\"&out_trade_no=\"" + payId + "\"&subject=\"" + s(target, "order_no") + "\"&total_fee=\"" + amount + "\"";
            case "wechatpay":
                return o("partnerid", "standin", "prepayid", "wx" + payId, "noncestr", UUID.randomUUID().toString().replace("-", ""),
                        "timestamp", String.valueOf(now() / 1000), "package", "Sign=WXPay", "sign", Integer.toHexString((payId + amount).hashCode())).toString();
            case "chinapay":
                return String.format("%021d", payId);
            default:
                return st.base + "/mockpay?pay_id=" + payId;
        }
    }

    String cashierPage(Req r) {
        synchronized (srv) {
            for (JsonObject p : st.payments)
                if (l(p, "id") == r.l("pay_id", -1)) return "支付单 " + l(p, "id") + "：¥" + s(p, "amount") + "，" + (i(p, "state") == 1 ? "已支付" : "等待支付结果通知");
        }
        return "支付单不存在";
    }

    boolean payNotice(long id, boolean isTrade) {
        for (JsonObject p : st.payments) if (l(p, "oid") == id && p.get("trade").getAsBoolean() == isTrade) put(p, "state", 1);
        if (!isTrade) {
            for (JsonObject o : st.orders)
                if (l(o, "id") == id && i(refresh(o), "state") == 2) {
                    paid(o);
                    return true;
                }
            return false;
        }
        for (JsonObject t : st.trades)
            if (l(t, "id") == id && i(t, "state") == 2) {
                for (JsonObject o : st.orders) if (l(o, "_trade") == id && i(o, "state") == 2) paid(o);
                put(t, "state", 4);
                return true;
            }
        return false;
    }

    // ---- reserving a bought voucher ----

    private Object reserveProof(Req r) throws Fail {
        JsonObject m = need(r);
        JsonObject sku = st.skus.get(r.l("sku_id", -1)), rev = st.skus.get(r.l("rev_sku_id", r.l("sku_id", -1)));
        if (sku == null || rev == null) throw new Fail("商品规格不存在");
        List<String> proofs = r.arr("proof_nos");
        if (proofs.isEmpty()) throw new Fail("请输入凭证号");
        List<JsonObject> used = new ArrayList<>();
        for (String proof : proofs) {
            JsonObject hit = null;
            for (JsonObject o : myOrders(m, null))
                for (JsonObject d : objs(o, "details")) if (proof.equals(s(d, "bill_no")) && l(o, "sku_id") == l(sku, "id")) hit = o;
            if (hit == null) throw new Fail("凭证号无效：" + proof);
            if (i(hit, "state") != 3) throw new Fail("凭证已使用或不可预约：" + proof);
            if (now() < l(hit, "reserve_start_time") || now() > l(hit, "reserve_end_time")) throw new Fail("不在预约时间内");
            used.add(hit);
        }
        List<Req> details = r.list("details");
        if (details.isEmpty()) throw new Fail("请选择预约日期");
        List<LocalDate> days = new ArrayList<>();
        for (Req d : details) {
            LocalDate day = date(d.s("tour_date", d.s("checkin_time")));
            if (day == null || Store.dated(rev) && (!st.salable(rev, day) || st.left(rev, day) < d.i("order_count", 1))) throw new Fail((day == null ? "" : day + " ") + "已约满或不可预约");
            days.add(day);
        }
        for (int k = 0; k < days.size(); k++) st.take(rev, days.get(k), details.get(k).i("order_count", 1));
        for (JsonObject o : used) {
            put(o, "state", 4);
            for (JsonObject d : objs(o, "details")) put(d, "tour_date", ms(days.get(0)));
            put(o, "_reserved_sku", l(rev, "id"));
        }
        bumpOrders(m);
        return null;
    }

    // ---- customised trip cart ----

    private Object tradePrice(Req r, JsonObject m) throws Fail {
        List<Req> lines = r.list("orders");
        // An optional line left at 0 copies (e.g. the second ticket of a two-ticket order) is not bought.
        lines.removeIf(x -> "0".equals(x.s("order_count", "")));
        if (lines.isEmpty()) throw new Fail("请选择商品");
        if (m != null && r.has("nonce_str") && st.nonces.containsKey(r.s("nonce_str")))
            return st.trades.stream().filter(t -> l(t, "id") == st.nonces.get(r.s("nonce_str"))).findFirst().get().get("_result");
        List<Quote> quotes = new ArrayList<>();
        List<JsonObject> prices = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Req line : lines) {
            Quote q = quote(line, m != null ? m : member(r), 0);
            quotes.add(q);
            total = total.add(q.pay());
            prices.add(o("sku_id", s(q.sku, "id"), "sale_price", q.unit, "total_price", q.pay()));
        }
        // Each line already takes the automatic promotions it matches (promotions()), so the trade only
        // lists the rules and takes nothing off again: it pays what its orders pay.
        List<JsonObject> promos = new ArrayList<>();
        for (JsonObject rule : objs(st.data, "promotions")) {
            if (i(rule, "type") < 3) continue;
            boolean match = total.compareTo(d(rule, "min")) >= 0;
            promos.add(o("id", l(rule, "id"), "type", i(rule, "type"), "name", s(rule, "name"), "match", match, "isMatch", match));
        }
        BigDecimal pay = total;
        if (m == null) return o("total_price", total, "pay_price", pay, "prices", prices, "promotions", promos);
        long tradeId = st.nextId();
        for (int k = 0; k < lines.size(); k++) create(quotes.get(k), lines.get(k), m, tradeId);
        JsonObject trade = o("id", tradeId, "order_no", "ZT" + tradeId, "_member", l(m, "id"), "total_price", total, "pay_price", pay, "state", 2);
        st.trades.add(trade);
        if (r.has("nonce_str")) st.nonces.put(r.s("nonce_str"), tradeId);
        if (pay.signum() == 0) payNotice(tradeId, true);
        JsonObject result = o("id", tradeId, "state", i(trade, "state"), "pay_price", pay, "trade_name", "定制行程", "order_count", lines.size(), "pay_channels", CHANNELS);
        put(trade, "_result", result);
        return result;
    }

    // ---- legacy orders (circle.trade.*) ----

    private Object oldList(Req r) throws Fail {
        String state = r.s("state", "");
        Set<Integer> states = state.equals("0") ? states(1, 2) : state.equals("1") ? states(3, 4, 50) : state.equals("3") ? states(-1, -2, -3, -5, -7) : null;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : myOrders(oldMember(r), states)) {
            String label = STATES.getOrDefault(i(o, "state"), "");
            rows.add(o("id", l(o, "id"), "trade_id", l(o, "id"), "trade_no", s(o, "order_no"), "trade_name", s(o, "order_name"), "trade_logo", s(o, "logo_rsurl"),
                    "total_price", d(o, "total_price"), "is_pack", 0, "order_count", i(o, "order_count"), "pay_price", d(o, "pay_price"), "pay_state", i(o, "pay_state"),
                    "state", i(o, "state"), "member_state", i(o, "state"), "member_state_str", label, "state_str", label, "trade_type", 1));
        }
        List<JsonObject> pageRows = slice(rows, r, 10);
        boolean next = (long) pageNo(r) * pageSize(r, 10) < rows.size();
        return o("result", pageRows, "totalCount", rows.size(), "hasNext", next, "nextPage", next ? pageNo(r) + 1 : pageNo(r));
    }

    private Object oldTrade(JsonObject o) {
        JsonObject p = st.products.get(l(o, "product_id"));
        List<JsonObject> bills = new ArrayList<>();
        for (JsonObject d : objs(o, "details"))
            bills.add(o("start_time", d.get("bill_start_date"), "end_time", d.get("bill_end_date"), "bill_no", s(d, "bill_no"), "bill_pwd", s(d, "bill_pwd"),
                    "bill_name", s(d, "sku_detail_name"), "order_product_count", i(d, "total_product_count"), "bill_generate", 1));
        JsonObject sub = o("order_id", l(o, "id"), "order_no", s(o, "order_no"), "order_name", s(o, "order_name"), "order_logo", s(o, "logo_rsurl"),
                "order_count", i(o, "order_count"), "total_price", d(o, "total_price"), "base_type", s(o, "base_type"), "state", DETAIL_STATES.getOrDefault(i(o, "state"), 0),
                "product_id", l(o, "product_id"), "adult_price", d(o, "sale_price"), "tour_date", has(o, "details") && !objs(o, "details").isEmpty()
                        && has(objs(o, "details").get(0), "tour_date") ? day(l(objs(o, "details").get(0), "tour_date")) : null,
                "discount_price", d(o, "discount_price").intValue(), "bills", bills, "travellers", o.get("tourists"));
        String label = STATES.getOrDefault(i(o, "state"), "");
        return o("product_info", o("product_id", l(p, "id"), "product_name", s(p, "product_name"), "base_type", s(p, "base_type"), "logo_rsurl", s(p, "logo_rsurl"),
                        "banner_rsurl", s(p, "banner_rsurl"), "tags", s(p, "tags")), "trade_no", s(o, "order_no"), "trade_name", s(o, "order_name"),
                "buyer_message", s(o, "member_message"), "total_price", d(o, "total_price"), "trade_id", l(o, "id"), "pay_price", d(o, "pay_price"),
                "order_count", i(o, "order_count"), "state", OLD_STATES.get(i(o, "state")), "pay_state", i(o, "pay_state"), "order_time", l(o, "order_time"),
                "orders", java.util.Collections.singletonList(sub), "is_pack", 0, "member_state", i(o, "state"), "member_state_str", label, "state_str", label,
                "link_man_mobile", s(o, "receiver_mobile"), "link_man_name", s(o, "receiver_name"), "pay_end_time", 30);
    }

    /** The old screens send the member's zenmemex_user_id in zenmemex_sessid. */
    private JsonObject oldMember(Req r) throws Fail {
        for (JsonObject x : st.members) if (s(x, "zenmemex_user_id").equals(r.s("zenmemex_sessid", ""))) return x;
        throw new Fail("请先登录");
    }

    private Object oldCancel(Req r) throws Fail {
        JsonObject m = oldMember(r);
        JsonObject order = order(m, r.l("trade_id", -1));
        if (r.i("operate_type", 0) != 1) throw new Fail("不支持的操作");
        if (i(order, "state") != 1 && i(order, "state") != 2) throw new Fail("订单状态不允许取消");
        cancel(order, -1);
        return null;
    }

    // ---- VIP benefit bookings (reserve.*) ----

    /** Labels of a booking (state 0 accepted, 50 to travel, -50 cancelled), from the claim window and tour date. */
    private static String benefitLabel(JsonObject b) {
        int state = i(b, "state");
        boolean past = date(l(b, "tour_date")).isBefore(today());
        if (state == -50) return "已取消";
        if (state == 50) return past ? "已出游" : "待出游";
        return past ? "已过期" : now() >= l(b, "reserve_start_time") ? "待领票" : "已受理";
    }

    private Object benefitAdd(Req r) throws Fail {
        JsonObject m = need(r);
        long partnerId = r.l("partner_id", l(m, "partner_id"));
        if (st.identities(m).stream().noneMatch(idn -> l(idn, "partner_id") == partnerId && i(idn, "is_vip") == 1)) throw new Fail("您还不是该渠道的VIP会员");
        if (i(m, "is_certified") != 1) throw new Fail("请先完成实名认证", "BIZ_ERR_BOOKING_NOT_REALNAME", null);
        JsonObject sku = st.skus.get(r.l("sku_id", -1));
        if (sku == null) throw new Fail("商品规格不存在");
        JsonObject p = st.skuProduct.get(l(sku, "id"));
        int occasion = i(p, "sales_occasion_id");
        if (occasion != 1 && occasion != 21 && occasion != 22) throw new Fail("该商品不是会员权益");
        LocalDate tour = date(r.s("tour_date"));
        if (tour == null) throw new Fail("请选择出游日期");
        if (tour.isBefore(today().plusDays(Math.max(0, i(sku, "ahead_days_claim") - 1))) || !st.salable(sku, tour)) throw new Fail(tour + " 不可预约");
        for (JsonObject b : st.benefits)
            if (l(b, "_member") == l(m, "id") && l(b, "sku_id") == l(sku, "id") && i(b, "state") != -50
                    && date(l(b, "tour_date")).withDayOfMonth(1).equals(tour.withDayOfMonth(1))) throw new Fail("该权益本月已预约");
        long id = st.nextId();
        st.benefits.add(o("id", id, "serial_no", "BN" + id, "sku_id", l(sku, "id"), "sku_name", s(sku, "sku_name"), "product_name", s(p, "product_name"),
                "base_type", s(p, "base_type"), "bs_product_count", 1, "logo_rsurl", s(p, "logo_rsurl"), "state", 0,
                "sales_occasion_name", occasion == 1 ? "VIP免费" : "VIP半价", "create_time", now(), "reserve_start_time", ms(tour.minusDays(i(sku, "ahead_days_claim"))),
                "tour_date", ms(tour), "member_name", r.s("receiver_name", s(m, "name")), "member_mobile", r.s("receiver_mobile", s(m, "mobile")),
                "app_id", 2, "partner_id", partnerId, "_member", l(m, "id")));
        return new JsonObject();
    }

    private Object benefitList(Req r) throws Fail {
        JsonObject m = need(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : st.benefits)
            if (l(b, "_member") == l(m, "id") && (!r.has("state") || r.i("state", 0) == i(b, "state"))) rows.add(put(copy(b), "state_label", benefitLabel(b)));
        rows.sort(Comparator.comparingLong((JsonObject b) -> -l(b, "id")));
        return page(rows, r);
    }

    private Object benefitCancel(Req r) throws Fail {
        JsonObject m = need(r);
        for (JsonObject b : st.benefits)
            if (l(b, "id") == r.l("id", -1) && l(b, "_member") == l(m, "id")) {
                if (i(b, "state") != 0) throw new Fail("当前状态不可取消");
                put(b, "state", -50);
                return null;
            }
        throw new Fail("预约不存在");
    }

    // ---- group buys ----

    private long joinGroup(Quote q, long orderId) {
        for (JsonObject g : st.groups)
            if (l(g, "_activity") == l(q.act[0], "id") && l(g, "_sku") == l(q.sku, "id") && i(groupView(g), "state") == 10
                    && g.getAsJsonArray("_orders").size() < i(g, "setup_group_number")) {
                g.getAsJsonArray("_orders").add(orderId);
                return l(g, "id");
            }
        long id = st.nextId();
        JsonObject g = o("id", id, "_activity", l(q.act[0], "id"), "_sku", l(q.sku, "id"), "activity_id", l(q.act[0], "id"), "product_id", l(q.product, "id"),
                "product_name", s(q.product, "product_name"), "base_type", s(q.product, "base_type"), "sku_id", l(q.sku, "id"), "sku_name", s(q.sku, "sku_name"),
                "logo_rsurl", s(q.product, "logo_rsurl"), "group_price", d(q.act[2], "activity_price"), "setup_group_number", i(q.act[2], "setup_group_number"),
                "create_time", now(), "expiry_time", now() + Math.max(1, l(q.act[2], "group_expiry_time")) * DAY, "view_url", st.base + "/wap/group/" + id);
        g.add("_orders", arr(java.util.Collections.singletonList(orderId)));
        st.groups.add(g);
        return id;
    }

    private JsonObject group(long id) throws Fail {
        for (JsonObject g : st.groups) if (l(g, "id") == id) return g;
        throw new Fail("拼团不存在");
    }

    /** Waiting (10) until the paid members reach the group size (50); after expiry it failed (-1) and paid orders go to refund. */
    private JsonObject groupView(JsonObject g) {
        int paid = 0;
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement id : g.getAsJsonArray("_orders"))
            for (JsonObject o : st.orders)
                if (l(o, "id") == id.getAsLong()) {
                    members.add(o);
                    if (i(o, "pay_state") == 2 && i(o, "state") > 0) paid++;
                }
        int setup = i(g, "setup_group_number");
        int state = paid >= setup ? 50 : now() > l(g, "expiry_time") ? -1 : 10;
        if (state == -1)
            for (JsonObject o : members) {
                if (i(o, "state") == 2) cancel(o, -3);
                if (i(o, "pay_state") == 2 && i(o, "state") > 0) put(o, "state", -5);
            }
        JsonObject v = (JsonObject) clean(g);
        put(v, "state", state);
        put(v, "state_label", state == 50 ? "已成团" : state == 10 ? "拼团中" : "拼团失败");
        put(v, "balance_number", Math.max(0, setup - paid));
        return v;
    }

    private Object groupList(Req r) throws Fail {
        JsonObject m = need(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : st.groups) {
            boolean mine = false;
            for (JsonElement id : g.getAsJsonArray("_orders"))
                for (JsonObject o : st.orders) if (l(o, "id") == id.getAsLong() && l(o, "_member") == l(m, "id")) mine = true;
            JsonObject v = groupView(g);
            if (mine && (!r.has("state") || r.i("state", 0) == i(v, "state"))) rows.add(v);
        }
        rows.sort(Comparator.comparingLong((JsonObject g) -> -l(g, "id")));
        return page(rows, r);
    }

    /** Makes the share poster of a group order (a plain image whose file name carries its state) and answers its rsurl. */
    private Object shareImage(Req r) throws Fail {
        if (r.i("entity_type_id", 0) != 18) throw new Fail("不支持的分享类型");
        JsonObject v = groupView(group(r.l("entity_id", -1)));
        String path = "/share/group-" + l(v, "id") + "-" + i(v, "balance_number") + ".png";
        st.files.put(path, Store.png(300, 400, i(v, "state") == 50 ? 0x2E9E5B : 0xF28C28));
        return path;
    }
}
