/*
 * Shows the activity_coin_question layout under a fixed title; tapping btn_question opens
 * CommonQuestionActivity.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenmemex.travel.android.R;

/**
 * 优币常见问题
 */
public class CoinQuestionActivity extends DetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is set before findViewById below, which finds views only once the layout is in
        // place.
        setContentView(R.layout.activity_coin_question);
        setTitle("优币抵现");
        findViewById(R.id.btn_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CommonQuestionActivity.class));
            }
        });
    }
}
