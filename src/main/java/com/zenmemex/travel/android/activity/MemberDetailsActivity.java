/*
 * Shows the signed-in member's profile and opens an editor screen for each field, then refreshes
 * only the edited field when that screen returns. Profile values are read from
 * ApplicationWeekend.getCurrentMember() when the screen is created and again after every accepted
 * edit, so the view shows whatever that shared member holds at that moment. Each clickable row
 * uses one number as both its request code and, where one is sent, its update_category extra, and
 * onActivityResult switches on that same number. The back key and the title bar's left button both
 * go through finishWithResult, which reports RESULT_OK to the caller only if the avatar was
 * changed.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.RoundImageView;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.MemberInfoMode;

public class MemberDetailsActivity extends DetailActivity implements View.OnClickListener {

    private Button avatarButton, passwordButton;
    private LinearLayout nameLayout, phoneLayout, cityLayout, genderLayout, carPlateLayout;

    private RoundImageView avatarView;
    private TextView nameView, cityView, phoneView, genderView, carPlateView;

    private MemberInfoMode memberInfo;
    /**
     * Set only when the avatar editor (request code 5) returns 200; finishWithResult reads it to
     * decide whether to call setResult.
     */
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_detail);

        // initViews must run first: loadMemberInfo writes into the views it looks up, and its
        // setTitle call replaces the title set there.
        initViews();
        loadMemberInfo();
    }

    private void initViews() {
        setTitle("编辑资料");

        avatarButton = (Button) findViewById(R.id.btn_head);
        avatarButton.setOnClickListener(this);

        nameLayout = (LinearLayout) findViewById(R.id.ll_name);
        nameLayout.setOnClickListener(this);

        genderLayout = (LinearLayout) findViewById(R.id.ll_gender);
        genderLayout.setOnClickListener(this);

        cityLayout = (LinearLayout) findViewById(R.id.ll_city);
        cityLayout.setOnClickListener(this);

        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
        phoneLayout.setOnClickListener(this);

        passwordButton = (Button) findViewById(R.id.btn_update_password);
        passwordButton.setOnClickListener(this);

        carPlateLayout = (LinearLayout) findViewById(R.id.ll_car_plate);
        carPlateLayout.setOnClickListener(this);


        avatarView = (RoundImageView) findViewById(R.id.iv_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        genderView = (TextView) findViewById(R.id.tv_gender);
        cityView = (TextView) findViewById(R.id.tv_city);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        carPlateView = (TextView) findViewById(R.id.tv_car_plate);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 200 counts as an edit, so any other code, including RESULT_OK,
        // leaves the screen untouched. The member is re-read from ApplicationWeekend rather than
        // from data. Request code 4 (password) has no field to show and falls through to default.
        if (resultCode == 200) {
            memberInfo = ApplicationWeekend.getCurrentMember();
            switch (requestCode) {
                case 1:
                    nameView.setText(memberInfo.getName());
                    break;
                case 2:
                    genderView.setText(memberInfo.getGender_label());
                    break;
                case 3:
                    cityView.setText(memberInfo.getCity());
                    break;
                // Avatar edits are the only ones flagged in changed, so only they make this screen
                // report RESULT_OK to its caller.
                case 5:
                    changed = true;
                    ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(memberInfo.getAvatar_rsurl()), avatarView, options);
                    break;
                case 6:
                    carPlateView.setText(memberInfo.getCar_plate());
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag = true;
        // Back is consumed here and returns true, so the default back handling does not finish the
        // activity before the result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    private void finishWithResult() {
        // Without an avatar change setResult is never called, so the caller receives Android's
        // default RESULT_CANCELED.
        if (changed) {
            Intent intent = new Intent(MemberDetailsActivity.this, MemberCenterActivity.class);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 加载用户信息
     */
    private void loadMemberInfo() {

        setTitle(getResources().getString(R.string.member_center));
        setLeftButton(new OnClickListener());
        memberInfo = ApplicationWeekend.getCurrentMember();
        // With no current member the failure is only logged; the views keep their layout defaults
        // and the name row stays enabled.
        if (memberInfo == null) {
            Logger.logInfo("获取会员信息失败!");
        } else {
            // An empty avatar URL shows the bundled touxiang drawable instead of starting a
            // download.
            if (StringUtils.isEmpty(memberInfo.getAvatar_rsurl())) {
                avatarView.setImageResource(R.drawable.touxiang);
            } else {
                ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(memberInfo.getAvatar_rsurl()), avatarView, options);
            }

            nameView.setText(memberInfo.getName());
            cityView.setText(memberInfo.getCity());
            genderView.setText(memberInfo.getGender_label());
            phoneView.setText(memberInfo.getMobile());
            carPlateView.setText(memberInfo.getCar_plate());

            // Name editing is locked when is_certified is 1 or when real_state is 0; the null test
            // on real_state comes first because comparing a null boxed value with 0 would throw
            // while unboxing. Locking also hides the mtv_name view.
            if (memberInfo.getIs_certified() == 1) {
                nameLayout.setEnabled(false);
                findViewById(R.id.mtv_name).setVisibility(View.GONE);
            } else if (memberInfo.getReal_state() != null && memberInfo.getReal_state() == 0) {
                nameLayout.setEnabled(false);
                findViewById(R.id.mtv_name).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        Intent intent = new Intent();
        // Each row sends the same number as update_category and as request code. For example, the
        // gender row sends 2 both ways, so case 2 in onActivityResult refreshes genderView. The
        // city row opens UpdateCityActivity with request code 3 and no category extra.
        switch (vId) {
            case R.id.ll_name: {
                intent.setClass(this, MemberDetailUpdateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putByte("update_category", (byte) 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
            break;
            case R.id.ll_gender: {
                intent.setClass(this, MemberDetailUpdateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putByte("update_category", (byte) 2);
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
            }
            break;
            case R.id.ll_city: {
                intent.setClass(this, UpdateCityActivity.class);
                startActivityForResult(intent, 3);
            }
            break;
            case R.id.ll_car_plate: {
                intent.setClass(this, MemberDetailUpdateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putByte("update_category", (byte) 6);
                intent.putExtras(bundle);
                startActivityForResult(intent, 6);
            }
            break;
            case R.id.btn_head: {
                intent.setClass(this, MemberDetailUpdateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putByte("update_category", (byte) 5);
                intent.putExtras(bundle);
                startActivityForResult(intent, 5);
            }
            break;
            case R.id.btn_update_password: {
                intent.setClass(this, MemberDetailUpdateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putByte("update_category", (byte) 4);
                intent.putExtras(bundle);
                startActivityForResult(intent, 4);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Installed as the title bar's left button in loadMemberInfo, so that button takes the same
     * finishWithResult path as the back key.
     */
    class OnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            finishWithResult();
        }
    }

}
