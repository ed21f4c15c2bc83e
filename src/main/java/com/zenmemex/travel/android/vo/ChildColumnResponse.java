/*
 * Pairs a child column's id and name with a flag that the list toggles. All three fields are
 * writable, and the class is Serializable, so a picked set can be passed on whole.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * A child column (theme) of a content column; select is the local pick state.
 */
public class ChildColumnResponse implements Serializable {

    private int column_id;
    private String column_name;
    /**
     * Defaults to false, so newly parsed columns start out not picked.
     */
    private boolean select;

    public int getColumn_id() {
        return column_id;
    }

    public void setColumn_id(int column_id) {
        this.column_id = column_id;
    }

    public String getColumn_name() {
        return column_name;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
