/*
 * Join-VIP screen whose question row opens VipQuestionActivity with the GF join type.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.StateConst;

/**
 * 加入VIP会员
 */
public class VipGuangfaActivity extends DetailActivity {

    private TextView questionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_guangfa);
        setTitle("加入VIP会员");

        questionView = (TextView) findViewById(R.id.activity_vip_guangfa_tv_question);
        // Adds a right arrow icon to the question row, at size 12 in the icon color.
        setRightDrawable(R.string.ico_arrows_right, questionView, 12, R.color.icon);
        questionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VipQuestionActivity.class);
                // VipQuestionActivity gets the join type under the "join_vip" key, and this screen
                // always sends GF.
                intent.putExtra("join_vip", StateConst.JoinVip.GF);
                startActivity(intent);
            }
        });
    }
}
