/*
 * Holds a name and value fixed by the constructor, plus a select flag that starts false and is
 * flipped as the user picks. There are no setters for name or value, so an option cannot be
 * renamed after it is built.
 */
package com.zenmemex.travel.android.vo;

/**
 * An option of a filter list: the shown name and the value sent for it.
 */
public class SelectItem {

    private String item_name;
    /**
     * The int sent with the request when this option is picked.
     */
    private int value;
    private boolean select;

    public SelectItem(String item_name, int value) {
        this.item_name = item_name;
        this.value = value;
    }

    public String getItem_name() {
        return item_name;
    }

    public int getValue() {
        return value;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
