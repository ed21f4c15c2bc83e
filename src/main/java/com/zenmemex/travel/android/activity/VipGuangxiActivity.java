/*
 * Join-VIP screen whose question row opens VipQuestionActivity with the GL join type. It also
 * shows a line listing who can open the membership, with the card tiers in brackets set in smaller
 * text.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.StateConst;

public class VipGuangxiActivity extends DetailActivity {

    private TextView questionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_guangxi);
        setTitle("加入VIP会员");

        questionView = (TextView) findViewById(R.id.activity_vip_dianxin_tv_question);
        // Adds a right arrow icon to the question row, at size 12 in the icon color.
        setRightDrawable(R.string.ico_arrows_right, questionView, 12, R.color.icon);
        questionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VipQuestionActivity.class);
                intent.putExtra("join_vip", StateConst.JoinVip.GL);
                startActivity(intent);
            }
        });

        TextView tvWay = (TextView) findViewById(R.id.tv_buy_way);
        Spannable spannable = new SpannableString("开通范围：①桂林银行中国旅游卡信用卡(金卡、白金卡)用户 ②八桂旅游卡用户");
        // The three spans cover the whole 37-character string, and each end index is exclusive.
        // Characters 0 to 18 run through the end of the first card name at 14dp, characters 18 to
        // 26 are the bracketed tier list at 10dp, and characters 26 to 37 are the rest at 14dp.
        // Changing the text means recounting these offsets.
        spannable.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(this, 14)), 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(this, 10)), 18, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(this, 14)), 26, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvWay.setText(spannable);
    }
}
