/*
 * Shows a question-and-answer list chosen by the JoinVip value passed in the intent under the key
 * "join_vip". onCreate picks a matching pair of string arrays, then inflates one row per question
 * into the linear layout, with the question as the title and the answer at the same index as the
 * content. Each row's title area shows or hides its own answer and swaps the arrow icon to match.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.utils.StateConst;

public class VipQuestionActivity extends DetailActivity {
    LinearLayout questionLayout;
    /**
     * Parallel to answers: questions[i] pairs with answers[i], so both arrays must come from the
     * same JoinVip branch.
     */
    String[] questions;
    String[] answers;
    StateConst.JoinVip joinVip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_question);
        setTitle("常见问题");
        questionLayout = (LinearLayout) findViewById(R.id.ll_question);
        // A missing extra gives null, so every equals check below fails. Both arrays then stay
        // null and the method returns before adding any rows.
        joinVip = (StateConst.JoinVip) getIntent().getSerializableExtra("join_vip");

        if (StateConst.JoinVip.YZL.equals(joinVip)) {
            questions = getResources().getStringArray(R.array.vip_question_yzl);
            answers = getResources().getStringArray(R.array.vip_answer_yzl);
        } else if (StateConst.JoinVip.RB.equals(joinVip)) {
            questions = getResources().getStringArray(R.array.vip_question_rb);
            answers = getResources().getStringArray(R.array.vip_answer_rb);
        } else if (StateConst.JoinVip.GF.equals(joinVip)) {
            questions = getResources().getStringArray(R.array.vip_question_gf);
            answers = getResources().getStringArray(R.array.vip_answer_gf);
        } else if (StateConst.JoinVip.GL.equals(joinVip)) {
            questions = getResources().getStringArray(R.array.vip_question_gl);
            answers = getResources().getStringArray(R.array.vip_answer_gl);
        } else if (StateConst.JoinVip.LT.equals(joinVip)) {
            questions = getResources().getStringArray(R.array.vip_question_lt);
            answers = getResources().getStringArray(R.array.vip_answer_lt);
        } else if (StateConst.JoinVip.YL.equals(joinVip)) {
            questions = getResources().getStringArray(R.array.vip_question_yl);
            answers = getResources().getStringArray(R.array.vip_answer_yl);
        }

        // When no branch matched, or the arrays differ in length (say 5 questions and 4 answers),
        // no rows are built at all, so entries are never paired up wrongly.
        if (questions == null || answers == null || questions.length != answers.length) {
            return;
        }

        questionLayout.removeAllViews();
        for (int i = 0; i < questions.length; i++) {
            // Passing the parent with attachToRoot false applies questionLayout's layout params
            // while leaving the adding to addView below.
            final View view = getLayoutInflater().inflate(R.layout.item_jion_vip_question, questionLayout, false);
            RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);
            final TextView titleView = (TextView) view.findViewById(R.id.tv_title);
            final TextView contentView = (TextView) view.findViewById(R.id.tv_content);
            final MyTextView iconView = (MyTextView) view.findViewById(R.id.tv_title_ico);
            titleView.setText(questions[i] == null ? "" : questions[i]);
            contentView.setText(answers[i] == null ? "" : answers[i]);
            // After removeAllViews, i equals the current child count, so each row is appended in
            // array order.
            questionLayout.addView(view, i);
            // The listener captures this row's own content and icon views, so a tap only opens or
            // closes this row's answer.
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any state other than GONE, including INVISIBLE, counts as open and collapses
                    // to GONE with the down arrow.
                    if (contentView.getVisibility() == View.GONE) {
                        contentView.setVisibility(View.VISIBLE);
                        iconView.setText(getResources().getString(R.string.ico_arrows_up));
                    } else {
                        contentView.setVisibility(View.GONE);
                        iconView.setText(getResources().getString(R.string.ico_arrows_down));
                    }
                }
            });
        }
    }
}
