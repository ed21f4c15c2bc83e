/*
 * Lists the gathering points passed in the launching intent under "departs", lets the user pick
 * one by touching a row, and returns it under "depart" with RESULT_OK when the right-hand button
 * is tapped. The adapter keeps the check-mark view of every row it binds. A touch-down stores the
 * row's point through selectDepart, paints every remembered mark white and then paints the touched
 * row's mark green. If nothing has been picked, the button only shows a toast and the screen stays
 * open.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.product.ProductDepart;

import java.util.ArrayList;
import java.util.List;

public class GetOnActivity extends DetailActivity {

    private List<ProductDepart> departs;
    /**
     * Stays null until the first row is touched; the done button checks it before returning
     * anything.
     */
    private ProductDepart selectedDepart;

    private ListView listView;
    private GetOnAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_on);
        // A missing extra becomes an empty list, so the adapter reports zero rows instead of
        // failing on a null list in getCount.
        departs = (List<ProductDepart>) getIntent().getSerializableExtra("departs");
        if(departs==null)departs=new ArrayList<>();
        initViews();
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        setTitle("选择地点");
        setRight1Button(true);
        setRight1Button("完成");
        setRight1ButtonColor(R.color.green);
        setRight1Button(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No selection yet: warn and keep the activity open, so the caller never receives
                // a result without a point.
                if(selectedDepart==null){
                    ToastUtils.showToast(context,"请选择集中地点");
                }else {
                    Intent result = new Intent();
                    // The point was read with getSerializableExtra, so it goes back through the
                    // Serializable putExtra overload under the key the caller reads.
                    result.putExtra("depart",selectedDepart);
                    setResult(Activity.RESULT_OK,result);
                    finish();
                }
            }
        });
        listView = (ListView) findViewById(R.id.lv_get_on);
        adapter = new GetOnAdapter(departs);
        listView.setAdapter(adapter);
    }

    public void selectDepart(ProductDepart depart){
        selectedDepart = depart;
    }

    class GetOnAdapter extends BaseAdapter {

        private List<ProductDepart> departs;
        /**
         * Collects the mark view from each getView call so a touch can reset all visible marks
         * before highlighting one.
         */
        private List<MyTextView> checkedViews;


        public GetOnAdapter(List<ProductDepart> departs) {
            this.departs = departs;
            checkedViews = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return departs.size();
        }

        @Override
        public Object getItem(int position) {
            return departs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_get_on, null);
                // the holder attaches itself to the view as its tag
                new ViewHolder(convertView);
            }
            // A fresh view was tagged with its holder just above, and a recycled view still
            // carries the holder from its first inflation.
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final ProductDepart depart = departs.get(position);
            holder.addressView.setText(depart.getGather_address());
            holder.timeView.setText(depart.getGather_time());
            // Every bind starts the mark white, because a recycled row may still be green from the
            // position it showed before.
            holder.checkedView.setTextColor(context.getResources().getColor(R.color.white));
            checkedViews.add(holder.checkedView);
            // A new listener is set on each bind, so the captured depart and holder always belong
            // to the position currently shown in this row.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            selectDepart(depart);
                            // Clears every remembered mark first so that only the touched row ends
                            // up green.
                            for (int i=0;i<checkedViews.size();i++){
                                checkedViews.get(i).setTextColor(context.getResources().getColor(R.color.white));
                            }
                            holder.checkedView.setTextColor(context.getResources().getColor(R.color.green));
                            break;
                    }
                    // Returning false leaves the touch unconsumed, so the list still receives it
                    // for scrolling and click handling.
                    return false;
                }
            });
            return convertView;
        }

        class ViewHolder{
            TextView addressView;
            TextView timeView;
            MyTextView checkedView;

            public ViewHolder(View convertView){
                addressView = (TextView) convertView.findViewById(R.id.tv_flag);
                timeView = (TextView) convertView.findViewById(R.id.tv_site);
                checkedView = (MyTextView) convertView.findViewById(R.id.mtv_checked);
                convertView.setTag(this);
            }
        }

    }
}
