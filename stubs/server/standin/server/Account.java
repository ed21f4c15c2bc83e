// Stand-in for the app's backend (test double, not the real service): captcha, SMS codes,
// registration and login, the member's profile, uploads, favorites, history, contacts,
// coupons and coins. No SMS leaves this process: codes are printed on the console.
package standin.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static standin.server.J.*;

final class Account extends Area {
    private static final long CODE_TTL = 10 * 60000L;
    private final SecureRandom rnd = new SecureRandom();

    Account(StandInServer srv) {
        super(srv);
        on("emall.captcha.image", this::captcha);
        on("emall.member.signin", this::register);
        on("emall.member.login", this::login);
        on("emall.member.quicklogin", this::quickLogin);
        on("emall.member.mdpwd", this::password);
        on("emall.member.logout", r -> {
            st.sessions.remove(r.s("zenmemex_sessid", ""));
            return null;
        });
        on("emall.member.get", r -> st.memberView(need(r)));
        on("emall.member.update", this::update);
        on("emall.member.partners", r -> st.identities(need(r)));
        on("emall.member.realname.verify", this::realname);
        on("emall.upload.save", this::upload);
        on("emall.subscription.save", this::subscribe);
        on("emall.favorites.add", this::favorite);
        on("emall.favorites.delete", this::unfavorite);
        on("emall.favorites.list", r -> page(historyRows(st.favorites, need(r)), r));
        on("emall.viewhistory.list", r -> page(historyRows(st.history, need(r)), r));
        on("emall.contacts.list", this::contacts);
        on("emall.contacts.add", r -> saveContact(r, null));
        on("emall.contacts.update", r -> saveContact(r, contact(r)));
        on("emall.contacts.delete", r -> {
            st.contacts.remove(contact(r));
            return null;
        });
        on("emall.coupon.list", this::coupons);
        on("emall.coupon.get", this::coupon);
        on("emall.coupon.exchange", this::exchange);
        on("emall.coin.info", this::coinInfo);
        on("emall.coin.usage.list", this::coinUsage);
    }

    // ---- captcha and SMS ----

    private Object captcha(Req r) {
        StringBuilder text = new StringBuilder();
        for (int k = 0; k < Math.max(1, Math.min(8, r.i("length", 4))); k++) text.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(rnd.nextInt(32)));
        int rgb = 0xFFFFFF;
        try {
            String[] c = r.s("bg_color", "255,255,255").split(",");
            rgb = Integer.parseInt(c[0].trim()) << 16 | Integer.parseInt(c[1].trim()) << 8 | Integer.parseInt(c[2].trim());
        } catch (RuntimeException ignored) {
            // a malformed colour keeps white
        }
        String sign = UUID.randomUUID().toString();
        st.captchas.put(sign, o("text", text.toString(), "expire", now() + CODE_TTL));
        st.lastCaptcha = text.toString();
        System.out.println("[stand-in] captcha " + sign + ": " + text);
        byte[] png = Store.png(Math.min(400, r.i("width", 140)), Math.min(200, r.i("height", 50)), rgb, text.toString());
        return o("image", Base64.getEncoder().encodeToString(png), "sign_value", sign);
    }

    /** The captcha stays valid for several requests until it expires; case does not matter. */
    private void checkCaptcha(Req r) throws Fail {
        JsonObject c = st.captchas.get(r.s("captcha_sign", ""));
        if (c == null || l(c, "expire") < now() || !s(c, "text").equalsIgnoreCase(r.s("captcha_value", "")))
            throw new Fail("图形验证码错误，请重新输入");
    }

    private static String mobile(Req r) throws Fail {
        String m = r.s("mobile", "");
        if (!m.matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
        return m;
    }

    /** Makes a 4-digit code for the mobile and a temporary session that carries it. */
    private String sendCode(String mobile) {
        String code = String.format("%04d", rnd.nextInt(10000));
        String sid = "T" + UUID.randomUUID().toString().replace("-", "");
        st.sessions.put(sid, o("mobile", mobile, "code", code, "time", now()));
        st.smsCodes.put(mobile, code);
        System.out.println("[stand-in] SMS to " + mobile + ": verification code " + code);
        return sid;
    }

    /** A code request answers "failed" with the temporary session id, as the screens expect. */
    private Fail codeSent(String mobile, JsonObject data) {
        put(data, "zenmemex_sessid", sendCode(mobile));
        return new Fail("验证码已发送至手机" + mobile.substring(0, 3) + "****" + mobile.substring(7) + "，请注意查收", null, data);
    }

    /** The id of the temporary session whose code matches sms_code for this mobile. */
    private String checkSms(Req r, String mobile) throws Fail {
        String sid = r.s("zenmemex_sessid", null);
        for (Map.Entry<String, JsonObject> e : st.sessions.entrySet()) {
            JsonObject s = e.getValue();
            if ((sid == null || sid.equals(e.getKey())) && mobile.equals(s(s, "mobile")) && r.s("sms_code", "").equals(s(s, "code"))
                    && now() - l(s, "time") < CODE_TTL) return e.getKey();
        }
        throw new Fail("短信验证码错误或已过期");
    }

    private static void checkPassword(String pwd) throws Fail {
        if (pwd == null || pwd.length() < 6 || pwd.length() > 16) throw new Fail("密码长度须为6-16位");
    }

    // ---- register, login, password ----

    private JsonObject newMember(String mobile, long partnerId, String password) {
        long id = st.nextId();
        JsonObject m = o("id", id, "mobile", mobile, "_password", password, "name", "", "nickname", "游客" + mobile.substring(7),
                "user_type", "1", "is_certified", 0, "partner_id", partnerId, "invite_code", "ZM" + id, "zenmemex_user_id", 900000 + id);
        put(m, "_identities", Collections.singletonList(o("partner_id", partnerId, "is_vip", 0)));
        st.members.add(m);
        return m;
    }

    private static long partner(Req r) {
        long p = r.l("partner_id", 0);
        return p > 0 ? p : 100;
    }

    private Object register(Req r) throws Fail {
        checkCaptcha(r);
        String mobile = mobile(r);
        if (st.memberByMobile(mobile) != null) throw new Fail("该手机号已注册");
        if (!r.has("sms_code")) throw codeSent(mobile, new JsonObject());
        String sid = checkSms(r, mobile);
        checkPassword(r.s("password"));
        JsonObject m = newMember(mobile, partner(r), r.s("password"));
        st.sessions.remove(sid);
        return o("partners", st.identities(m));
    }

    /** The partner identity to log in with; asks for a choice when the member has several. */
    private long choosePartner(JsonObject m, Req r) throws Fail {
        List<JsonObject> ids = st.identities(m);
        for (JsonObject idn : ids) if (l(idn, "partner_id") == r.l("partner_id", 0)) return l(idn, "partner_id");
        if (ids.size() > 1) throw new Fail("请选择会员类型", null, o("partners", ids));
        return l(m, "partner_id");
    }

    private JsonObject loggedIn(JsonObject m, long partnerId, String sid) {
        put(m, "partner_id", partnerId);
        if (sid == null) sid = UUID.randomUUID().toString().replace("-", "");
        st.sessions.put(sid, o("member_id", l(m, "id"), "time", now()));
        return o("zenmemex_sessid", sid, "member", st.memberView(m));
    }

    private Object login(Req r) throws Fail {
        checkCaptcha(r);
        JsonObject m = st.memberByMobile(r.s("mobile", ""));
        if (m == null) throw new Fail("账号或密码错误");
        long partnerId = choosePartner(m, r);
        if (!s(m, "_password").equals(r.s("password"))) throw new Fail("账号或密码错误");
        return loggedIn(m, partnerId, null);
    }

    private Object quickLogin(Req r) throws Fail {
        checkCaptcha(r);
        String mobile = mobile(r);
        if (!r.has("sms_code")) throw codeSent(mobile, new JsonObject());
        String sid = checkSms(r, mobile);
        JsonObject m = st.memberByMobile(mobile);
        if (m == null) m = newMember(mobile, partner(r), UUID.randomUUID().toString());
        long partnerId = choosePartner(m, r);
        // The screens keep the temporary session id, so that session becomes the logged-in one.
        return loggedIn(m, partnerId, sid);
    }

    private Object password(Req r) throws Fail {
        if (r.s("old_passwd") != null) {
            JsonObject m = need(r);
            if (!s(m, "_password").equals(r.s("old_passwd"))) throw new Fail("原密码错误");
            checkPassword(r.s("new_passwd"));
            put(m, "_password", r.s("new_passwd"));
            return st.memberView(m);
        }
        checkCaptcha(r);
        String mobile = mobile(r);
        JsonObject m = st.memberByMobile(mobile);
        if (m == null) throw new Fail("该手机号未注册");
        List<JsonObject> ids = st.identities(m);
        if (!r.has("sms_code")) throw codeSent(mobile, o("partners", ids.size() > 1 ? ids : null));
        String sid = checkSms(r, mobile);
        checkPassword(r.s("new_passwd"));
        put(m, "_password", r.s("new_passwd"));
        st.sessions.remove(sid);
        return new JsonObject();
    }

    // ---- profile ----

    private Object update(Req r) throws Fail {
        JsonObject m = need(r);
        if (r.has("name")) put(m, "name", r.s("name", ""));
        if (r.has("gender")) {
            if (!r.s("gender", "").matches("[01]")) throw new Fail("性别无效");
            put(m, "gender_label", r.s("gender", "").equals("0") ? "男" : "女");
        }
        if (r.has("avatar_rsurl")) put(m, "avatar_rsurl", r.s("avatar_rsurl", ""));
        if (r.has("car_plate")) {
            if (!r.s("car_plate", "").matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}")) throw new Fail("车牌号格式不正确");
            put(m, "car_plate", r.s("car_plate", ""));
        }
        if (r.has("city")) put(m, "city", r.s("city", ""));
        if (r.has("default_partner_id")) {
            long pid = r.l("default_partner_id", 0);
            if (st.identities(m).stream().noneMatch(idn -> l(idn, "partner_id") == pid)) throw new Fail("您没有该会员身份");
            put(m, "partner_id", pid);
        }
        return st.memberView(m);
    }

    static boolean idCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int k = 0; k < 17; k++) sum += (id.charAt(k) - '0') * w[k];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private Object realname(Req r) throws Fail {
        JsonObject m = need(r);
        if (empty(r.s("user_name"))) throw new Fail("请输入真实姓名");
        if (!idCard(r.s("id_card_no", ""))) throw new Fail("身份证号码无效");
        String[] res = r.s("resource_ids", "").split(",");
        for (String id : res) {
            JsonObject up = id.trim().matches("\\d+") ? st.uploads.get(Long.valueOf(id.trim())) : null;
            if (res.length != 2 || up == null || l(up, "_owner") != l(m, "id")) throw new Fail("请上传身份证正反面照片");
        }
        put(m, "_real_name", r.s("user_name", ""));
        put(m, "id_card_number", r.s("id_card_no", "").toUpperCase());
        put(m, "real_state", 0);
        put(m, "is_certified", 0);
        return st.memberView(m);
    }

    /** The back office's decision on a pending real-name request or proposed activity. */
    boolean review(String what, long id, boolean pass) {
        if ("realname".equals(what)) {
            JsonObject m = st.memberById(id);
            if (m == null || !has(m, "real_state") || i(m, "real_state") != 0) return false;
            put(m, "real_state", pass ? 2 : -50);
            put(m, "is_certified", pass ? 1 : 0);
            if (pass) put(m, "name", s(m, "_real_name"));
            return true;
        }
        for (JsonObject a : st.proposals)
            if ("activity".equals(what) && l(a, "id") == id && i(a, "_state") == 0) {
                put(a, "_state", pass ? 1 : -1);
                return true;
            }
        return false;
    }

    private Object upload(Req r) throws Fail {
        JsonObject m = need(r);
        Req.Upload f = r.files.get("file");
        if (f == null || f.bytes.length == 0) throw new Fail("未收到文件");
        long id = st.nextId();
        String name = f.name == null ? "" : f.name;
        String path = "/upload/" + id + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
        st.files.put(path, f.bytes);
        JsonObject res = o("id", id, "url", path, "name", path, "describe", "", "_owner", l(m, "id"), "_classify", r.i("classify", 1),
                "_entity_type_id", r.l("entity_type_id", 0), "_entity_id", r.l("entity_id", 0));
        st.uploads.put(id, res);
        return res;
    }

    private Object subscribe(Req r) throws Fail {
        JsonObject m = need(r);
        List<JsonObject> subs = new ArrayList<>();
        for (String id : r.arr("entity_ids")) {
            JsonObject col = st.columns.stream().filter(c -> s(c, "column_id").equals(id)).findFirst().orElse(null);
            if (col == null) throw new Fail("主题不存在：" + id);
            subs.add(o("entity_id", id, "entity_name", s(col, "column_name")));
        }
        put(m, "_subscriptions", subs);
        return st.memberView(m);
    }

    // ---- favorites and history ----

    private Object favorite(Req r) throws Fail {
        JsonObject m = need(r);
        JsonObject p = st.products.get(r.l("entity_id", -1));
        if (p == null) throw new Fail("商品不存在");
        if (st.favorite(m, l(p, "id")) == null) {
            st.favorites.add(o("id", st.nextId(), "_member", l(m, "id"), "entityTypeId", r.i("entity_type_id", 1), "entityId", l(p, "id"),
                    "link", st.base + "/wap/product/" + l(p, "id") + "?base_type=" + s(p, "base_type"), "description", s(p, "product_name"), "_time", now()));
            put(p, "favor_count", l(p, "favor_count") + 1);
            st.bump(l(m, "id"), "my_favorites_list");
        }
        return null;
    }

    private Object unfavorite(Req r) throws Fail {
        JsonObject m = need(r);
        JsonObject f = st.favorite(m, r.l("entity_id", -1));
        if (f != null) {
            st.favorites.remove(f);
            JsonObject p = st.products.get(l(f, "entityId"));
            put(p, "favor_count", Math.max(0, l(p, "favor_count") - 1));
            st.bump(l(m, "id"), "my_favorites_list");
        }
        return null;
    }

    /** The member's rows as HistoryVo, newest first, each with its product as entity. */
    private List<JsonObject> historyRows(List<JsonObject> rows, JsonObject m) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : rows) {
            if (l(h, "_member") != l(m, "id")) continue;
            JsonObject p = st.products.get(l(h, "entityId"));
            JsonObject e = o("id", l(p, "id"), "product_name", s(p, "product_name"), "product_no", s(p, "product_no"), "banner_rsurl", s(p, "banner_rsurl"),
                    "logo_rsurl", s(p, "logo_rsurl"), "sale_price", d(p, "sale_price"), "merchant_name", s(p, "merchant_name"),
                    "merchant_coords", s(p, "longitude") + "," + s(p, "latitude"), "merchant_address", s(p, "merchant_address"),
                    "merchant_id", l(p, "merchant_id"), "merchantId", l(p, "merchant_id"), "tags", s(p, "tags"), "favor_count", l(p, "favor_count"),
                    "mem_coin_limit", l(p, "mem_coin_limit"), "vip_coin_limit", l(p, "vip_coin_limit"), "base_type", s(p, "base_type"),
                    "sale_count", l(p, "sale_count"), "praise_count", l(p, "praise_count"), "view_count", l(p, "view_count"),
                    "buyKnow", s(p, "buy_know"), "costExplain", s(p, "cost_explain"), "productFeature", s(p, "product_feature"), "createTime", l(h, "_time"));
            out.add(put(copy(h), "entity", e));
        }
        out.sort(Comparator.comparingLong((JsonObject h) -> -l(h, "_time")));
        return out;
    }

    // ---- contacts ----

    private Object contacts(Req r) throws Fail {
        JsonObject m = need(r);
        int type = r.i("type", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.contacts) if (l(c, "_member") == l(m, "id") && (type == 0 || i(c, "_type") == type)) out.add(c);
        return page(out, r);
    }

    private JsonObject contact(Req r) throws Fail {
        JsonObject m = need(r);
        for (JsonObject c : st.contacts) if (l(c, "_member") == l(m, "id") && l(c, "id") == r.l("id", -1)) return c;
        throw new Fail("常用信息不存在");
    }

    private Object saveContact(Req r, JsonObject c) throws Fail {
        JsonObject m = need(r);
        if (empty(r.s("name"))) throw new Fail("请输入姓名");
        String mobile = mobile(r);
        String card = r.s("id_card_no", null);
        int cardType = r.i("id_card_type", 1);
        if (card != null && cardType == 1 && !idCard(card)) throw new Fail("身份证号码无效");
        if (c == null) st.contacts.add(c = o("id", st.nextId(), "_member", l(m, "id")));
        put(c, "name", r.s("name", ""));
        put(c, "mobile", mobile);
        put(c, "id_card_no", card);
        put(c, "id_card_type", card == null ? null : cardType);
        if (r.has("gender")) put(c, "gender_label", r.s("gender", "").equals("1") ? "女" : "男");
        put(c, "_type", card == null ? 1 : 2);
        return null;
    }

    // ---- coupons and coins ----

    private List<JsonObject> myCoupons(JsonObject m) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.coupons) if (l(c, "_member") == l(m, "id")) out.add(Store.refresh(c));
        return out;
    }

    private Object coupons(Req r) throws Fail {
        List<JsonObject> unused = new ArrayList<>(), invalid = new ArrayList<>(), used = new ArrayList<>();
        for (JsonObject c : myCoupons(need(r))) {
            int state = i(c, "state");
            (state == 0 ? unused : state == 2 || state == 3 ? invalid : used).add(c);
        }
        unused.sort(Comparator.comparingLong(c -> l(c, "end_time")));
        boolean first = pageNo(r) == 1;
        return o("total_used", used.size(), "total_unused", unused.size(), "invalid_unused", invalid.size(),
                "unused_list", first ? unused : new ArrayList<>(), "invalid_list", slice(invalid, r, 10), "used_list", first ? used : new ArrayList<>());
    }

    private Object coupon(Req r) throws Fail {
        for (JsonObject c : myCoupons(need(r))) if (l(c, "item_id") == r.l("item_id", -1)) return c;
        throw new Fail("优惠券不存在");
    }

    private Object exchange(Req r) throws Fail {
        JsonObject m = need(r);
        JsonObject code = st.code(r.s("coupon_code", ""));
        if (code == null) throw new Fail("优惠码不存在");
        if (l(code, "_until") < now()) throw new Fail("优惠码已过期");
        if (st.coupons.stream().anyMatch(c -> l(c, "_member") == l(m, "id") && s(c, "_code").equals(s(code, "code")))) throw new Fail("您已兑换过该优惠码");
        if (st.coupons.stream().filter(c -> s(c, "_code").equals(s(code, "code"))).count() >= l(code, "total")) throw new Fail("优惠码已被领完");
        return st.issueCoupon(m, code);
    }

    private Object coinInfo(Req r) throws Fail {
        JsonObject m = need(r);
        List<long[]> lots = st.coinLots(l(m, "id"));
        lots.sort(Comparator.comparingLong(x -> x[1]));
        List<JsonObject> soon = new ArrayList<>();
        int soonSum = 0;
        for (long[] lot : lots)
            if (lot[0] > 0 && lot[1] > now() && lot[1] < now() + 30 * DAY) {
                soon.add(o("invalid_coin", lot[0], "invalid_time", time(lot[1])));
                soonSum += lot[0];
            }
        return o("total_coin", st.coinBalance(l(m, "id")), "total_invalid", soonSum, "invalid_list", soon);
    }

    private Object coinUsage(Req r) throws Fail {
        JsonObject m = need(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.coins) if (l(c, "_member") == l(m, "id")) out.add(put(copy(c), "usage_time", time(l(c, "_time"))));
        out.sort(Comparator.comparingLong((JsonObject c) -> -l(c, "_time")).thenComparingLong(c -> -l(c, "_seq")));
        return page(out, r);
    }
}
