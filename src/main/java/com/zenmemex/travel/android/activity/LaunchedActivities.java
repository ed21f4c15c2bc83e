/*
 * Collects an event proposal from a form and sends it to the server. The time row opens
 * OnlySelectDateActivity with request code 102, and onActivityResult writes the chosen date-time
 * back into timeText. The apply button runs submit, which checks the required fields in order,
 * builds the request parameters and sends them with HttpHelper.get to
 * AppConfig.memberActivityApplyUrl. The response handler shows the server's message on failure, or
 * a confirmation and closes the screen on success.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;

/**
 * 发起活动
 */
public class LaunchedActivities extends DetailActivity {

    private ClickListener listener;
    private EditText titleEdit;
    private EditText detailsEdit;
    private RelativeLayout timeLayout;
    private Button applyButton;
    private TextView timeText;
    private EditText addressEdit;
    private EditText contactEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launched_activities);
        // Created before initViews because initViews attaches it to the apply button and the time
        // row.
        listener = new ClickListener();

        initViews();
    }

    private void initViews() {

        setTitle("发起活动");

        titleEdit = (EditText) findViewById(R.id.et_activity_title);
        timeText = (TextView) findViewById(R.id.et_activity_time);
        addressEdit = (EditText) findViewById(R.id.et_activity_location);
        detailsEdit = (EditText) findViewById(R.id.et_activity_content);
        contactEdit = (EditText) findViewById(R.id.et_activity_contact);
        phoneEdit = (EditText) findViewById(R.id.et_activity_phone);
        emailEdit = (EditText) findViewById(R.id.et_activity_email);
        applyButton = (Button) findViewById(R.id.btn_apply);
        timeLayout = (RelativeLayout) findViewById(R.id.rl_time);

        applyButton.setOnClickListener(listener);
        timeLayout.setOnClickListener(listener);
    }

    /**
     * Title, details, contact and phone are required; address, email and time are sent as they
     * stand, even if empty. Fields are checked top to bottom and the first problem shows one toast
     * and stops, so with an empty title and empty details only the title prompt appears.
     */
    private void submit() {

        String title = titleEdit.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(context, "请输入活动标题");
            return;
        }
        String details = detailsEdit.getText().toString();
        if (TextUtils.isEmpty(details)) {
            ToastUtils.showToast(context, "请输入活动详情");
            return;
        }
        String contact = contactEdit.getText().toString();
        if (TextUtils.isEmpty(contact)) {
            ToastUtils.showToast(context, "请输入联系人姓名");
            return;
        }
        String phone = phoneEdit.getText().toString();
        if(TextUtils.isEmpty(phone)){
            ToastUtils.showToast(context,"请输入联系电话");
            return;
        }else if(!PhoneUtils.isMobileNumber(phone)){
        	ToastUtils.showToast(context,"请输入正确的联系电话");
        	return;
        }
        
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));//zenmemex_sessid
        params.put("title", title);//标题
        // Sends whatever timeText currently shows; it changes only when the date picker returns a
        // value.
        params.put("start_time", timeText.getText().toString());//活动开始时间
        params.put("address", addressEdit.getText().toString());//活动地点
        params.put("details", details);//详细描述
        params.put("linkman", contact);//联系人
        params.put("mobile", phone);//联系电话
        params.put("email", emailEdit.getText().toString());//电子邮箱
        HttpHelper.get(this, AppConfig.memberActivityApplyUrl, params, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The response is parsed as a generic RestResult; a null parse returns quietly
                // with no toast and the screen stays open.
                RestResult result = (RestResult) JsonHelper.fromJson(content, new TypeToken<RestResult<Object>>() {}.getType());
                if (result == null) return;
                if (result.isFailed()) {
                    ToastUtils.showToast(LaunchedActivities.this.context, result.getRet_msg());
                } else {
                    ToastUtils.showToast(LaunchedActivities.this.context, "活动已提交，请等待受理");
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A transport failure keeps the form open with a generic retry prompt.
                ToastUtils.showToast(LaunchedActivities.this.context, "发起活动失败，请稍候重试");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Matches the request code passed in ClickListener; the time text is replaced only
            // when the picker returns RESULT_OK with a non-empty select_date extra, so backing out
            // keeps the previous value.
            case 102:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String dateTime = data.getStringExtra("select_date");
                    if (!TextUtils.isEmpty(dateTime)) {
                        timeText.setText(dateTime);
                    }
                }
                break;
        }
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One listener serves both the time row and the apply button, told apart by view id.
            switch (v.getId()) {
                case R.id.rl_time:
                    Intent intent = new Intent(LaunchedActivities.this, OnlySelectDateActivity.class);
                    startActivityForResult(intent, 102);
                    break;

                case R.id.btn_apply:
                    submit();
                    break;
            }
        }
    }

}
