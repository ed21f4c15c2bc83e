/*
 * Holds a login response: the member record and a session id string, each with a plain getter and
 * setter and no checks.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * 登录返回
 *
 */
public class LoginResp implements Serializable {

    private static final long serialVersionUID = 1439798702296706760L;

    /**
     * member and zenmemex_sessid are set independently, so either may be null.
     */
    private MemberInfoMode member;

    public MemberInfoMode getMember() {
        return member;
    }

    public void setMember(MemberInfoMode member) {
        this.member = member;
    }
    /**
     * The session id is stored as given, and nothing here validates or trims it.
     */
    private String zenmemex_sessid;

    public String getZenmemex_sessid() {
        return zenmemex_sessid;
    }

    public void setZenmemex_sessid(String zenmemex_sessid) {
        this.zenmemex_sessid = zenmemex_sessid;
    }

}
