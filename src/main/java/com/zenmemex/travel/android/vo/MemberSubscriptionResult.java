/*
 * Holds the read-only id and name of one subscribed column; it is Serializable, so a list of them
 * can be stored or passed whole, and a missing entity_id reads as 0.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * A theme column the member subscribed to.
 */
public class MemberSubscriptionResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private int entity_id;
    private String entity_name;

    public int getEntity_id() {
        return entity_id;
    }

    public String getEntity_name() {
        return entity_name;
    }
}
