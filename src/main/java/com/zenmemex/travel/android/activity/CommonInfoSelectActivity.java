/*
 * Entry screen for saved information, where two labels each open CommonInfoActivity: the traveller
 * label with "type" 2 and the contacts label with "type" 1.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

public class CommonInfoSelectActivity extends DetailActivity {

    private TextView passengerView;
    private TextView contactsView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_select);
        initViews();
    }

    private void initViews() {
        setTitle("常用信息");
        passengerView = (TextView)findViewById(R.id.tv_passenger);
        contactsView = (TextView)findViewById(R.id.tv_contacts);
        passengerView.setOnClickListener(clickListener);
        contactsView.setOnClickListener(clickListener);
    }


    /**
     * Assigned as a field initializer, so it already exists when initViews registers it during
     * onCreate. Only the two labels use it, and each case sets the target class and the type
     * before the shared startActivity call.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.tv_passenger: {
                    intent.setClass(context,CommonInfoActivity.class);
                    intent.putExtra("type",2);
                }
                break;
                case R.id.tv_contacts: {
                    intent.setClass(context,CommonInfoActivity.class);
                    intent.putExtra("type",1);
                }
                break;
            }
            startActivity(intent);
        }
    };



}
