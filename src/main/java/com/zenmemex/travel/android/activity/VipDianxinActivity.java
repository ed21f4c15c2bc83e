/*
 * Shows a fixed join-VIP page whose one tappable row opens the question screen, passing the
 * program id under the join_vip extra.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.StateConst;

/**
 * Join-VIP screen for the telecom (YZL) program. Its only action opens the FAQ screen for that program.
 */
public class VipDianxinActivity extends DetailActivity {

    private TextView questionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_dianxin);
        setTitle("加入VIP会员");

        questionView = (TextView) findViewById(R.id.activity_vip_dianxin_tv_question);
        // Adds a right arrow glyph at size 12, in the icon colour, to the question row through the
        // inherited setRightDrawable.
        setRightDrawable(R.string.ico_arrows_right, questionView, 12, R.color.icon);
        questionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VipQuestionActivity.class);
                // The value StateConst.JoinVip.YZL travels under the key "join_vip", and that key
                // string must match what the receiving screen reads.
                intent.putExtra("join_vip", StateConst.JoinVip.YZL);
                startActivity(intent);
            }
        });
    }
}
