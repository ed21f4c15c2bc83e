/*
 * Form for adding (flag 1) or editing (flag 2) a contact (type 1) or traveller (type 2), driven by
 * the "type", "flag", "from" and "contacts" extras read in initViews. An edit prefills the inputs
 * from the passed ContactsVo. Both the submit button and the title bar's right button call submit,
 * which validates the inputs and posts to the add or update URL. On success, an edit returns the
 * rebuilt contact as a result, while an add either starts a new CommonInfoActivity or returns
 * RESULT_OK; the form then closes.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ContactsVo;

import cz.msebera.android.httpclient.Header;

/**
 * 编辑或者新增常用信息
 */
public class CommonInfoCompileActivity extends DetailActivity{

    private LinearLayout passengerLayout;
    private Button submitButton;

    private LinearLayout contactsLayout;
    private EditText phoneInput;
    private EditText nameInput;
    private EditText papersNoInput;
    private RadioGroup genderGroup;

    /**
     * The contact being edited, set only when flag is 2; it supplies the id sent to the update
     * call and kept in the returned result.
     */
    private ContactsVo contact;
    /**
     * The "from" extra. "CommonInfoActivity" selects the in-form submit button and, after an add,
     * a relaunch of the list instead of a result.
     */
    private String fromActivity;
    private int contactType = 0;
    /**
     * 1 means add and 2 means edit; any other value gives no title prefix, posts to the add URL
     * and finishes without a result.
     */
    private int flag = 0;

    /**
     * -1 means no choice yet, and then no gender is sent; GenderCheckListener sets 1 for female.
     */
    private int gender = -1; // 0为男


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_info_compile);
        initViews();
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        Intent intent = getIntent();
        contactType = intent.getIntExtra("type",0);
        flag = intent.getIntExtra("flag",0);
        fromActivity = intent.getStringExtra("from");
        passengerLayout = (LinearLayout)findViewById(R.id.ll_passenger);
        contactsLayout = (LinearLayout)findViewById(R.id.ll_contacts);
        String title = "";
        if(flag == 1) {
            title = title.concat("新增");
        }else if(flag == 2) {
            title = title.concat("编辑");
            contact = (ContactsVo)getIntent().getSerializableExtra("contacts");
        }
        if(contactType == 1) {
            title = title.concat("联系人信息");
        }else if(contactType == 2) {
            title = title.concat("旅客信息");
        }
        // The passenger layout is shown for both types, and the contacts layout is always hidden.
        passengerLayout.setVisibility(View.VISIBLE);
        contactsLayout.setVisibility(View.GONE);
        genderGroup = (RadioGroup)findViewById(R.id.rg_gender);
        genderGroup.setOnCheckedChangeListener(new GenderCheckListener());
        papersNoInput = (EditText)findViewById(R.id.et_papers_no);
        phoneInput = (EditText)findViewById(R.id.et_phone_no);
        nameInput = (EditText)findViewById(R.id.et_name);
        // Checking a radio button here fires GenderCheckListener, so the prefilled label also sets
        // the gender sent on submit; a label other than "男" or "女" leaves gender at -1.
        if(flag == 2) {
            if(contact.getGender_label() != null && contact.getGender_label().equals("男")) {
                genderGroup.check(R.id.rb_male);
            }else if(contact.getGender_label() != null && contact.getGender_label().equals("女")) {
                genderGroup.check(R.id.rb_female);
            }
            papersNoInput.setText(contact.getId_card_no());
            phoneInput.setText(contact.getMobile());
            nameInput.setText(contact.getName());
        }
        setTitle(title);
        OnClickListener listener = new OnClickListener();
        // One listener handles both possible submit controls; which control is shown depends on
        // where the form was opened from.
        setRight1Button(listener);
        if(fromActivity != null && fromActivity.equals("CommonInfoActivity")){
            submitButton = (Button)findViewById(R.id.btn_submit);
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setOnClickListener(listener);
        }else {
            setRight1Button(true);
            setRight1Button("完成");
            setRight1ButtonColor(R.color.green);
        }
    }

    /**
     * Validation runs in order and stops at the first problem with a toast: the name must not be
     * empty, the mobile number must be valid, and for travellers the ID number must be present and
     * valid. Nothing is posted unless every check passes.
     */
    private void submit() {
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        final String name = nameInput.getText().toString();
        if(StringUtils.isEmpty(name)) {
            ToastUtils.showToast(context,"请填写姓名");
            return;
        }else {
            params.put("name", name);
        }
        final String phone = phoneInput.getText().toString();
        if(!PhoneUtils.isMobileNumber(phone)) {
            ToastUtils.showToast(context,"请填写正确手机号");
            return;
        }else {
            params.put("mobile", phone);
        }
        String url = AppConfig.contactsAddUrl;
        // Editing adds the existing id and switches to the update URL; otherwise the add URL is
        // used.
        if(this.flag == 2) {
            params.put("id", Long.toString(contact.getId()));
            url = AppConfig.contactsUpdateUrl;
        }
        // The type is compared as text, so this branch runs only when contactType is 2. It also
        // sets id_card_type to 1, the value the list shows as "身份证".
        if("2".equals(""+contactType)) {
            String papersNo = papersNoInput.getText().toString();
            if(StringUtils.isEmpty(papersNo)) {
                ToastUtils.showToast(context, "身份证号码不能为空");
                return;
            }else if(!PhoneUtils.isValidIdCard(papersNo)) {
                ToastUtils.showToast(context, "请填写正确的证件号码");
                return;
            }else {
                params.put("id_card_no", papersNo);
            }
            if(gender != -1){
                params.put("gender", gender+"");
            }
            params.put("id_card_type", "1");
        }
        HttpHelper.post(this, url, params, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                RestResult<Object> result = (RestResult<Object>) JsonHelper.fromJson(responseString, new TypeToken<RestResult<Object>>() {
                }.getType());
                // A response that fails to parse is ignored and the form stays open; a failed
                // result shows the server's message.
                if(result == null) return;
                if(result.isFailed()) {
                    ToastUtils.showToast(CommonInfoCompileActivity.this.context,result.getRet_msg());
                }else {
                    Intent intent = new Intent();
                    if(CommonInfoCompileActivity.this.flag == 2) {
                        ContactsVo contacts = null;
                        if(contactType == 1) {
                            contacts = new ContactsVo(CommonInfoCompileActivity.this.contact.getId(),name,phone,null,null,"");
                        }else if(contactType == 2) {
                            // The returned traveller gets the label "男" only when gender is 0, so
                            // both 1 and -1 give "女". It also carries id card type 1 and the typed
                            // ID number.
                            contacts = new ContactsVo(CommonInfoCompileActivity.this.contact.getId(), name ,phone, gender == 0 ?"男":"女",1, papersNoInput.getText().toString());
                        }
                        // The key "cantact" must match what CommonInfoActivity.onActivityResult
                        // reads.
                        intent.putExtra("cantact", contacts);
                        setResult(Activity.RESULT_OK, intent);
                    }else if (CommonInfoCompileActivity.this.flag == 1){
                        // When the form was opened from the list's add entry, that list has
                        // already finished itself, so a fresh one is started with the same type
                        // instead of returning a result.
                        if(fromActivity != null && fromActivity.equals("CommonInfoActivity")) {
                            Intent intent1 = new Intent(CommonInfoCompileActivity.this.context, CommonInfoActivity.class);
                            intent1.putExtra("type", contactType);
                            startActivity(intent1);
                        }else {
                            setResult(Activity.RESULT_OK,intent);
                        }
                    }
                    CommonInfoCompileActivity.this.finish();
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.showToast(CommonInfoCompileActivity.this.context,"网络异常，请检查网络连接");
                super.onFailure(error, content);
            }
        });
    }

    class GenderCheckListener implements RadioGroup.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId){
                case  R.id.rb_male : {
                    gender = 0;
                }
                break;
                case R.id.rb_female : {
                    gender = 1;
                }
                break;
            }
        }
    }

    /**
     * The submit button and the right title button both call submit; other ids are ignored.
     */
    class OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_submit:
                case R.id.btn_right1:{
                    submit();
                }
                break;
                default:
                    break;
            }
        }
    }


}
