/*
 * Shows the join-VIP screen for the RB plan. Its only wired-up control is a question link that
 * opens VipQuestionActivity with JoinVip.RB under "join_vip", so that screen loads the RB question
 * and answer arrays.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.StateConst;

public class VipRenbaoActivity extends DetailActivity {

    private TextView questionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_renbao);

        setTitle("加入VIP会员");

        questionView = (TextView) findViewById(R.id.activity_vip_renbao_tv_question);
        // Draws the right-arrow icon string beside the question text at size 12 in the icon
        // colour.
        setRightDrawable(R.string.ico_arrows_right, questionView, 12, R.color.icon);
        questionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent questionIntent = new Intent(context, VipQuestionActivity.class);
                questionIntent.putExtra("join_vip", StateConst.JoinVip.RB);
                startActivity(questionIntent);
            }
        });
    }

}
