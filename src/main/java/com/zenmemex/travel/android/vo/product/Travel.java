/*
 * Holds one entry of the travels list in SkuDetail as a serializable value: two ids, the dayth
 * number, several text fields, three meal ints and a room type id. Because SkuDetail keeps a list
 * of these, each entry is written along with it when it is serialized. Every field is a plain
 * stored value with a getter and setter and no checks.
 */
package com.zenmemex.travel.android.vo.product;

import java.io.Serializable;

public class Travel implements Serializable {

    /**
     * Fixed stream identifier, kept so that serialized entries stay readable while the class shape
     * remains compatible.
     */
    private static final long serialVersionUID = 1338931252087700801L;

    private long id;
    /**
     * sku_id is stored independently; nothing in this class checks it against the SkuDetail whose
     * list contains this entry.
     */
    private long sku_id;
    /**
     * dayth is a plain int; the list in SkuDetail keeps whatever order it was given and is not
     * sorted by this value.
     */
    private int dayth;
    private String travel_title;
    private String travel_arrange;
    private String play_scenic;
    private String hotel_live;
    /**
     * The meal fields are ints that default to 0 when unset; no value is interpreted anywhere in
     * this class.
     */
    private int breakfast;
    private int lunch;
    private int dinner;
    /**
     * A primitive long, so it is never null and reads as 0 when no room type is given.
     */
    private long hotel_room_type_id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSku_id() {
        return sku_id;
    }

    public void setSku_id(long sku_id) {
        this.sku_id = sku_id;
    }

    public int getDayth() {
        return dayth;
    }

    public void setDayth(int dayth) {
        this.dayth = dayth;
    }

    public String getTravel_title() {
        return travel_title;
    }

    public void setTravel_title(String travel_title) {
        this.travel_title = travel_title;
    }

    public String getTravel_arrange() {
        return travel_arrange;
    }

    public void setTravel_arrange(String travel_arrange) {
        this.travel_arrange = travel_arrange;
    }

    public String getPlay_scenic() {
        return play_scenic;
    }

    public void setPlay_scenic(String play_scenic) {
        this.play_scenic = play_scenic;
    }

    public String getHotel_live() {
        return hotel_live;
    }

    public void setHotel_live(String hotel_live) {
        this.hotel_live = hotel_live;
    }

    public int getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(int breakfast) {
        this.breakfast = breakfast;
    }

    public int getLunch() {
        return lunch;
    }

    public void setLunch(int lunch) {
        this.lunch = lunch;
    }

    public int getDinner() {
        return dinner;
    }

    public void setDinner(int dinner) {
        this.dinner = dinner;
    }

    public long getHotel_room_type_id() {
        return hotel_room_type_id;
    }

    public void setHotel_room_type_id(long hotel_room_type_id) {
        this.hotel_room_type_id = hotel_room_type_id;
    }
}
