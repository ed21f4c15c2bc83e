/*
 * Shows past orders in four swipeable tabs: all, unpaid, unused and refund. iniView builds four
 * OrderListView pages and loads each one through a shared TradeOldDaoImpl with its state filter
 * and label. It links the tab text views and the ViewPager both ways: tapping a tab jumps the
 * pager, and selecting a page moves the selected tab and clears its red dot. A successful result
 * for request code 100 reloads the first two lists.
 */
package com.zenmemex.travel.android.old_order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter2;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.UnderlinePageIndicator;
import com.zenmemex.travel.android.db.DataVersionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 过往订单
 */
public class MemberOrderOldActivity extends DetailActivity {

    // 装载ViewPager的容器
    private List<View> list = new ArrayList<View>();

    private ViewPagerAdapter2 adapter;
    private ViewPager vp;
    private UnderlinePageIndicator mIndicator;
    private int position;

    /**
     * items, tv, state, tipText, dataKey and the tab ids in iniView are parallel arrays indexed 0
     * to 3, so they must keep the same order and length.
     */
    private OrderListView[] items = new OrderListView[4];
    private MyTextView tv[] = new MyTextView[4];
    private TradeOldDaoImpl tradeDao;
    private DataVersionDao dataVersionDao;
    /**
     * The empty state is paired with the "all orders" tab at index 0.
     */
    String[] state = {"", "0", "1", "3"};
    private String[] tipText = {"订单", "待付款订单", "未使用订单", "退款单"};
    private String[] dataKey = {"my_order_list_all", "my_order_list_unpaid", "my_order_list_unused", "my_order_list_refund"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_order);
        // This must be created before iniView, whose loop queries it for red dots.
        dataVersionDao = new DataVersionDao(MemberOrderOldActivity.this);
        iniView();
    }

    /**
     * 初始化控件
     */

    private void iniView() {
        setTitle("过往订单");
        items[0] = new OrderListView(this);
        items[1] = new OrderListView(this);
        items[2] = new OrderListView(this);
        items[3] = new OrderListView(this);
        // 将要分页显示的View装入数组中
        list.add(items[0]);
        list.add(items[1]);
        list.add(items[2]);
        list.add(items[3]);
        adapter = new ViewPagerAdapter2(list);
        vp = (ViewPager) findViewById(R.id.viewpager);
        // The page listener is attached before the adapter is set.
        vp.addOnPageChangeListener(myOnPageChangeListener);
        // 设置ViewPager的适配器

        vp.setAdapter(adapter);
        mIndicator = (UnderlinePageIndicator) findViewById(R.id.vp_indicator);
        mIndicator.setViewPager(vp);
        mIndicator.setFades(false);

        tradeDao = new TradeOldDaoImpl(this);

        int resIds[] = new int[]{R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4};
        for (int i = 0; i < tv.length; i++) {
            tv[i] = (MyTextView) findViewById(resIds[i]);
            // i > 0 keeps the "all orders" tab from ever getting a red dot.
            if (dataVersionDao.hasNewVersion(dataKey[i]) && i > 0) {
                tv[i].setRedPoint(true);
            }

            tv[i].setOnClickListener(myClickListener);
            // Each page gets the state filter, the shared DAO and the label at its own index.
            items[i].initData(state[i], tradeDao, tipText[i]);
        }

        // This matches position's default of 0. onPageSelected deselects tv[position], so the two
        // must agree at start.
        tv[0].setSelected(true);
    }


    /**
     * tab 按钮的 单击事件
     */
    private View.OnClickListener myClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv1:
                    // false jumps without animation. The tab highlight is updated by
                    // onPageSelected, not here.
                    vp.setCurrentItem(0, false);
                    break;
                case R.id.tv2:
                    vp.setCurrentItem(1, false);
                    break;
                case R.id.tv3:
                    vp.setCurrentItem(2, false);
                    break;
                case R.id.tv4:
                    vp.setCurrentItem(3, false);
                    break;
            }
        }
    };
    /**
     * ViewPager 的滑动监听器类
     */
    private ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Example: moving from page 0 to page 2 deselects tv[0], selects tv[2] and clears
            // tv[2]'s red dot if it has one.
            tv[position].setSelected(false);
            position = arg0;
            tv[position].setSelected(true);
            if (tv[position].hasRedPoint()) {
                tv[position].setRedPoint(false);
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Only the all and unpaid lists are reloaded; the unused and refund pages keep
                // their data.
                case 100:

                    ((OrderListView) list.get(0)).initData(state[0], tradeDao, tipText[0]);
                    ((OrderListView) list.get(1)).initData(state[1], tradeDao, tipText[1]);
                    break;
            }
        }
    }
}
