/*
 * Builds a scrolling list with one row per year from the controller's minimum to its maximum year.
 * An inline adapter draws each row, circling the controller's selected year and turning the row
 * red when the price list has a salable day in that year. A tap hands the year to the controller.
 * This view registers as one of the controller's update listeners, and onUpdate and onShow only
 * redraw the rows, so the circle follows the new selection.
 */
package com.zenmemex.travel.android.common.date;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenmemex.travel.android.vo.PriceListResult;

import java.util.Calendar;
import java.util.List;

/**
 * List of the picker's years; the picked year is circled. With a price list, years that have a
 * salable day are shown in red.
 */
class YearPickerView extends ListView implements AdapterView.OnItemClickListener, DatePickerDialog.OnDateUpdateListener {

    private final DatePickerController controller;
    private final List<PriceListResult> priceList;
    private final ArrayAdapter<Integer> adapter;

    YearPickerView(Activity activity, DatePickerController controller, List<PriceListResult> priceList, boolean showPrices) {
        super(activity);
        this.controller = controller;
        this.priceList = priceList;
        // 48 dp converted to pixels for the screen's density and used as every row's minimum
        // height.
        final int itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        // Layout resource 0 is never inflated, because getView below builds or reuses every row
        // itself.
        adapter = new ArrayAdapter<Integer>(activity, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows all come from this adapter, so the cast holds; a new row is made
                // only when none is offered.
                TextViewWithCircularIndicator view = convertView != null ? (TextViewWithCircularIndicator) convertView
                        : new TextViewWithCircularIndicator(getContext(), null);
                view.setMinHeight(itemHeight);
                view.setGravity(Gravity.CENTER);
                int year = getItem(position);
                view.setText(year + "年");
                view.setTextColor(hasSalableDay(year) ? Color.RED : Color.BLACK);
                // The selected year is read from the controller each time a row is bound, which is
                // why notifyDataSetChanged is enough to move the circle.
                view.setShowIndicator(year == YearPickerView.this.controller.getSelectedDay().year);
                return view;
            }
        };
        // Both bounds are inclusive, so 2015 to 2017 gives three rows; if the minimum exceeds the
        // maximum, the list is empty.
        for (int year = controller.getMinYear(); year <= controller.getMaxYear(); year++) {
            adapter.add(year);
        }
        setAdapter(adapter);
        setOnItemClickListener(this);
        controller.addUpdateListener(this);
    }

    /**
     * With no price list, no year is red. Entries that are null, have no date or are not salable
     * are skipped, and the first date in the year ends the scan; the whole list is walked for
     * every bound row.
     */
    private boolean hasSalableDay(int year) {
        if (priceList == null) {
            return false;
        }
        Calendar date = Calendar.getInstance();
        for (PriceListResult price : priceList) {
            if (price != null && price.getDate() != null && price.isSalable()) {
                date.setTime(price.getDate());
                if (date.get(Calendar.YEAR) == year) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Shows the list with the picked year at the top. */
    void onShow() {
        adapter.notifyDataSetChanged();
        // Rows start at the minimum year, so the position is the year's offset: minimum 2015 and
        // selected 2018 give row 3.
        setSelection(controller.getSelectedDay().year - controller.getMinYear());
    }

    @Override
    public void onUpdate() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        controller.vibrate();
        // The adapter item is the year itself, not the row position.
        controller.onYearSelected(adapter.getItem(position));
    }
}
