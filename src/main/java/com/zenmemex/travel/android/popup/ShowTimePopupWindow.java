/*
 * A dark popup listing show times as radio buttons, one per CircusDataResult, with the button
 * matching the given selection already checked. Clicking a button passes its formatted time range
 * and result to the ShowTimeListener, then closes the popup. A touch released above the list's
 * layout also closes it. The host window's alpha is left unchanged.
 */
package com.zenmemex.travel.android.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyRadioButton;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.CircusDataResult;

import java.util.List;

/**
 * 场次选择弹出层
 */
public class ShowTimePopupWindow extends PopupWindow {
    private Context context;
    private View contentView;
    private RadioGroup radioGroup;

    private List<CircusDataResult> showTimes;
    private ShowTimeListener listener;

    /**
     * 场次点击回调接口对象
     */
    public interface ShowTimeListener{
        void onShowTimeSelected(String timeText, CircusDataResult showResult);
    }

    @SuppressLint("InflateParams")
    public ShowTimePopupWindow(Context context, List<CircusDataResult> showTimes, final ShowTimeListener listener, CircusDataResult selectedTime){
        super(context);
        this.context = context;
        this.showTimes = showTimes;
        this.listener = listener;

        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.window_show_time, null);
        radioGroup = (RadioGroup) contentView.findViewById(R.id.rg_show);

        // 设置场次
        for (int i = 0; (showTimes != null && i < showTimes.size()); i++){
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_window_show_time, null);
            MyRadioButton radioButton = (MyRadioButton) itemView.findViewById(R.id.rb_time);

            final CircusDataResult showTime = showTimes.get(i);
            // Start and end are each formatted as HH:mm:ss, giving text such as "19:30:00 --
            // 21:00:00".
            final String timeText = AppUtils.formatDate(showTime.getStart(), "HH:mm:ss") + " -- " + AppUtils.formatDate(showTime.getEnd(), "HH:mm:ss");
            radioButton.setText("场次    " + timeText);
            // Matching uses id equals rather than object identity, so a separately loaded copy of
            // the same show is still checked.
            if (selectedTime != null && selectedTime.getId().equals(showTime.getId())){
                radioButton.setChecked(true);
            }

            // The listener is called without a null check, so the constructor needs a non-null
            // one. The popup closes only after the callback returns.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 时间回调
                    listener.onShowTimeSelected(timeText, showTime);
                    dismiss();// 关闭弹出层
                }
            });
            radioGroup.addView(itemView);
        }

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗体的宽
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗体的高
        setFocusable(true);// 设置弹出窗体可点击
        // Outside touches are not enabled here; closing by touch relies on the handler below.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4C4C4C")));// 深灰色背景

        // 点击场次区域上方时关闭弹出层
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // show_pop_layout's top and event.getY share the content view's frame, so
                // releasing above the list dismisses. Every event is consumed by returning true.
                int top = contentView.findViewById(R.id.show_pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
}
