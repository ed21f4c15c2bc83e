/*
 * Holds a login result: a session id and a list of partner entries. Each entry is a PartnerType
 * with an expiry time, a VIP flag, a partner id, a name and extra text. MemberInfoMode reuses
 * PartnerType for its identities list.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 用户登录返回的用户分销权限
 */
public class LoginResult implements Serializable {

    private static final long serialVersionUID = 5141438467531631341L;

    /**
     * The list is returned as stored, so it is null until set, and changes made to the returned
     * list show up in this object.
     */
    private List<PartnerType> partners;

    private String zenmemex_sessid;

    public List<PartnerType> getPartners() {
        return partners;
    }

    public void setPartners(List<PartnerType> partners) {
        this.partners = partners;
    }

    public String getZenmemex_sessid() {
        return zenmemex_sessid;
    }

    public void setZenmemex_sessid(String zenmemex_sessid) {
        this.zenmemex_sessid = zenmemex_sessid;
    }

    /**
     * Static nested, so a PartnerType can be created and serialized without an enclosing
     * LoginResult.
     */
    public static class PartnerType implements Serializable {

        private Long invalid_time;
        /**
         * is_vip is an Integer rather than a boolean and may be null, so unboxing it without a
         * check throws NullPointerException.
         */
        private Integer is_vip;
        private Long partner_id;
        private String partner_name;
        private String extend;

        public Long getInvalid_time() {
            return invalid_time;
        }

        public void setInvalid_time(Long invalid_time) {
            this.invalid_time = invalid_time;
        }

        public Integer getIs_vip() {
            return is_vip;
        }

        public void setIs_vip(Integer is_vip) {
            this.is_vip = is_vip;
        }

        public Long getPartner_id() {
            return partner_id;
        }

        public void setPartner_id(Long partner_id) {
            this.partner_id = partner_id;
        }

        public String getPartner_name() {
            return partner_name;
        }

        public void setPartner_name(String partner_name) {
            this.partner_name = partner_name;
        }

        public String getExtend() {
            return extend;
        }

        public void setExtend(String extend) {
            this.extend = extend;
        }
    }

}
