/*
 * Describes one product as a row of the ORMLite table product_detail: descriptive text, supplier
 * details, traveller, room and meal counts, sale and flash-sale times kept as strings, coin limits
 * and BigDecimal prices. Each field marked @DatabaseField becomes a column. composePackage is not
 * marked, so only its text twin composePackageStr is stored, and nothing here converts between
 * them. Many primitive fields have two setters, one taking the wrapper type and one the primitive,
 * both writing the same field; the wrapper versions unbox and throw NullPointerException on null.
 * product_id is the exception: it is stored as a Long but read back as a long.
 */
package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * ORMLite builds rows reflectively and needs a no-argument constructor; the implicit default one
 * serves because none is declared.
 */
@DatabaseTable(tableName = "product_detail")
public class ProductDetail implements Serializable {
    /**
     * Equals the product_id field name, which ORMLite uses as the column name when the annotation
     * gives none, so it can be passed to query builders, for example where().eq(PRODUCT_ID,
     * value).
     */
    public static final String PRODUCT_ID = "product_id";

    /**
     * Fixed stream id; Java serialization refuses a stored instance whose id differs, so leave it
     * unchanged while serialized forms must stay readable.
     */
    private static final long serialVersionUID = 7735661498984291622L;
    /**
     * 状态 1：上架，2：下架
     */
    @DatabaseField
    private int state;

    /**
     * 出发城市名
     */
    @DatabaseField
    private String start_city_name;

    /**
     * 儿童定义
     */
    @DatabaseField
    private String child_define;

    /** 标签，多个标签用|分割 */
    @DatabaseField
    private String tags;

    /**
     * 主键
     */
    @DatabaseField(generatedId = true, unique = true)
    private long id;

    /**
     * 产品编号
     */
    @DatabaseField
    private String product_no;

    /**
     * 横幅图片的resourceUrl
     */
    @DatabaseField
    private String banner_rsurl;

    public String getBanner_rsurl() {
        return banner_rsurl;
    }

    public void setBanner_rsurl(String banner_rsurl) {
        this.banner_rsurl = banner_rsurl;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    @DatabaseField
    private String brand_name;

    /**
     * 套餐(组合产品)类型(普通or套餐)="package";普通="product";自由行="individual_travel";
     * 跟团游="bus_travel";酒店="hotel"
     */
    @DatabaseField
    private String base_type;

    /**
     * 产品名称
     */
    @DatabaseField
    private String product_name;

    /**
     * logo图片的resourceUrl
     */
    @DatabaseField
    private String logo_rsurl;

    /**
     * 位置经纬度坐标
     */
    @DatabaseField
    private String coordinate;

    /**
     * 产品亮点
     */
    @DatabaseField
    private String product_feature;

    /**
     * 费用说明
     */
    @DatabaseField
    private String cost_explain;

    /**
     * 预订须知
     */
    @DatabaseField
    private String buy_know;

    /**
     * 景点详情
     */
    @DatabaseField
    private String product_desc;

    /**
     * 目的地
     */
    @DatabaseField
    private String origin;

    /**
     * 行程详情
     */
    @DatabaseField
    private String trip_details;

    /**
     * 行程详情图片
     */
    @DatabaseField
    private String trip_details_rsurl;

    /**
     * 交通信息
     */
    @DatabaseField
    private String traffic_info;

    /**
     * 开始销售时间
     */
    @DatabaseField
    private String sale_start_date;

    /**
     * 截至销售时间
     */
    @DatabaseField
    private String sale_end_date;

    /**
     * 景点供应商
     */
    @DatabaseField
    private String supplier_name;

    /**
     * 供应商联系人电话
     */
    @DatabaseField
    private String supplier_phone;

    /**
     * 供应商ID
     */
    @DatabaseField
    private long supplier_id;

    /**
     * 供应商地址
     */
    @DatabaseField
    private String supplier_address;

    /**
     * 本人游 1;他人游 2
     */
    @DatabaseField
    private int travel_type;

    /**
     * 配额的数量(游玩人数) 1-9人
     */
    @DatabaseField
    private int quota_count;

    /**
     * 门票使用方式
     */
    @DatabaseField
    private int ticket_use_mode;

    /**
     * 门票使用天数(游玩天数)
     */
    @DatabaseField
    private int ticket_use_days;

    /**
     * 天数
     */
    @DatabaseField
    private int day_num;

    /**
     * 每间房间里安排的人数
     */
    @DatabaseField
    private int people_num_each_room;

    /**
     * 组成套餐的产品(酒店,门票等)
     */
    private List<SkuDetail> composePackage;

    /**
     * Persisted text form of composePackage. After a row is loaded, composePackage stays null and
     * this string is all that came back; saving a row stores whatever this string holds, not the
     * list.
     */
    @DatabaseField
    private String composePackageStr;

    /**
     * 点赞数
     */
    @DatabaseField
    private long praises;

    /**
     * 收藏数
     */
    @DatabaseField
    private int favorites;

    /**
     * 是否秒杀活动,1表示是,0表示否
     */
    @DatabaseField
    private int is_seckill;

    /**
     * 秒杀开始时间
     */
    @DatabaseField
    private String seckill_start_time;

    /**
     * 秒杀结束时间
     */
    @DatabaseField
    private String seckill_end_time;

    /**
     * 当前服务器时间
     */
    @DatabaseField
    private String current_time;

    /**
     * 是否能使用旅票 0:不能 1:可以
     */
    @DatabaseField
    private int can_use_coin;

    /**
     * 旅票上限（绝对值，单位：分）
     */
    @DatabaseField
    private int coin_limit;

    /** VIP旅票上限（绝对值，单位：分） */
    @DatabaseField
    private int vip_coin_limit;

    /**
     * 价格表ID
     */
    @DatabaseField
    private long price_id;

    /**
     * 市场价
     */
    @DatabaseField
    private BigDecimal market_price;

    /**
     * 售价（结算价）
     */
    @DatabaseField
    private BigDecimal sale_price;
    /**
     * VIP售价（结算价）
     */
    @DatabaseField
    private BigDecimal vip_sale_price;

    /**
     * 套餐价格
     */
    @DatabaseField
    private BigDecimal pack_price;
    /**
     * VIP套餐价格
     */
    @DatabaseField
    private BigDecimal vip_pack_price;

    /**
     * 成人数量
     */
    @DatabaseField
    private int adult_num;

    /**
     * 儿童数量
     */
    @DatabaseField
    private int child_num;

    /**
     * 早餐次数
     */
    @DatabaseField
    private int breakfast;

    /**
     * 午餐次数
     */
    @DatabaseField
    private int lunch;

    /**
     * 晚餐次数
     */
    @DatabaseField
    private int dinner;

    /** 房间类型 */
    @DatabaseField
    private long room_type_id;

    /**
     * Returns 0 for a row whose state was never set, a value outside the two listed states.
     */
    public int getState() {
        return state;
    }

    /**
     * Accepts any int; nothing restricts it to the two listed states.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getChild_define() {
        return child_define;
    }

    public void setChild_define(String child_define) {
        this.child_define = child_define;
    }

    /**
     * Returns the row key that ORMLite generates on insert; it is 0 before the row is created and
     * is unrelated to product_id.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getComposePackageStr() {
        return composePackageStr;
    }

    public void setComposePackageStr(String composePackageStr) {
        this.composePackageStr = composePackageStr;
    }

    public int getTravel_type() {
        return travel_type;
    }

    /**
     * Unboxes its argument, so a null Integer throws NullPointerException; the int overload
     * further down writes the same field.
     */
    public void setTravel_type(Integer travel_type) {
        this.travel_type = travel_type;
    }

    public int getQuota_count() {
        return quota_count;
    }

    /**
     * Stores any value: nothing here holds the count to the 1–9 range given in the field note.
     */
    public void setQuota_count(Integer quota_count) {
        this.quota_count = quota_count;
    }

    /**
     * product_id is a Long, so this primitive return unboxes it and throws NullPointerException
     * when no id has been set or loaded.
     */
    public long getProduct_id() {
        return product_id;
    }

    /**
     * Unlike the other wrapper setters, this stores null as given because the field itself is a
     * Long; the failure then shows up in getProduct_id.
     */
    public void setProduct_id(Long product_id) {
        this.product_id = product_id;
    }

    public String getProduct_no() {
        return product_no;
    }

    public void setProduct_no(String product_no) {
        this.product_no = product_no;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getBase_type() {
        return base_type;
    }

    public void setBase_type(String base_type) {
        this.base_type = base_type;
    }

    /**
     * BigDecimal fields start as null, so price arithmetic needs a null check; the other four
     * price getters behave the same.
     */
    public BigDecimal getMarket_price() {
        return market_price;
    }

    public void setMarket_price(BigDecimal market_price) {
        this.market_price = market_price;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public void setSale_price(BigDecimal sale_price) {
        this.sale_price = sale_price;
    }

    public BigDecimal getVip_sale_price() {
        return vip_sale_price;
    }

    public void setVip_sale_price(BigDecimal vip_sale_price) {
        this.vip_sale_price = vip_sale_price;
    }

    public BigDecimal getPack_price() {
        return pack_price;
    }

    public void setPack_price(BigDecimal pack_price) {
        this.pack_price = pack_price;
    }

    public BigDecimal getVip_pack_price() {
        return vip_pack_price;
    }

    public void setVip_pack_price(BigDecimal vip_pack_price) {
        this.vip_pack_price = vip_pack_price;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public void setLogo_rsurl(String logo_rsurl) {
        this.logo_rsurl = logo_rsurl;
    }

    public String getCoordinate() {
        return coordinate;
    }

    /**
     * Stored as one string; nothing here splits or validates it.
     */
    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getProduct_feature() {
        return product_feature;
    }

    public void setProduct_feature(String product_feature) {
        this.product_feature = product_feature;
    }

    public String getCost_explain() {
        return cost_explain;
    }

    public void setCost_explain(String cost_explain) {
        this.cost_explain = cost_explain;
    }

    public String getBuy_know() {
        return buy_know;
    }

    public void setBuy_know(String buy_know) {
        this.buy_know = buy_know;
    }

    public String getTraffic_info() {
        return traffic_info;
    }

    public void setTraffic_info(String traffic_info) {
        this.traffic_info = traffic_info;
    }

    /**
     * Sale window bounds are kept as text and never compared here; any date check is left to
     * callers.
     */
    public String getSale_start_date() {
        return sale_start_date;
    }

    public void setSale_start_date(String sale_start_date) {
        this.sale_start_date = sale_start_date;
    }

    public String getSale_end_date() {
        return sale_end_date;
    }

    public void setSale_end_date(String sale_end_date) {
        this.sale_end_date = sale_end_date;
    }

    public long getSupplier_id() {
        return supplier_id;
    }

    /**
     * Overload resolution sends a Long argument here and a long to setSupplier_id(long) below;
     * both write the same field, and only this one can fail on null.
     */
    public void setSupplier_id(Long supplier_id) {
        this.supplier_id = supplier_id;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public int getTicket_use_mode() {
        return ticket_use_mode;
    }

    public void setTicket_use_mode(Integer ticket_use_mode) {
        this.ticket_use_mode = ticket_use_mode;
    }

    public long getRoom_type_id() {
        return room_type_id;
    }

    /**
     * Unboxes, so a null Long throws; the long overload further down writes the same field.
     */
    public void setRoom_type_id(Long room_type_id) {
        this.room_type_id = room_type_id;
    }

    public String getSupplier_address() {
        return supplier_address;
    }

    public void setSupplier_address(String supplier_address) {
        this.supplier_address = supplier_address;
    }

    public String getSupplier_phone() {
        return supplier_phone;
    }

    public void setSupplier_phone(String supplier_phone) {
        this.supplier_phone = supplier_phone;
    }

    public long getPraises() {
        return praises;
    }

    public void setPraises(Long praises) {
        this.praises = praises;
    }

    /**
     * Returns the raw text with | between tags; String.split needs the pipe escaped as "\\|",
     * because a bare | is regex alternation and splits between every character.
     */
    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * warm_tips is declared just below its accessors; it is still a persisted column like the
     * other annotated fields.
     */
    public String getWarm_tips() {
        return warm_tips;
    }

    public void setWarm_tips(String warm_tips) {
        this.warm_tips = warm_tips;
    }

    /**
     * 温馨提示
     */
    @DatabaseField
    private String warm_tips;

    public String getTrip_details() {
        return trip_details;
    }

    public void setTrip_details(String trip_details) {
        this.trip_details = trip_details;
    }

    public String getTrip_details_rsurl() {
        return trip_details_rsurl;
    }

    public void setTrip_details_rsurl(String trip_details_rsurl) {
        this.trip_details_rsurl = trip_details_rsurl;
    }

    public String getStart_city_name() {
        return start_city_name;
    }

    public void setStart_city_name(String start_city_name) {
        this.start_city_name = start_city_name;
    }

    public int getDay_num() {
        return day_num;
    }

    public void setDay_num(Integer day_num) {
        this.day_num = day_num;
    }

    public int getPeople_num_each_room() {
        return people_num_each_room;
    }

    public void setPeople_num_each_room(Integer people_num_each_room) {
        this.people_num_each_room = people_num_each_room;
    }

    /**
     * Returns the in-memory list only; it is null after a database load because the list is not a
     * column.
     */
    public List<SkuDetail> getComposePackage() {
        return composePackage;
    }

    public void setComposePackage(List<SkuDetail> composePackage) {
        this.composePackage = composePackage;
    }

    /**
     * The field is a primitive long, so an unset price id reads as 0 rather than null, unlike the
     * Long price_id in PriceResult.
     */
    public long getPrice_id() {
        return price_id;
    }

    public void setPrice_id(Long price_id) {
        this.price_id = price_id;
    }

    public int getAdult_num() {
        return adult_num;
    }

    /**
     * Unboxing setter like the others; adult_num and child_num stay 0 until set.
     */
    public void setAdult_num(Integer adult_num) {
        this.adult_num = adult_num;
    }

    public int getChild_num() {
        return child_num;
    }

    public void setChild_num(Integer child_num) {
        this.child_num = child_num;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getTicket_use_days() {
        return ticket_use_days;
    }

    public void setTicket_use_days(Integer ticket_use_days) {
        this.ticket_use_days = ticket_use_days;
    }

    /**
     * Meal counts are plain ints starting at 0, so a row without meals and a row never filled read
     * the same.
     */
    public int getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(Integer breakfast) {
        this.breakfast = breakfast;
    }

    public int getLunch() {
        return lunch;
    }

    public void setLunch(Integer lunch) {
        this.lunch = lunch;
    }

    public int getDinner() {
        return dinner;
    }

    public void setDinner(Integer dinner) {
        this.dinner = dinner;
    }

    public int getCan_use_coin() {
        return can_use_coin;
    }

    public void setCan_use_coin(Integer can_use_coin) {
        this.can_use_coin = can_use_coin;
    }

    /**
     * The value is in fen, so 1,500 caps coin use at 15.00 yuan; getVip_coin_limit uses the same
     * unit.
     */
    public int getCoin_limit() {
        return coin_limit;
    }

    public void setCoin_limit(Integer coin_limit) {
        this.coin_limit = coin_limit;
    }

    public int getVip_coin_limit() {
        return vip_coin_limit;
    }

    public void setVip_coin_limit(Integer vip_coin_limit) {
        this.vip_coin_limit = vip_coin_limit;
    }

    /**
     * ticket_count is declared near the end of the class as a primitive int, so this returns 0 for
     * a row where it was never set.
     */
    public int getTicket_count() {
        return ticket_count;
    }

    public void setTicket_count(Integer ticket_count) {
        this.ticket_count = ticket_count;
    }

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(Integer favorites) {
        this.favorites = favorites;
    }

    /**
     * Server time arrives as text; this class does not parse it, and the flash-sale start and end
     * times are likewise plain strings.
     */
    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    /**
     * Returns 0 unless set, which reads as a non-flash-sale product under the field note's 1/0
     * scheme.
     */
    public int getIs_seckill() {
        return is_seckill;
    }

    public void setIs_seckill(Integer is_seckill) {
        this.is_seckill = is_seckill;
    }

    public String getSeckill_start_time() {
        return seckill_start_time;
    }

    public void setSeckill_start_time(String seckill_start_time) {
        this.seckill_start_time = seckill_start_time;
    }

    public String getSeckill_end_time() {
        return seckill_end_time;
    }

    public void setSeckill_end_time(String seckill_end_time) {
        this.seckill_end_time = seckill_end_time;
    }

    /**
     * The primitive overloads from here on mirror the wrapper setters above and assign the same
     * fields; a null Long or Integer can only reach the wrapper versions, which unbox it.
     */
    public void setSupplier_id(long supplier_id) {
        this.supplier_id = supplier_id;
    }

    public void setRoom_type_id(long room_type_id) {
        this.room_type_id = room_type_id;
    }

    public void setTicket_use_days(int ticket_use_days) {
        this.ticket_use_days = ticket_use_days;
    }

    public void setTicket_use_mode(int ticket_use_mode) {
        this.ticket_use_mode = ticket_use_mode;
    }

    public void setDay_num(int day_num) {
        this.day_num = day_num;
    }

    public void setPeople_num_each_room(int people_num_each_room) {
        this.people_num_each_room = people_num_each_room;
    }

    /**
     * A long argument selects this overload and a Long selects setPraises(Long), since Java
     * prefers a match without unboxing.
     */
    public void setPraises(long praises) {
        this.praises = praises;
    }

    public void setCan_use_coin(int can_use_coin) {
        this.can_use_coin = can_use_coin;
    }

    public void setCoin_limit(int coin_limit) {
        this.coin_limit = coin_limit;
    }

    public void setVip_coin_limit(int vip_coin_limit) {
        this.vip_coin_limit = vip_coin_limit;
    }

    public void setPrice_id(long price_id) {
        this.price_id = price_id;
    }

    public void setAdult_num(int adult_num) {
        this.adult_num = adult_num;
    }

    public void setChild_num(int child_num) {
        this.child_num = child_num;
    }

    public void setBreakfast(int breakfast) {
        this.breakfast = breakfast;
    }

    public void setLunch(int lunch) {
        this.lunch = lunch;
    }

    public void setDinner(int dinner) {
        this.dinner = dinner;
    }

    public void setQuota_count(int quota_count) {
        this.quota_count = quota_count;
    }

    public void setTravel_type(int travel_type) {
        this.travel_type = travel_type;
    }

    public void setTicket_count(int ticket_count) {
        this.ticket_count = ticket_count;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    /**
     * Any int is stored; the field note gives 1 for yes and 0 for no, and nothing here rejects
     * other values.
     */
    public void setIs_seckill(int is_seckill) {
        this.is_seckill = is_seckill;
    }

    /**
     * 库存(可预订数量)
     */
    @DatabaseField
    private int ticket_count;

    /**
     * 产品ID
     */
    @DatabaseField
    private Long product_id;

    /**
     * Never returns null: a missing tip comes back as an empty string, though the field itself may
     * still hold null and is stored that way.
     */
    public String getProduct_tips() {
        return product_tips == null ? "" : product_tips;
    }

    public void setProduct_tips(String product_tips) {
        this.product_tips = product_tips;
    }

    @DatabaseField
    private String product_tips;
}
