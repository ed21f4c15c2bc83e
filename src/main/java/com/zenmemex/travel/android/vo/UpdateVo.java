/*
 * Holds the version code, download address, force flag and register_id of the offered version; all
 * fields are read-only, and the primitives read 0 and false when not set.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * The latest app version offered at sign-in.
 */
public class UpdateVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int version_code;
    private String download_url;
    private boolean force_update;
    private String register_id;

    public int getVersion_code() {
        return version_code;
    }

    public String getDownload_url() {
        return download_url;
    }

    public boolean isForce_update() {
        return force_update;
    }

    public String getRegister_id() {
        return register_id;
    }
}
