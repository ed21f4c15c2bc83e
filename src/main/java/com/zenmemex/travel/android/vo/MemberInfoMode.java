/*
 * Maps a member's profile to the ORMLite table member_info, keyed by a supplied id, with contact,
 * identity, partner, invite and birthday columns. Two lists, identities and subscriptions, have no
 * DatabaseField and live only in memory. Most string getters, and getIs_certified, replace null
 * with an empty string or 0, so readers never see null from them. The id, partner_id, real_state,
 * invite_code, zenmemex_user_id, birthday and list getters return raw values.
 */
package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 用户信息Mode
 *
 */
@DatabaseTable(tableName = MemberInfoMode.TAB_NAME)
public class MemberInfoMode implements Serializable {

    /**
     * The table annotation reads this constant, so the table name and the value that code uses in
     * queries stay the same.
     */
    public static final String TAB_NAME = "member_info";
    private static final long serialVersionUID = -7777943453551023258L;

    /**
     * id = true makes the supplied id the primary key. ORMLite does not generate it, so it has to
     * be set before the row is created.
     */
    @DatabaseField(id = true)
    private Integer id;//用户id

    @DatabaseField
    private String avatar_rsurl;

    @DatabaseField
    private String mobile;

    @DatabaseField
    private String gender_label;

    @DatabaseField
    private String name;

    @DatabaseField
    private String nickname;

    @DatabaseField
    private String user_type;

    @DatabaseField
    private String car_plate;

    @DatabaseField
    private String city;

    @DatabaseField
    private String id_card_number;

    /**
     * real_state is returned as stored and may be null, unlike is_certified, whose getter turns
     * null into 0.
     */
    @DatabaseField
    private Integer real_state;// 0=未实名验证，1=已经提交实名，未审核；2=已通过实名审核认证，3=实名认证失败

    @DatabaseField
    private Integer is_certified;

    /**
     * partner_id has no null default in its getter, so callers must handle null as well as 0.
     */
    @DatabaseField
    private Long partner_id;//最高权限的分销权限的分销ID 默认游游无：0

    @DatabaseField
    private String partner_name;//分销商名字

    @DatabaseField
    private String invite_code;//游客专属邀请码

    @DatabaseField
    private Long zenmemex_user_id;//优游聊用户ID

    /**
     * Only a getter is declared, and ORMLite writes this column into the field directly when
     * reading a row.
     */
    @DatabaseField
    private Date birthday;

    /**
     * Without DatabaseField these two lists are not persisted, so a member loaded from the table
     * has both lists null until they are set.
     */
    private List<LoginResult.PartnerType> identities;

    private List<MemberSubscriptionResult> subscriptions;

    public List<MemberSubscriptionResult> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<MemberSubscriptionResult> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public Long getZenmemex_user_id() {
        return zenmemex_user_id;
    }

    public void setZenmemex_user_id(Long zenmemex_user_id) {
        this.zenmemex_user_id = zenmemex_user_id;
    }

    public Date getBirthday() {
        return birthday;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The stored field may be null, but this getter returns "" in that case, so an empty string
     * and a missing value look the same to callers.
     */
    public String getAvatar_rsurl() {
        return avatar_rsurl == null ? "" : avatar_rsurl;
    }

    public void setAvatar_rsurl(String avatar_rsurl) {
        this.avatar_rsurl = avatar_rsurl;
    }

    public String getMobile() {
        return mobile == null ? "" : mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUser_type() {
        return user_type == null ? "" : user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getCar_plate() {
        return car_plate == null ? "" : car_plate;
    }

    public void setCar_plate(String car_plate) {
        this.car_plate = car_plate;
    }

    public String getGender_label() {
        return gender_label == null ? "" : gender_label;
    }

    public void setGender_label(String gender_label) {
        this.gender_label = gender_label;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Returns 0 for a null is_certified, so unboxing the result never throws.
     */
    public Integer getIs_certified() {
        return is_certified == null ? 0 : is_certified;
    }

    public void setIs_certified(Integer is_certified) {
        this.is_certified = is_certified;
    }

    public List<LoginResult.PartnerType> getIdentities() {
        return identities;
    }

    public void setIdentities(List<LoginResult.PartnerType> identities) {
        this.identities = identities;
    }

    public Long getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(Long partner_id) {
        this.partner_id = partner_id;
    }

    public String getPartner_name() {
        return partner_name == null ? "" : partner_name;
    }

    public void setPartner_name(String partner_name) {
        this.partner_name = partner_name;
    }

    public String getId_card_number() {
        return id_card_number == null ? "" : id_card_number;
    }

    public void setId_card_number(String id_card_number) {
        this.id_card_number = id_card_number;
    }

    public Integer getReal_state() {
        return real_state;
    }

    public void setReal_state(Integer real_state) {
        this.real_state = real_state;
    }
}
