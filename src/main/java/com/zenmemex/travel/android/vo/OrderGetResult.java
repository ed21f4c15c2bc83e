/*
 * Holds one order's data as a serializable bean, with nested types for per-item detail lines,
 * travellers, add-on items and insurance records, and a static nested type for cost lines. Values
 * only enter through setters and leave through getters; nothing is validated or computed beyond
 * defaults for missing values. Many String getters turn null into an empty string, the base type
 * getter turns it into "--", and the order count and total price getters turn it into zero. The
 * remaining numeric, date and list getters return whatever was set, null included. The constructor
 * fills all five list fields with empty lists, so they stay non-null until a setter replaces them.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 获取订单详情
 *
 */
public class OrderGetResult implements Serializable {

    /**
     * Java serialization compares this id when reading a stream, so changing it makes instances
     * written with the old value fail with InvalidClassException; keeping it lets compatible field
     * additions or removals still load.
     */
    private static final long serialVersionUID = 3204834695736765468L;

    private Long id;
    private String order_no;
    private String out_order_no;
    private String base_type;
    private Long product_id;
    private String product_name;
    /**
     * The total, pay and discount amounts are independent fields; nothing here checks that the pay
     * price equals the total minus the discount, so any such relation depends on whoever fills the
     * object.
     */
    private BigDecimal total_price;
    private BigDecimal pay_price;
    private BigDecimal discount_price;
    /**
     * The numeric state and its label are set separately and never checked against each other; the
     * label getter only replaces null with an empty string. The same holds for pay_state and
     * pay_state_label.
     */
    private Integer state;
    private String state_label;
    private Integer pay_state;
    private String pay_state_label;
    /**
     * Dates are stored and returned by reference, so calling setTime on a Date obtained from a
     * getter also changes this order's value.
     */
    private Date expire_time;
    private String order_remark;
    private Date create_time;
    private Long app_id;
    private String app_name;
    private Long partner_id;
    private String partner_name;
    private Long scope_id;
    private String scope_name;
    private Long occasion_id;//场地id
    private String occasion_name;//场地名称
    private Long member_id;
    private String member_name;
    private String member_mobile;
    private String member_message;
    private String receiver_email;
    private String receiver_name;
    private String receiver_mobile;
    private String receiver_zip;
    private String receiver_address;
    /**
     * The flag fields are boxed Integers with no default, so code such as getIs_express() == 1
     * unboxes and throws NullPointerException when the flag was never set.
     */
    private Integer is_express;
    private BigDecimal express_price;
    private Integer is_invoice;
    private String invoice_title;
    private String invoice_details;
    private Integer invoice_deliver_type;
    private Integer certificate_type;
    private String certificate_no;
    private Long sku_id;
    private String sku_name;
    private String order_name;
    private Integer order_count;
    private Date order_time;
    private String logo_rsurl;
    private BigDecimal market_price;
    private BigDecimal sale_price;
    private Long activity_group_order_id; //不为空时为拼团
    /**
     * These list fields start as empty ArrayLists from the constructor; their setters accept null
     * and replace the list outright.
     */
    private List<OrderDetail> details;
    private List<Tourist> tourists;
    private List<AddItem> additems;
    private List<Insurance> insurances; //保险
    private List<CostDetail> costs;
    private Date reserve_start_time;
    private Date reserve_end_time;
    private String product_tags; //标签
    /**
     * The array is kept as given, with no copy on set or get, so writing into the returned array
     * changes this object's contents.
     */
    private String[] pay_channels;

    public String[] getPay_channels() {
        return pay_channels;
    }

    public void setPay_channels(String[] pay_channels) {
        this.pay_channels = pay_channels;
    }

    public Long getActivity_group_order_id() {
        return activity_group_order_id;
    }

    public void setActivity_group_order_id(Long activity_group_order_id) {
        this.activity_group_order_id = activity_group_order_id;
    }

    public Date getReserve_end_time() {
        return reserve_end_time;
    }

    public void setReserve_end_time(Date reserve_end_time) {
        this.reserve_end_time = reserve_end_time;
    }

    public Date getReserve_start_time() {
        return reserve_start_time;
    }

    public void setReserve_start_time(Date reserve_start_time) {
        this.reserve_start_time = reserve_start_time;
    }

    public String getProduct_tags() {
        return product_tags;
    }

    public void setProduct_tags(String product_tags) {
        this.product_tags = product_tags;
    }

    public Long getApp_id() {
        return app_id;
    }

    /**
     * Returns an empty string in place of null so display code can use it without a null check;
     * most String getters in this class follow the same rule, while the setters still store null
     * as given.
     */
    public String getApp_name() {
        return app_name == null ? "" : app_name;
    }

    public Long getPartner_id() {
        return partner_id;
    }

    public String getPartner_name() {
        return partner_name == null ? "" : partner_name;
    }

    public Long getScope_id() {
        return scope_id;
    }

    public String getScope_name() {
        return scope_name == null ? "" : scope_name;
    }

    public Long getOccasion_id() {
        return occasion_id;
    }

    public String getOccasion_name() {
        return occasion_name == null ? "" : occasion_name;
    }

    public Long getMember_id() {
        return member_id;
    }

    public String getMember_name() {
        return member_name == null ? "" : member_name;
    }

    public String getMember_mobile() {
        return member_mobile == null ? "" : member_mobile;
    }

    public String getMember_message() {
        return member_message == null ? "" : member_message;
    }

    public String getReceiver_email() {
        return receiver_email == null ? "" : receiver_email;
    }

    public String getReceiver_name() {
        return receiver_name == null ? "" : receiver_name;
    }

    public String getReceiver_mobile() {
        return receiver_mobile == null ? "" : receiver_mobile;
    }

    public String getReceiver_zip() {
        return receiver_zip == null ? "" : receiver_zip;
    }

    public String getReceiver_address() {
        return receiver_address == null ? "" : receiver_address;
    }

    /**
     * No default here: an unset express flag reads as null, unlike the String getters around it.
     */
    public Integer getIs_express() {
        return is_express;
    }

    /**
     * The express price and most other BigDecimal getters return null when unset; only
     * getTotal_price substitutes zero.
     */
    public BigDecimal getExpress_price() {
        return express_price;
    }

    public Integer getIs_invoice() {
        return is_invoice;
    }

    public String getInvoice_title() {
        return invoice_title == null ? "" : invoice_title;
    }

    public String getInvoice_details() {
        return invoice_details == null ? "" : invoice_details;
    }

    public Integer getInvoice_deliver_type() {
        return invoice_deliver_type;
    }

    public Integer getCertificate_type() {
        return certificate_type;
    }

    public String getCertificate_no() {
        return certificate_no == null ? "" : certificate_no;
    }

    public Long getId() {
        return id;
    }

    public String getOrder_no() {
        return order_no == null ? "" : order_no;
    }

    public String getOut_order_no() {
        return out_order_no == null ? "" : out_order_no;
    }

    /**
     * Unlike the other String getters, a missing base type reads as "--" rather than "";
     * OrderDetail.getBase_type has no such default and returns null.
     */
    public String getBase_type() {
        return base_type == null ? "--" : base_type;
    }

    public Long getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name == null ? "" : product_name;
    }

    public Long getSku_id() {
        return sku_id;
    }

    public String getSku_name() {
        return sku_name == null ? "" : sku_name;
    }

    public String getOrder_name() {
        return order_name == null ? "" : order_name;
    }

    public Date getOrder_time() {
        return order_time;
    }

    public String getLogo_rsurl() {
        return logo_rsurl == null ? "" : logo_rsurl;
    }

    /**
     * A null count reads as 0, so callers can unbox the result without a null check; the setter
     * still accepts and stores null.
     */
    public Integer getOrder_count() {
        return order_count == null ? 0 : order_count;
    }

    public BigDecimal getMarket_price() {
        return market_price;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    /**
     * A missing total reads as a new BigDecimal of 0 with scale 0, built on each call; compare it
     * with compareTo rather than equals, because equals also checks scale and 0 does not equal
     * 0.00.
     */
    public BigDecimal getTotal_price() {
        return total_price == null ? new BigDecimal(0) : total_price;
    }

    /**
     * Pay and discount amounts have no default and may be null, unlike the total above.
     */
    public BigDecimal getPay_price() {
        return pay_price;
    }

    public BigDecimal getDiscount_price() {
        return discount_price;
    }

    public Integer getState() {
        return state;
    }

    public String getState_label() {
        return state_label == null ? "" : state_label;
    }

    public Integer getPay_state() {
        return pay_state;
    }

    public String getPay_state_label() {
        return pay_state_label == null ? "" : pay_state_label;
    }

    public Date getExpire_time() {
        return expire_time;
    }

    public String getOrder_remark() {
        return order_remark == null ? "" : order_remark;
    }

    public Date getCreate_time() {
        return create_time;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this order; after
     * setDetails(null) this returns null. The other list getters behave the same way.
     */
    public List<OrderDetail> getDetails() {
        return details;
    }

    public List<Tourist> getTourists() {
        return tourists;
    }

    public List<AddItem> getAdditems() {
        return additems;
    }

    /**
     * Starts as the empty list from the constructor; setInsurances replaces it, null included.
     */
    public List<Insurance> getInsurances() {
        return insurances;
    }

    public void setInsurances(List<Insurance> insurances) {
        this.insurances = insurances;
    }

    public List<CostDetail> getCosts() {
        return costs;
    }

    //构造方法：初始化列表字段
    public OrderGetResult() {
        // Every list starts empty so a freshly built order can be iterated at once; the order of
        // these five assignments does not matter.
        details = new ArrayList<OrderDetail>();
        tourists = new ArrayList<Tourist>();
        additems = new ArrayList<AddItem>();
        costs = new ArrayList<>();
        insurances = new ArrayList<>();
    }

    /**
     * 费用明细
     */
    public static class CostDetail implements Serializable {
        /**
         * CostDetail is a static nested class, so unlike the other nested types it holds no
         * reference to an enclosing OrderGetResult and can be created on its own with new
         * OrderGetResult.CostDetail().
         */
        private static final long serialVersionUID = 1L;
        private String cost_name;
        private Integer cost_type;
        /**
         * Amount, unit price and count are separate fields with no check between them; a price of
         * 50 and a count of 2 can sit beside any amount, not only 100.
         */
        private BigDecimal cost_amount;
        private BigDecimal cost_price;
        private Integer cost_count;
        private String cost_type_label;

        /**
         * Only the name and the type label default to an empty string; the numeric getters of this
         * class return null when unset.
         */
        public String getCost_name() {
            return cost_name == null ? "" : cost_name;
        }

        public void setCost_name(String cost_name) {
            this.cost_name = cost_name;
        }

        public Integer getCost_type() {
            return cost_type;
        }

        public void setCost_type(Integer cost_type) {
            this.cost_type = cost_type;
        }

        public BigDecimal getCost_amount() {
            return cost_amount;
        }

        public void setCost_amount(BigDecimal cost_amount) {
            this.cost_amount = cost_amount;
        }

        public BigDecimal getCost_price() {
            return cost_price;
        }

        public void setCost_price(BigDecimal cost_price) {
            this.cost_price = cost_price;
        }

        public Integer getCost_count() {
            return cost_count;
        }

        public void setCost_count(Integer cost_count) {
            this.cost_count = cost_count;
        }

        public String getCost_type_label() {
            return cost_type_label == null ? "" : cost_type_label;
        }

        public void setCost_type_label(String cost_type_label) {
            this.cost_type_label = cost_type_label;
        }
    }

    /**
     * OrderDetail is an inner (non-static) class, so each instance carries a hidden reference to
     * the OrderGetResult that created it and must be made as order.new OrderDetail(); serializing
     * one also writes that enclosing order.
     */
    public class OrderDetail implements Serializable {

        private static final long serialVersionUID = 56659689960087726L;

        private Long sku_detail_id;
        private String sku_detail_name;
        private Long merchant_id; //商家ID
        private String merchant_name;//商家名称
        private String base_type;
        private String store_model;//券码使用方式
        private String take_address;//取券地址
        private String take_notice;//取券提醒
        private Integer state;//详单状态：60待使用；70已使用；71进行中；72待评价；73已完成；74退款中；75已退款；76待入住；77已入住；78已离店；79出票中；80已出票；81使用中；82已过期，83已出发，84行程结束，85签约中，86签约完成
        /**
         * The label is set independently of the numeric state; nothing here keeps the two in step.
         */
        private String state_label;//详单状态：60待使用；70已使用；71进行中；72待评价；73已完成；74退款中；75已退款 ；76待入住 ；77已入住 ；78已离店；79出票中；80已出票；81使用中；82已过期，83已出发，84行程结束，85签约中，86签约完成
        private Date tour_date;//游玩时间
        private String bill_no;//门票账号
        private String bill_pwd;//门票密码
        private Date bill_start_date;//可检票起始时间
        private Date bill_end_date;//可检票结束时间
        private String bill_not_use_dates;//非使用日
        private Date screening_start_time;//电影放映场次时间
        private Date screening_end_time;//电影结束场次时间
        /**
         * A primitive int, so an unset total reads as 0 rather than null and cannot signal a
         * missing value the way the Integer counts in this class can.
         */
        private int total_product_count;//总票数
        private Date checkin_time;//入住起始时间
        private Date checkout_time;//入住结束时间
        private Integer checkin_days;//入住天数
        private Integer day_num;//行程天数
        private Date depart_date; //出发日期
        private Long dapart_id; //出发地id
        private Integer adult_count;//成人数量
        private Integer child_count;//儿童数量
        private Integer is_econtract;//是否需要签约,0:否，1:是
        private String econtract_no;//订单签约编号
        private String econtract_token;//签约令牌
        /**
         * Held as a String, so the sign-state codes arrive as text, for example "2" rather than 2,
         * and must be compared as strings.
         */
        private String econtract_state;//签约状态,1:待签约、2：已签约、3：审核失败、4：审核中、5：已完结、6：已取消

        public Long getSku_detail_id() {
            return sku_detail_id;
        }

        public void setSku_detail_id(Long sku_detail_id) {
            this.sku_detail_id = sku_detail_id;
        }

        /**
         * A missing detail name reads as an empty string; most other getters in this class return
         * null when unset.
         */
        public String getSku_detail_name() {
            return sku_detail_name == null ? "" : sku_detail_name;
        }

        public void setSku_detail_name(String sku_detail_name) {
            this.sku_detail_name = sku_detail_name;
        }

        public Long getMerchant_id() {
            return merchant_id;
        }

        public void setMerchant_id(Long merchant_id) {
            this.merchant_id = merchant_id;
        }

        public String getMerchant_name() {
            return merchant_name == null ? "" : merchant_name;
        }

        public void setMerchant_name(String merchant_name) {
            this.merchant_name = merchant_name;
        }

        /**
         * Returns null when unset, unlike the enclosing order's getBase_type, which substitutes
         * "--".
         */
        public String getBase_type() {
            return base_type;
        }

        public void setBase_type(String base_type) {
            this.base_type = base_type;
        }

        public int getTotal_product_count() {
            return total_product_count;
        }

        public void setTotal_product_count(int total_product_count) {
            this.total_product_count = total_product_count;
        }

        /**
         * The coupon-use fields have no defaults and may be null.
         */
        public String getStore_model() {
            return store_model;
        }

        public void setStore_model(String store_model) {
            this.store_model = store_model;
        }

        public String getTake_address() {
            return take_address;
        }

        public void setTake_address(String take_address) {
            this.take_address = take_address;
        }

        public String getTake_notice() {
            return take_notice;
        }

        public void setTake_notice(String take_notice) {
            this.take_notice = take_notice;
        }

        public Integer getState() {
            return state;
        }

        public void setState(Integer state) {
            this.state = state;
        }

        /**
         * Only the label is defaulted to an empty string; getState returns null for an unset
         * state.
         */
        public String getState_label() {
            return state_label == null ? "" : state_label;
        }

        public void setState_label(String state_label) {
            this.state_label = state_label;
        }

        public Date getTour_date() {
            return tour_date;
        }

        public void setTour_date(Date tour_date) {
            this.tour_date = tour_date;
        }

        /**
         * The ticket account reads as "" when missing, while getBill_pwd below returns null, so
         * the two need different empty checks.
         */
        public String getBill_no() {
            return bill_no == null ? "" : bill_no;
        }

        public void setBill_no(String bill_no) {
            this.bill_no = bill_no;
        }

        public String getBill_pwd() {
            return bill_pwd;
        }

        public void setBill_pwd(String bill_pwd) {
            this.bill_pwd = bill_pwd;
        }

        /**
         * Start and end check-in dates are stored separately with no check that the start comes
         * before the end.
         */
        public Date getBill_end_date() {
            return bill_end_date;
        }

        public void setBill_end_date(Date bill_end_date) {
            this.bill_end_date = bill_end_date;
        }

        public Date getBill_start_date() {
            return bill_start_date;
        }

        public void setBill_start_date(Date bill_start_date) {
            this.bill_start_date = bill_start_date;
        }

        /**
         * The non-use days are kept as one unparsed string; any splitting into dates is left to
         * the caller.
         */
        public String getBill_not_use_dates() {
            return bill_not_use_dates;
        }

        public void setBill_not_use_dates(String bill_not_use_dates) {
            this.bill_not_use_dates = bill_not_use_dates;
        }

        public Date getScreening_start_time() {
            return screening_start_time;
        }

        public void setScreening_start_time(Date screening_start_time) {
            this.screening_start_time = screening_start_time;
        }

        public Date getScreening_end_time() {
            return screening_end_time;
        }

        public void setScreening_end_time(Date screening_end_time) {
            this.screening_end_time = screening_end_time;
        }

        public Date getCheckin_time() {
            return checkin_time;
        }

        public void setCheckin_time(Date checkin_time) {
            this.checkin_time = checkin_time;
        }

        public Date getCheckout_time() {
            return checkout_time;
        }

        public void setCheckout_time(Date checkout_time) {
            this.checkout_time = checkout_time;
        }

        /**
         * Stored as given, not computed from the check-in and check-out times; for a stay from the
         * 1st to the 3rd nothing here forces this value to be 2.
         */
        public Integer getCheckin_days() {
            return checkin_days;
        }

        public void setCheckin_days(Integer checkin_days) {
            this.checkin_days = checkin_days;
        }

        public Integer getDay_num() {
            return day_num;
        }

        public void setDay_num(Integer day_num) {
            this.day_num = day_num;
        }

        /**
         * Returns the raw Integer, so an unset flag is null rather than 0 and needs a null check
         * before unboxing.
         */
        public Integer getIs_econtract() {
            return is_econtract;
        }

        public void setIs_econtract(Integer is_econtract) {
            this.is_econtract = is_econtract;
        }

        public String getEcontract_no() {
            return econtract_no;
        }

        public void setEcontract_no(String econtract_no) {
            this.econtract_no = econtract_no;
        }

        public String getEcontract_token() {
            return econtract_token;
        }

        public void setEcontract_token(String econtract_token) {
            this.econtract_token = econtract_token;
        }

        public String getEcontract_state() {
            return econtract_state;
        }

        public void setEcontract_state(String econtract_state) {
            this.econtract_state = econtract_state;
        }

        public Long getDapart_id() {
            return dapart_id;
        }

        public void setDapart_id(Long dapart_id) {
            this.dapart_id = dapart_id;
        }

        public Date getDepart_date() {
            return depart_date;
        }

        public void setDepart_date(Date depart_date) {
            this.depart_date = depart_date;
        }

        /**
         * Adult and child counts are independent of total_product_count; nothing here requires
         * them to add up to it.
         */
        public Integer getAdult_count() {
            return adult_count;
        }

        public void setAdult_count(Integer adult_count) {
            this.adult_count = adult_count;
        }

        public Integer getChild_count() {
            return child_count;
        }

        public void setChild_count(Integer child_count) {
            this.child_count = child_count;
        }
    }

    /**
     * Tourist is also a non-static inner class: instances need an enclosing order, created as
     * order.new Tourist(), and serializing one also writes that order.
     */
    public class Tourist implements Serializable {

        private static final long serialVersionUID = 1364856813892598124L;

        private String name;
        private String people_type;
        private String id_card_type; //身份证类型
        private String id_card_number;//身份证号
        private String gender_label;//性别
        private String mobile;
        /**
         * The birthday is plain text with no parsing or format check in this class.
         */
        private String birthday;

        /**
         * Name, ID number and mobile default to an empty string when null; people type, ID type,
         * gender label and birthday return null.
         */
        public String getName() {
            return name == null ? "" : name;
        }

        public String getPeople_type() {
            return people_type;
        }

        public String getId_card_type() {
            return id_card_type;
        }

        public String getId_card_number() {
            return id_card_number == null ? "" : id_card_number;
        }

        public String getGender_label() {
            return gender_label;
        }

        public String getMobile() {
            return mobile == null ? "" : mobile;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPeople_type(String people_type) {
            this.people_type = people_type;
        }

        public void setId_card_type(String id_card_type) {
            this.id_card_type = id_card_type;
        }

        public void setId_card_number(String id_card_number) {
            this.id_card_number = id_card_number;
        }

        public void setGender_label(String gender_label) {
            this.gender_label = gender_label;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }
    }

    /**
     * AddItem is a non-static inner class tied to an enclosing order, created as order.new
     * AddItem().
     */
    public class AddItem implements Serializable {
        private static final long serialVersionUID = 3572835057303812149L;
        private String item_name;
        private Integer item_count;
        /**
         * Prices here are held as text rather than BigDecimal, so arithmetic needs parsing first;
         * nothing checks that the total equals the item price times the count.
         */
        private String item_price;
        private String total_price;
        private String remark; //备注
        private String base_type; //基础类型

        public Integer getItem_count() {
            return item_count;
        }

        public String getItem_name() {
            return item_name == null ? "" : item_name;
        }

        /**
         * The item price reads as "" when unset, while getTotal_price below returns null, so the
         * two price fields need different empty checks.
         */
        public String getItem_price() {
            return item_price == null ? "" : item_price;
        }

        public String getTotal_price() {
            return total_price;
        }

        public String getBase_type() {
            return base_type;
        }

        public String getRemark() {
            return remark;
        }

        public void setItem_count(Integer item_count) {
            this.item_count = item_count;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public void setItem_price(String item_price) {
            this.item_price = item_price;
        }

        public void setTotal_price(String total_price) {
            this.total_price = total_price;
        }

        public void setBase_type(String base_type) {
            this.base_type = base_type;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    /**
     * 保险记录
     */
    public class Insurance implements Serializable {
        /**
         * Insurance is a non-static inner class like OrderDetail, so each record holds a reference
         * to its enclosing order and is serialized along with it.
         */
        private static final long serialVersionUID = 3139988841391211265L;
        private String name;
        private Long id;
        private String type;
        private Integer count;
        /**
         * The two prices are independent fields; neither is derived from the count or from the
         * other.
         */
        private BigDecimal total_price;//售价
        private BigDecimal sale_price;//销售额：结算价
        private String descs; //说明

        /**
         * Only the name is defaulted to an empty string; id, type, count, prices and description
         * return null when unset.
         */
        public String getName() {
            return name == null ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Returns the raw Integer, so a record with no count gives null rather than 0.
         */
        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public BigDecimal getTotal_price() {
            return total_price;
        }

        public void setTotal_price(BigDecimal total_price) {
            this.total_price = total_price;
        }

        public BigDecimal getSale_price() {
            return sale_price;
        }

        public void setSale_price(BigDecimal sale_price) {
            this.sale_price = sale_price;
        }

        public String getDescs() {
            return descs;
        }

        public void setDescs(String descs) {
            this.descs = descs;
        }
    }

    /**
     * Setters store values exactly as given, including null; defaults are applied only when
     * reading through the matching getters, so after setApp_name(null), getApp_name returns "".
     */
    public void setApp_id(Long app_id) {
        this.app_id = app_id;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setPartner_id(Long partner_id) {
        this.partner_id = partner_id;
    }

    public void setPartner_name(String partner_name) {
        this.partner_name = partner_name;
    }

    public void setScope_id(Long scope_id) {
        this.scope_id = scope_id;
    }

    public void setScope_name(String scope_name) {
        this.scope_name = scope_name;
    }

    public void setOccasion_id(Long occasion_id) {
        this.occasion_id = occasion_id;
    }

    public void setOccasion_name(String occasion_name) {
        this.occasion_name = occasion_name;
    }

    public void setMember_id(Long member_id) {
        this.member_id = member_id;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public void setMember_mobile(String member_mobile) {
        this.member_mobile = member_mobile;
    }

    public void setMember_message(String member_message) {
        this.member_message = member_message;
    }

    public void setReceiver_email(String receiver_email) {
        this.receiver_email = receiver_email;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public void setReceiver_mobile(String receiver_mobile) {
        this.receiver_mobile = receiver_mobile;
    }

    public void setReceiver_zip(String receiver_zip) {
        this.receiver_zip = receiver_zip;
    }

    public void setReceiver_address(String receiver_address) {
        this.receiver_address = receiver_address;
    }

    public void setIs_express(Integer is_express) {
        this.is_express = is_express;
    }

    public void setExpress_price(BigDecimal express_price) {
        this.express_price = express_price;
    }

    public void setIs_invoice(Integer is_invoice) {
        this.is_invoice = is_invoice;
    }

    public void setInvoice_title(String invoice_title) {
        this.invoice_title = invoice_title;
    }

    public void setInvoice_details(String invoice_details) {
        this.invoice_details = invoice_details;
    }

    public void setInvoice_deliver_type(Integer invoice_deliver_type) {
        this.invoice_deliver_type = invoice_deliver_type;
    }

    public void setCertificate_type(Integer certificate_type) {
        this.certificate_type = certificate_type;
    }

    public void setCertificate_no(String certificate_no) {
        this.certificate_no = certificate_no;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOut_order_no(String out_order_no) {
        this.out_order_no = out_order_no;
    }

    /**
     * Storing null here makes getBase_type return "--", not null.
     */
    public void setBase_type(String base_type) {
        this.base_type = base_type;
    }

    public void setProduct_id(Long product_id) {
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setSku_id(Long sku_id) {
        this.sku_id = sku_id;
    }

    public void setSku_name(String sku_name) {
        this.sku_name = sku_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public void setOrder_time(Date order_time) {
        this.order_time = order_time;
    }

    public void setLogo_rsurl(String logo_rsurl) {
        this.logo_rsurl = logo_rsurl;
    }

    /**
     * Storing null here makes getOrder_count return 0.
     */
    public void setOrder_count(Integer order_count) {
        this.order_count = order_count;
    }

    public void setMarket_price(BigDecimal market_price) {
        this.market_price = market_price;
    }

    public void setSale_price(BigDecimal sale_price) {
        this.sale_price = sale_price;
    }

    /**
     * Storing null here makes getTotal_price return a zero BigDecimal, while getPay_price and
     * getDiscount_price stay null.
     */
    public void setTotal_price(BigDecimal total_price) {
        this.total_price = total_price;
    }

    public void setPay_price(BigDecimal pay_price) {
        this.pay_price = pay_price;
    }

    public void setDiscount_price(BigDecimal discount_price) {
        this.discount_price = discount_price;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setState_label(String state_label) {
        this.state_label = state_label;
    }

    public void setPay_state(Integer pay_state) {
        this.pay_state = pay_state;
    }

    public void setPay_state_label(String pay_state_label) {
        this.pay_state_label = pay_state_label;
    }

    public void setExpire_time(Date expire_time) {
        this.expire_time = expire_time;
    }

    public void setOrder_remark(String order_remark) {
        this.order_remark = order_remark;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    /**
     * Replaces the list created by the constructor; passing null makes getDetails return null and
     * removes the non-null guarantee. The same applies to the other list setters below.
     */
    public void setDetails(List<OrderDetail> details) {
        this.details = details;
    }

    public void setTourists(List<Tourist> tourists) {
        this.tourists = tourists;
    }

    public void setAdditems(List<AddItem> additems) {
        this.additems = additems;
    }

    public void setCosts(List<CostDetail> costs) {
        this.costs = costs;
    }
}
