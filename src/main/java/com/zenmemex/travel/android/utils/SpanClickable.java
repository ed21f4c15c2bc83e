/*
 * Turns two pieces of agreement text into green clickable links inside a TextView, and opens
 * matching content when one is tapped. applySpans builds the TextView text as plain, link, plain,
 * link and attaches one SpanClickable to each link. On a tap, onClick checks the span's own text
 * for known keywords and either opens a bundled HTML page in WebViewActivity or loads a remote
 * column and shows its first item in XieyiInfoActivity.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.activity.XieyiInfoActivity;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.List;

public class SpanClickable extends ClickableSpan {
    /**
     * The exact link text; onClick matches keywords against it to choose what to open.
     */
    private String text;
    public Context context;
    /**
     * Only the second span built by applySpans receives a checkbox; the first gets null.
     */
    private MyCheckBox checkBox;

    public SpanClickable(String ps, Context c, MyCheckBox checkBox) {
        text = ps;
        context = c;
        this.checkBox = checkBox;
    }

    /**
     * 创建多个可点击效果
     */
    public static void applySpans(Context context, String xieyi1, String xieyi2, String o_xieyi1, String o_xieyi2, TextView base_tv, MyCheckBox checkBox) {
        // Each span covers its whole string, from index 0 to its length, so any tap on the link
        // text triggers it.
        SpannableString ss1 = new SpannableString(xieyi1);
        SpannableString ss2 = new SpannableString(xieyi2);
        SpanClickable sc1 = new SpanClickable(xieyi1, context, null);
        SpanClickable sc2 = new SpanClickable(xieyi2, context, checkBox);
        ss1.setSpan(sc1, 0, xieyi1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss2.setSpan(sc2, 0, xieyi2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // setText replaces any earlier content, and the appends keep the order plain 1, link 1,
        // plain 2, link 2.
        base_tv.setText(o_xieyi1);
        base_tv.append(ss1);
        base_tv.append(o_xieyi2);
        base_tv.append(ss2);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // the links would not respond.
        base_tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so the default link styling is skipped; the only change is the
        // green colour.
        ds.setColor(context.getResources().getColor(R.color.green));
    }

    @Override
    public void onClick(View widget) {
        // The branches are tested in order with contains, so the first keyword found wins; text
        // matching no keyword does nothing.
        Intent intent = new Intent();
        String url;
        if (text.contains("合同条款")) {
            intent.setClass(context, WebViewActivity.class);
            // Local asset pages are handed to WebViewActivity through the "url" extra.
            url = "file:///android_asset/neterror/contract.html";
            intent.putExtra("url", url);
            context.startActivity(intent);
        } else if (text.contains("服务条款")) {
            // Load the terms of service column and show it in XieyiInfoActivity
            ColumnRequester.requestColumn(context, "5300000", new ColumnRequester.ColumnCallback() {
                @Override
                public void onColumnLoaded(String json) {
                    // If the JSON cannot be parsed into a result, nothing is shown.
                    RestResult<List<ContentVo>> result = (RestResult<List<ContentVo>>) JsonHelper.fromJson(json, new TypeToken<RestResult<List<ContentVo>>>() {
                    }.getType());
                    if (result != null) {
                        if (!result.isFailed()) {
                            List<ContentVo> contentVos = result.getData();
                            // Only the first content item is shown, and an empty or null list does
                            // nothing.
                            if (contentVos != null && contentVos.size() > 0) {
                                ContentVo vo = contentVos.get(0);
                                Intent intent = new Intent();
                                // The context must be an Activity here, because the result comes
                                // back to its onActivityResult with request code 106.
                                intent.setClass(context, XieyiInfoActivity.class);
                                intent.putExtra("content", vo.getContent());
                                // The current checkbox state is passed on so the terms screen can
                                // show or return it.
                                intent.putExtra("check_state", checkBox.isChecked());
                                intent.putExtra("only_content", true);
                                intent.putExtra("title", "服务条款");
                                ((Activity) context).startActivityForResult(intent, 106);
                            }
                        } else {
                            // A failed result shows the server's message instead of opening the
                            // screen.
                            ToastUtils.showToast(context, result.getRet_msg());
                        }
                    }
                }

                @Override
                public void onColumnFailed(String error) {
                    // The error is prefixed with the section name so the user can see which load
                    // failed.
                    ToastUtils.showToast(context, "服务条款：" + error);
                }
            });
        } else if (text.contains("旅游须知")) {
            intent.setClass(context, WebViewActivity.class);
            url = "file:///android_asset/neterror/order_contract.html";
            intent.putExtra("url", url);
            context.startActivity(intent);
        } else if (text.contains("国内旅游文明行为公约")) {
            intent.setClass(context, WebViewActivity.class);
            url = "file:///android_asset/neterror/order_convention.html";
            intent.putExtra("url", url);
            context.startActivity(intent);
        } else if (text.contains("会员章程")) {
            intent.setClass(context, WebViewActivity.class);
            url = "file:///android_asset/neterror/order_vip_regulations.html";
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }
}
