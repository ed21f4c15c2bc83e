/*
 * Runs the order form for a package product: onCreate prefills the contact fields and calls
 * loadSku, and its success builds the item, insurance and add-on rows and requests the first
 * price. Any change that affects cost (quantity, dates, coins, coupons, insurances, add-ons) calls
 * requestOrderPrice. Its answer is kept in orderPriceResult and drives the price labels, the coin
 * and coupon rows and canSubmit. Per-item dates, session picks and add-on counts live in maps that
 * submitOrder reads back. Guests log in by SMS code through sendVerifyCode, and the order is
 * submitted from its success callback.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivelor.luc.view.LTriangleWindow;
import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.background.VerifyCodeHandler;
import com.zenmemex.travel.android.common.AddAndSubView;
import com.zenmemex.travel.android.common.CheckCodeView;
import com.zenmemex.travel.android.common.MessageView;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.popup.PriceDetailPopupWindow;
import com.zenmemex.travel.android.popup.ShowTimePopupWindow;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.LoginUtils;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.SimpleTextWatcher;
import com.zenmemex.travel.android.utils.SpanClickable;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CircusDataResult;
import com.zenmemex.travel.android.vo.ContactsVo;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.OrderPriceResult;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.product.AddItem;
import com.zenmemex.travel.android.vo.product.CouponParamsVo;
import com.zenmemex.travel.android.vo.product.Insurance;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;
import com.zenmemex.travel.android.vo.product.SkuVirtual;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 套餐产品订单
 */
public class ProductPackageOrderActivity extends DetailActivity {
    /**
     * One listener shared by the title, submit, contacts, date, code, tip, coupon, partner and
     * price-detail views; it picks its action by the clicked view's id.
     */
    private ClickListener clickListener;

    /**
     * Partner picked in the login radio group. Editing the mobile text or a changed number in
     * onMobileChanged resets it to 0, and it is sent to login only when non-zero.
     */
    private long partnerId;
    /**
     * Mobile number last seen by onMobileChanged. Null is treated as an empty string, so the first
     * call with a non-empty number counts as a change.
     */
    private String lastMobile;
    /**
     * Set when a code is sent (onCodeSent) and passed back as zenmemex_sessid on the login request,
     * so the server can pair the code with the session.
     */
    private String sessionId;
    /**
     * Set from the login helper's quick-login result. While true, checkMobileForCode does not ask
     * for another code; a new mobile number clears it.
     */
    private boolean codeSent;
    /**
     * Package-private so the checkbox listeners can enable or disable it from canSubmit.
     */
    Button submitButton;
    /**
     * Null until loadSku succeeds; requestOrderPrice, canSubmit and submitOrder all check it
     * before use.
     */
    private ProductSku productSku;
    private RelativeLayout coinLayout, couponLayout;
    private TextView packageNameText, salePriceText, totalPriceText, payPriceText, adultChildText, couponPriceText,
            couponsUnusedText;
    private Button contactsButton, sellDateButton, getVerifyCodeButton;
    private LinearLayout loginLayout, packageProductLayout, upgradeLayout, insuranceListLayout, submitLayout,
            partnerLayout;
    private EditText verifyCodeEdit, userNameEdit, userMobileEdit, messageEdit;
    /**
     * Replaced by the SKU's own detail list in fillSkuInfo and can become null there, which
     * canSubmit treats as not ready.
     */
    private List<SkuDetail> skuDetails = new ArrayList<>();
    /**
     * Only details that need a date assigned, on a SKU without reservation, get an entry. Submit
     * validation, DateChangeWatcher and submitOrder all walk this map.
     */
    private Map<SkuDetail, Button> dateButtons = new HashMap<>();
    private AddAndSubView numView;
    /**
     * Chosen session per detail id. A screening detail maps to null until a session is picked, and
     * the submit check rejects any null value, so every screening detail needs a pick before
     * ordering.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Long, CircusDataResult> circusSelections = new HashMap<>();
    /**
     * Session lists cached by the item's id and date text. Created only when some detail has
     * screenings.
     */
    private Map<String, List<CircusDataResult>> circusDataByDate;
    private RadioGroup vipTypeGroup;
    private RelativeLayout loginPartnerLayout;
    private MyCheckBox agreementCheckBox, coinCheckBox, knowCheckBox;
    private TextView knowTipText, coinText, upgradeText, partnerIconText;
    private CheckCodeView checkCodeView;
    private MessageView messageView;
    private MyTextView priceDetailView;
    private VerifyCodeHandler verifyTimer;

    /**
     * Latest successful price answer. It stays null until the first success and, while null,
     * canSubmit fails and the coupon picker will not open.
     */
    private OrderPriceResult orderPriceResult;
    /**
     * Promotions of type 2 and type 1 found in the last price answer. Their ids are sent under the
     * coins and coupons keys rather than with the other promotions.
     */
    private OrderPriceResult.Promotion couponPromotion, coinPromotion;
    /**
     * Coupons picked in the coupon screen. After each price answer only the first one is checked
     * against the offered coupons, and the whole list is cleared if it is no longer offered.
     */
    private List<OrderPriceResult.Coupon> selectedCoupons = new ArrayList<>();
    private List<OrderPriceResult.Coupon> availableCoupons = new ArrayList<>();
    /**
     * Package-private because InsuranceCheckListener adds and removes entries. It stays null until
     * showInsurances has a non-empty list, so readers check for null.
     */
    List<Insurance> selectedInsurances;
    private View insuranceView;
    /**
     * Count label per insurance row. The label text is the count sent for a selected insurance, so
     * every insurance that can be selected needs an entry here.
     */
    private Map<Insurance, TextView> insuranceCountViews = new HashMap<>();
    /**
     * Filled by the AddItemNumListener constructor. As a HashMap it iterates in no fixed order, so
     * add_items indices are not tied to row order.
     */
    private Map<AddAndSubView, AddItem> addItemCountViews = new HashMap<>();
    private List<ContactsVo> contacts = new ArrayList<>();
    /**
     * Both the main date picker and the per-item pickers use request code 100. This records which
     * button opened the picker, so the returned date lands on it.
     */
    private Button pendingDateButton;
    /**
     * Partner options filled by the login helper; the radio group listener indexes into it.
     */
    private List<LoginResult.PartnerType> partnerTypes = new ArrayList<>();
    /**
     * Defaults to 0 when the extra is missing, and is sent only when positive.
     */
    private long activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_package_order);
        clickListener = new ClickListener();
        setLeftButton(clickListener);
        // Both ids fall back to 0 when the caller did not pass them.
        activityId = getIntent().getLongExtra("activity_id", 0L);
        long product_id = getIntent().getLongExtra("sku_id", 0L);

        // Must run first because every view field used below is bound there.
        initViews();
        // A member's name and mobile are used only for fields that are still empty.
        if (ApplicationWeekend.getCurrentMember() != null) {
            if (StringUtils.isEmpty(userNameEdit.getText().toString())) {
                userNameEdit.setText(ApplicationWeekend.getCurrentMember().getName());
            }
            if (StringUtils.isEmpty(userMobileEdit.getText().toString())) {
                userMobileEdit.setText(ApplicationWeekend.getCurrentMember().getMobile());
            }
        }
        if (ApplicationWeekend.isLoggedIn(context)) {
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
        }
        // Starts disabled; the first successful price answer re-evaluates it through canSubmit.
        submitButton.setEnabled(false);
        loadSku(product_id);
    }

    /**
     * Fetches the SKU, then builds the screen in a fixed order. fillSkuInfo must fill dateButtons
     * before the main date text is set, because that text change fires DateChangeWatcher, which
     * walks dateButtons. The insurance and add-on rows read the order quantity for their first
     * counts. The price request comes last because it needs the tour date on sellDateButton.
     */
    private void loadSku(long product_id) {
        Request_Params params = new Request_Params(true);
        params.put("id", product_id);
        if (ApplicationWeekend.isLoggedIn(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        HttpHelper.post(this, AppConfig.skuGetUrl, params, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                RestResult<ProductSku> result =
                        JsonHelper.fromJson(responseString, new TypeToken<RestResult<ProductSku>>() {
                        }.getType());
                if (result != null) {
                    if (result.isSucceed()) {
                        productSku = result.getData();
                        if (productSku != null) {
                            // The minimum is used both as the starting and the lowest quantity:
                            // with a minimum of 2 the stepper starts at 2 and cannot go below it.
                            if (productSku.getMin_order_count() != null) {
                                numView.setNum(productSku.getMin_order_count());
                                numView.setMinNum(productSku.getMin_order_count());
                            }
                            fillSkuInfo();
                            // Reservation SKUs show their explanation and hide the tour date rows;
                            // their price and order requests use the first salable date instead.
                            if (productSku.getIs_need_reserve() == 1) {
                                TextView tv_reserve_explain = (TextView) findViewById(R.id.tv_reserve_explain);
                                tv_reserve_explain.setText(productSku.getReserve_explain() == null ? "" : productSku
                                        .getReserve_explain());
                                findViewById(R.id.ll_advance).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_ticket_date).setVisibility(View.GONE);
                                findViewById(R.id.ll_ticket_date_line).setVisibility(View.GONE);
                            } else {
                                //有值就直接显示，否则显示首个可售日期
                                if (TextUtils.isEmpty(getIntent().getStringExtra("select_date"))) {
                                    // Setting this text fires DateChangeWatcher, which gives each
                                    // assigned item its list of allowed dates and a default date.
                                    String tourDate = AppUtils.formatDate(productSku.getFirst_salable_date(),
                                            "yyyy-MM-dd");
                                    sellDateButton.setText(tourDate);
                                } else {
                                    sellDateButton.setText(getIntent().getStringExtra("select_date"));
                                }
                            }
                            showInsurances(productSku.getInsurances());
                            showAddItems(productSku.getAdditems());
                            requestOrderPrice();
                        }
                    } else {
                        // A failed answer shows the server message; an unparsable one (null)
                        // changes nothing.
                        ToastUtils.showToast(context, result.getRet_msg());
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the insurance rows from scratch. The count labels and the selection are cleared
     * first, because the old rows are removed and old entries would point at views that are gone.
     */
    private void showInsurances(List<Insurance> insurances) {
        insuranceView = findViewById(R.id.v_insurance);
        // An empty or null list hides the section and returns before selectedInsurances is
        // touched, so it may stay null.
        if (insurances == null || insurances.size() == 0) {
            insuranceView.setVisibility(View.GONE);
            return;
        } else {
            if (insuranceView.getVisibility() == View.GONE) {
                insuranceView.setVisibility(View.VISIBLE);
            }
        }
        insuranceCountViews.clear();
        if (selectedInsurances == null) {
            selectedInsurances = new ArrayList<>();
        } else {
            selectedInsurances.clear();
        }

        insuranceListLayout = (LinearLayout) insuranceView.findViewById(R.id.ll_insurances);
        insuranceListLayout.removeAllViews();
        // Divider height of half a dp, used between rows.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(this, 0.5f));
        for (int i = 0; i < insurances.size(); i++) {
            final Insurance insurance = insurances.get(i);
            RelativeLayout insuranceLayout =
                    (RelativeLayout) getLayoutInflater().inflate(R.layout.item_insurance_in_order, insuranceListLayout,
                            false);
            TextView nameText = (TextView) insuranceLayout.findViewById(R.id.tv_name);
            TextView priceText = (TextView) insuranceLayout.findViewById(R.id.tv_price);
            final TextView countText = (TextView) insuranceLayout.findViewById(R.id.tv_aas_count);
            final MyCheckBox checkBox = (MyCheckBox) insuranceLayout.findViewById(R.id.rb_check);
            // count_mode 1 rows swap the fixed count for a stepper starting at 1 with a minimum of
            // 1, so the user sets the count.
            if (insurance.getCount_mode() == 1) {
                insuranceLayout.findViewById(R.id.ll_count).setVisibility(View.GONE);
                final AddAndSubView insuranceNumView = (AddAndSubView) insuranceLayout.findViewById(R.id.aas_insurance_num);
                insuranceNumView.setVisibility(View.VISIBLE);
                insuranceNumView.setButtonTexts(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
                insuranceNumView.setMinNum(1);
                insuranceNumView.setNum(1);
                // Label and stepper mirror each other: stepper clicks write the label, and label
                // changes push the number back into the stepper. The label is the value the price
                // and order requests send.
                countText.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        insuranceNumView.setNum(Integer.parseInt(countText.getText().toString()));
                    }
                });
                insuranceNumView.setButtonClickInterface(new AddAndSubView.NumChangeListener() {
                    @Override
                    public void onButtonClick(int currentNum, boolean fromUser) {
                        countText.setText(String.valueOf(currentNum));
                        // Only user clicks on a checked row reprice; an unchecked insurance is not
                        // sent, so its count cannot change the price.
                        if (fromUser && checkBox.isChecked()) {
                            requestOrderPrice();
                        }
                    }
                });
            }
            nameText.setText(insurance.getName() == null ? "" : insurance.getName());
            // Without a price the currency sign is removed and the price view is made INVISIBLE,
            // so the row keeps its spacing.
            if (insurance.getSale_price() == null) {
                insuranceLayout.findViewById(R.id.tv_dollar).setVisibility(View.GONE);
                priceText.setVisibility(View.INVISIBLE);
            } else {
                priceText.setText(AppUtils.formatPrice(insurance.getSale_price().toString()));
            }
            insuranceListLayout.addView(insuranceLayout);
            // Dividers go only between rows: three insurances get two lines.
            if (i < insurances.size() - 1) {
                View line = new View(this);
                line.setLayoutParams(params);
                line.setBackgroundResource(R.color.content_input_hint);
                insuranceListLayout.addView(line);
            }
            insuranceCountViews.put(insurance, countText);
            // Other rows take a count derived from the order quantity and the SKU's adult and
            // child counts. AddNumChangeListener recomputes it when the quantity changes.
            if (insurance.getCount_mode() == 1) {
                countText.setText("1");
            } else {
                countText.setText("" + insurance.getOrderCount(numView.getNum(),
                        productSku.getUsable_adult_count(), productSku.getUsable_child_count()));
            }
            checkBox.setOnCheckedChangeListener(new InsuranceCheckListener(ProductPackageOrderActivity.this, checkBox,
                    insurance));
            //跳转到保险详情
            insuranceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openInsuranceDetail(context, insurance);
                }
            });
        }
    }

    /**
     * Builds one row per priced add-on with a stepper; null entries and items without a price are
     * skipped.
     */
    @SuppressLint("InflateParams")
    private void showAddItems(List<AddItem> addItems) {
        // An empty list hides only the upgrade title and leaves any existing rows alone.
        if (addItems == null || addItems.size() == 0) {
            upgradeText.setVisibility(View.GONE);
            return;
        }
        upgradeLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; addItems != null && i < addItems.size(); i++) {
            AddItem addItem = addItems.get(i);
            if (addItem == null || addItem.getItem_price() == null) {
                continue;
            }
            View view = inflater.inflate(R.layout.item_tour_upgrade, null);
            TextView nameText = (TextView) view.findViewById(R.id.tv_upgrade_name);
            final AddAndSubView addAndSubView = (AddAndSubView) view.findViewById(R.id.aas_upgrade_num);
            addAndSubView.setButtonTexts(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
            TextView priceText = (TextView) view.findViewById(R.id.tv_upgrade_price);
            nameText.setText(addItem.getItem_name() == null ? "" : addItem.getItem_name());
            addAndSubView.setTag(addItem.getId());

            // count_mode 1 items are chosen by the user: required ones start at 1 and cannot drop
            // below 1, optional ones start at 0. Other items are locked against user changes and
            // take a count derived from the order quantity.
            if (addItem.getCount_mode() == 1) {
                if (addItem.getIs_required() == 1) {
                    addAndSubView.setNum(1);
                    addAndSubView.setMinNum(1);
                } else {
                    addAndSubView.setNum(0);
                    addAndSubView.setMinNum(0);
                }
            } else {
                addAndSubView.setCanByUser(false);
                addAndSubView.setNum(addItem.getOrderCount(numView.getNum(), productSku.getUsable_adult_count(),
                        productSku.getUsable_child_count()));
            }
            // Creating the listener also registers this stepper and item in addItemCountViews,
            // which is how the price and order requests find the add-on counts.
            addAndSubView.setButtonClickInterface(new AddItemNumListener(addAndSubView, addItem));
            MyTextView icoText = (MyTextView) view.findViewById(R.id.tv_upgrade_ico);
            // The remarks string is kept as the view tag; the shared click listener shows it in a
            // tooltip.
            if (!TextUtils.isEmpty(addItem.getRemarks())) {
                icoText.setVisibility(View.VISIBLE);
                icoText.setTag(addItem.getRemarks());
                icoText.setOnClickListener(clickListener);
            } else {
                icoText.setVisibility(View.GONE);
            }
            priceText.setText(addItem.getItem_price().toString());
            // The bottom line is hidden on the entry that is last in the list.
            if (i == addItems.size() - 1) {
                view.findViewById(R.id.v_upgrade_line).setVisibility(View.GONE);
            }
            upgradeLayout.addView(view);
        }
    }

    /**
     * Click handling for the screen's fixed views; the date buttons of individual items use
     * MClickListener instead.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        @SuppressLint("SimpleDateFormat")
        public void onClick(View view) {
            Intent intent = new Intent();
            switch (view.getId()) {
                // Back in the title bar shows the same prompt as the hardware back key in
                // onKeyDown.
                case R.id.btn_left:     //返回
                    DialogHelper.showWarmPromptDialog(ProductPackageOrderActivity.this);
                    break;
                case R.id.btn_right1:
                    // ACTION_DIAL only opens the dialer with the service number filled in; the
                    // user places the call.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + AppConfig.servicePhone));
                    startActivity(intent);
                    break;

                // Opens contact selection with the current list; the chosen contacts come back
                // under request code 102.
                case R.id.btn_contacts:
                    intent.setClass(context, SelectCommonInfoActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("title", "选择联系人");
                    intent.putExtra("contacts", (Serializable) contacts);
                    startActivityForResult(intent, 102);
                    break;
                case R.id.btn_sell_date:        //选择出团日期
                    // Ignored until the SKU has loaded, since the picker needs the SKU id. Marking
                    // sellDateButton as pending makes the returned date land there and trigger a
                    // new price.
                    if (productSku != null) {
                        intent.setClass(context, SelectDateActivity.class);
                        intent.putExtra("sku_id", productSku.getId());
                        intent.putExtra("current_date", sellDateButton.getText().toString());
                        startActivityForResult(intent, 100);
                        pendingDateButton = sellDateButton;
                    }
                    break;
                case R.id.btn_get_verify_code:
                    checkMobileForCode();
                    break;
                case R.id.btn_submit:
                    // Checks run in this order: main tour date (skipped for reservation SKUs),
                    // each assigned item date, each session pick, then name, mobile and mobile
                    // format. The first failure shows a toast and stops.
                    if (productSku.getIs_need_reserve() != 1) {
                        if (!AppUtils.isValidDate(sellDateButton.getText().toString())) {
                            ToastUtils.showToast(context, "请选择出游日期");
                            return;
                        }
                    }
                    // Only details registered in dateButtons need a valid date.
                    for (Map.Entry<SkuDetail, Button> entry : dateButtons.entrySet()) {
                        if (entry.getKey().getIs_need_assign() == 1 && !AppUtils.isValidDate(entry.getValue().getText().toString())) {
                            ToastUtils.showToast(context, "请选择'" + entry.getKey().getGoods_name() + "'日期");
                            return;
                        }
                    }
                    if (circusSelections.size() > 0) {
                        // A null value means a screening detail has no session picked yet.
                        for (CircusDataResult slot : circusSelections.values()) {
                            if (slot == null) {
                                ToastUtils.showToast(context, "请选择场次");
                                return;
                            }
                        }
                    }
                    if (StringUtils.isEmpty(userNameEdit.getText().toString())) {
                        ToastUtils.showToast(context, "请输入联系人姓名");
                    } else if (StringUtils.isEmpty(userMobileEdit.getText().toString())) {
                        ToastUtils.showToast(context, "请输入联系人手机号");
                    } else if (!PhoneUtils.isMobileNumber(userMobileEdit.getText().toString())) {
                        ToastUtils.showToast(context, "请输入正确的手机号");
                    } else {
                        // Members order directly. Guests go through sendVerifyCode(1), which logs
                        // in with the SMS code and submits the order only if login succeeds.
                        if (ApplicationWeekend.getCurrentMember() != null) {
                            submitOrder();
                        } else {
                            sendVerifyCode(1);
                        }
                    }
                    break;
                case R.id.tv_upgrade_ico:
                    // Tooltip for an add-on's remarks, read from the tag set in showAddItems.
                    LTriangleWindow tipView =
                            (LTriangleWindow) LayoutInflater.from(context).inflate(R.layout.popup_tour_order_tips,
                                    null);
                    tipView.setRoundColor(getResources().getColor(R.color.content_text_color));
                    tipView.setRadio(5);
                    tipView.setPad(10);
                    TextView contentText = (TextView) tipView.findViewById(R.id.tv_content);
                    contentText.setText(view.getTag().toString());
                    tipView.show(view);
                    break;
                case R.id.ll_coupons:
                    // Coupons come from the price answer, so the picker waits until a SKU and a
                    // price are present. The selection returns under request code 109.
                    if (productSku == null || orderPriceResult == null) {
                        return;
                    }
                    intent.setClass(context, SelectCouponActivity.class);
                    intent.putExtra("coupon_list", (Serializable) availableCoupons);
                    intent.putExtra("select_coupon_list", (Serializable) selectedCoupons);
                    intent.putExtra("coupon_params", buildCouponParams());
                    startActivityForResult(intent, 109);
                    break;
                case R.id.rl_login_partner:
                    // Toggles the partner list and flips the arrow icon to match.
                    if (partnerLayout.getVisibility() == View.GONE) {
                        partnerLayout.setVisibility(View.VISIBLE);
                        partnerIconText.setText(getResources().getString(R.string.ico_arrows_up));
                    } else if (partnerLayout.getVisibility() == View.VISIBLE) {
                        partnerLayout.setVisibility(View.GONE);
                        partnerIconText.setText(getResources().getString(R.string.ico_arrows_down));
                    }
                    break;
                case R.id.tv_price_detail:
                    // Shown only once a price answer exists. The popup sits just above the submit
                    // bar: a bar top at 1700 px and a popup height of 400 px give y = 1300.
                    if (orderPriceResult != null) {
                        int[] location = new int[2];
                        submitLayout.getLocationInWindow(location);
                        PriceDetailPopupWindow popupWindow = new PriceDetailPopupWindow(context,
                                orderPriceResult.getDetails());
                        popupWindow.setPriceDetailListener(new PriceDetailPopupWindow.PriceDetailToggle(context,
                                priceDetailView));
                        int height = popupWindow.getHeight();
                        popupWindow.showAtLocation(submitLayout, Gravity.TOP, location[0], location[1] -
                                height);
                    }
                    break;
            }
        }

    }


    /**
     * Lists the days a detail can be used, starting from the main tour date T. The window runs
     * from T plus use_start_days to T plus use_end_days. It is narrowed to the detail's use date
     * range, to today, and to sold_valid_days from now; dates found in unusable_date are skipped.
     * With offsets 0 and 2, no other limits and T after today, it returns T, T+1 and T+2. An
     * invalid or unparsable main date gives an empty list.
     */
    private List<PriceListResult> buildPriceList(SkuDetail skuDetail) {
        String current_date = sellDateButton.getText().toString();
        List<PriceListResult> list = new ArrayList<>();
        if (!AppUtils.isValidDate(current_date)) {
            return list;
        }
        Calendar startDate = AppUtils.parseCalendarDate(current_date);
        if (startDate == null) {
            return list;
        }
        // Formats and reparses today's date so it compares as a calendar day, not the current
        // moment.
        Calendar currentDate = AppUtils.parseCalendarDate(AppUtils.formatCalendarDate(Calendar.getInstance()));
        Calendar end = null;
        Date use_start_date = skuDetail.getUse_start_date();
        Date use_end_date = skuDetail.getUse_end_date();
        // Both use dates must be set for this range to apply: the lower bound moves up to
        // use_start_date if that is later than today, and use_end_date becomes the first end
        // bound.
        if (use_start_date != null && use_end_date != null) {
            if (use_start_date.after(currentDate.getTime())) {
                currentDate = Calendar.getInstance();
                currentDate.setTime(use_start_date);
            }
            end = Calendar.getInstance();
            end.setTime(use_end_date);
        }
        Integer use_start_days = skuDetail.getUse_start_days();
        Integer use_end_days = skuDetail.getUse_end_days();
        // Missing offsets count as 0, so with neither set the window is the tour date itself.
        use_start_days = (use_start_days == null) ? 0 : use_start_days;
        use_end_days = (use_end_days == null) ? 0 : use_end_days;
        Calendar today = Calendar.getInstance();
        Calendar day15 = Calendar.getInstance();
        today.setTime(startDate.getTime());
        day15.setTime(startDate.getTime());
        today.add(Calendar.DATE, use_start_days);
        day15.add(Calendar.DATE, use_end_days);
        //取最新的时间段
        if (!(currentDate.before(today))) {
            today = currentDate;
        }
        // The earlier of the two end bounds wins, and the offset end is used when no use range was
        // set.
        if (end == null || (end.after(day15))) {
            end = day15;
        }
        Integer sold_valid_days = skuDetail.getSold_valid_days();
        // sold_valid_days limits the window again against the current moment: the start is not
        // before now, and the end is not after now plus that many days.
        if (sold_valid_days != null) {
            Calendar now = Calendar.getInstance();
            Calendar validEnd = Calendar.getInstance();
            validEnd.add(Calendar.DATE, sold_valid_days);
            if (today.before(now)) {
                today = now;
            }
            if (end == null || end.after(validEnd)) {
                end = validEnd;
            }
        }
        // An end before the start means no usable day, so the list is empty.
        if (end == null || end.before(today)) {
            return list;
        }
        Logger.logError("end: " + end.getTimeInMillis() + " " + AppUtils.formatCalendarDate(end) + " start: " + today
                .getTimeInMillis() + " " + AppUtils.formatCalendarDate(today));
        // Whole days between start and end plus one, with integer division dropping any partial
        // day: an end 2 days and 5 hours after the start gives 3 days.
        int count = (int) ((end.getTimeInMillis() - today.getTimeInMillis()) / (1000 * 60 * 60 * 24)) + 1;
        Logger.logError("day: " + count);
        String unusable_date = skuDetail.getUnusable_date();
        for (int i = 0; i < count; i++) {
            // Skipped days still advance the cursor and use up one of the counted days; the match
            // is a substring search for the yyyy-MM-dd text.
            if (unusable_date != null && unusable_date.contains(AppUtils.formatDate(today.getTime(), "yyyy-MM-dd"))) {
                today.add(Calendar.DATE, 1);
                continue;
            }
            PriceListResult item = new PriceListResult();
            item.setSalable(true);
            item.setDate(today.getTime());
            list.add(item);
            today.add(Calendar.DATE, 1);
        }
        return list;
    }

    /**
     * Sends the current order state to the price endpoint. On success it refreshes the prices and
     * the coin and coupon rows, then re-checks submit. It returns without a request while the SKU
     * is missing, or while a non-reservation SKU has no valid tour date. The listeners call it
     * after every cost change.
     */
    final void requestOrderPrice() {
        if (productSku != null) {
            String tour_date = sellDateButton.getText().toString();
            if (productSku.getIs_need_reserve() != 1) {
                if (!AppUtils.isValidDate(tour_date)) {
                    return;
                }
            }
            Request_Params params = new Request_Params(true);
            if (ApplicationWeekend.isLoggedIn(this)) {
                params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
            }
            // A fresh random nonce for every request.
            params.put("nonce_str", UUID.randomUUID());
            params.put("sku_id", productSku.getId());
            params.put("order_count", numView.getNum());
            // The coin amount is the text shown in the coin row, which an earlier price answer
            // set.
            if (coinCheckBox.isChecked() && coinPromotion != null) {
                params.put("coins[0].amount", coinText.getText().toString());
                params.put("coins[0].rule_id", coinPromotion.getId());
            }
            if (orderPriceResult != null) {
                // Other matched promotions get consecutive indices: for [coupon, A matched, B
                // unmatched, C matched] the request carries promotions[0]=A and promotions[1]=C.
                int index = 0;
                for (int i = 0; i < orderPriceResult.getPromotions().size(); i++) {
                    OrderPriceResult.Promotion promotion = orderPriceResult.getPromotions().get(i);
                    // 1：优惠券，2：抵扣金，单独提交
                    if (promotion.getType() == 1 || promotion.getType() == 2) {
                        continue;
                    }
                    if (promotion.isMatch()) {
                        params.put("promotions[" + index + "].rule_id", promotion.getId());
                        index++;
                    }
                }
            }
            // Every selected coupon is sent under the id of the coupon promotion; without that
            // promotion no coupons are sent.
            if (selectedCoupons.size() > 0 && couponPromotion != null) {
                for (int i = 0; i < selectedCoupons.size(); i++) {
                    params.put("coupons[" + i + "].rule_id", couponPromotion.getId());
                    params.put("coupons[" + i + "].coupon_id", selectedCoupons.get(i).getId());
                }
            }
            if (selectedInsurances != null) {
                for (int i = 0; i < selectedInsurances.size(); i++) {
                    Insurance i_ = selectedInsurances.get(i);
                    params.put("insurances[" + i + "].id", i_.getId());
                    // The count is the row label text, so each selected insurance needs an entry
                    // in insuranceCountViews.
                    params.put("insurances[" + i + "].count",
                            insuranceCountViews.get(i_).getText().toString());
                }
            }
            int index = 0;
            // Only add-ons with a positive count are sent, with indices counting from 0 over those
            // alone.
            for (AddAndSubView addAndSubView : addItemCountViews.keySet()) {
                AddItem item = addItemCountViews.get(addAndSubView);
                if (addAndSubView.getNum() > 0 && item != null) {
                    params.put("add_items[" + index + "].buy_count", addAndSubView.getNum());
                    params.put("add_items[" + index + "].item_id", item.getId());
                    index++;
                }
            }
            // Reservation SKUs price against the first salable date instead of the button text.
            if (productSku.getIs_need_reserve() != 1) {
                params.put("tour_date", tour_date);
            } else {
                params.put("tour_date", AppUtils.formatDate(productSku.getFirst_salable_date(), "yyyy-MM-dd"));
            }
            if (activityId > 0) {
                params.put("activity_id", activityId);
            }
            HttpHelper.get(this, AppConfig.orderPriceUrl, params,
                    new LoadingResponseHandler(this, false) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            super.onSuccess(statusCode, headers, responseString);
                            RestResult<OrderPriceResult> result =
                                    JsonHelper.fromJson(responseString, new TypeToken<RestResult<OrderPriceResult>>() {
                                    }.getType());
                            if (result != null) {
                                // A failed result shows its message. Results that are neither
                                // failed nor succeeded leave the screen as it was, including the
                                // submit button.
                                if (result.isFailed()) {
                                    //价格计算错误
                                    ToastUtils.showToast(context, result.getRet_msg());
                                } else if (result.isSucceed()) {
                                    orderPriceResult = result.getData();
                                    if (orderPriceResult != null) {
                                        salePriceText.setText(orderPriceResult.getSale_price() == null ? "" : orderPriceResult.getSale_price().toString());
                                        BigDecimal total_price = orderPriceResult.getTotal_price();
                                        BigDecimal pay_price = orderPriceResult.getPay_price();
                                        payPriceText.setText(pay_price == null ? "0" : pay_price.toString());
                                        totalPriceText.setText(total_price == null ? "0" : total_price.toString());
                                        // The coin row is hidden first and shown again only when a
                                        // type-2 promotion allows a positive amount.
                                        coinLayout.setVisibility(View.GONE);
                                        findViewById(R.id.v_line).setVisibility(View.GONE);
                                        for (OrderPriceResult.Promotion promotion : orderPriceResult.getPromotions()) {
                                            if (promotion.getType() == 2) {
                                                coinPromotion = promotion;
                                                // The amount offered is the smaller of the user's
                                                // usable coins and the rule's limit: 300 usable with
                                                // a limit of 50 shows 50.
                                                int min = Math.min(promotion.getUsable_coin(),
                                                        promotion.getCoin_limit());
                                                if (min > 0) {
                                                    coinLayout.setVisibility(View.VISIBLE);
                                                    findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                                                    coinText.setText(String.valueOf(min));
                                                } else {
                                                    coinLayout.setVisibility(View.GONE);
                                                    findViewById(R.id.v_line).setVisibility(View.GONE);
                                                }
                                            } else if (promotion.getType() == 1) {
                                                couponPromotion = promotion;
                                                // The offered coupons replace the previous list on
                                                // every answer.
                                                availableCoupons.clear();
                                                if (promotion.getCoupons().size() > 0) {
                                                    availableCoupons.addAll(promotion.getCoupons());
                                                }
                                                // The first selected coupon is looked up by id among
                                                // the offered ones. If found, its amount is shown as
                                                // the discount; otherwise the selection is dropped
                                                // and the number of unused coupons is shown.
                                                if (selectedCoupons.size() > 0) {
                                                    OrderPriceResult.Coupon coupon = selectedCoupons.get(0);
                                                    boolean isSelected = false;
                                                    for (OrderPriceResult.Coupon coupon1 : promotion.getCoupons()) {
                                                        if (coupon1.getId() == coupon.getId()) {
                                                            isSelected = true;
                                                            couponsUnusedText.setText(String.format
                                                                    (getResources().getString(R.string.coupon_amount),
                                                                            String.valueOf(selectedCoupons.get(0)
                                                                                    .getAmount())));
                                                            couponPriceText.setText(getResources().getString(R
                                                                    .string.renminbi) + (" -" + coupon.getAmount()
                                                                    .toString()));
                                                            break;
                                                        }
                                                    }
                                                    if (!isSelected) {
                                                        selectedCoupons.clear();
                                                        if (availableCoupons.size() > 0) {
                                                            couponsUnusedText.setText(String.format(getResources()
                                                                    .getString(R.string.coupons_unused), String
                                                                            .valueOf(availableCoupons.size())));
                                                        }
                                                        couponPriceText.setText("");
                                                    }
                                                } else if (availableCoupons.size() > 0) {
                                                    couponsUnusedText.setText(String.format(getResources()
                                                            .getString(R.string.coupons_unused), String
                                                            .valueOf(availableCoupons.size())));
                                                    couponPriceText.setText("");
                                                } else {
                                                    couponPriceText.setText("");
                                                }
                                            }
                                        }
                                    }
                                    // Re-checked only after a successful answer, since canSubmit
                                    // needs orderPriceResult.
                                    submitButton.setEnabled(canSubmit());
                                }
                            }
                        }
                    });
        }
    }

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    private void initViews() {
        setTitle("订单填写");
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_service2));
        setRight1ButtonColor(R.color.green);
        setRight1Button(clickListener);
        numView = (AddAndSubView) findViewById(R.id.aas_num);
        numView.setButtonTexts(getResources().getString(R.string.ico_add), getResources().getString(R.string
                .ico_minus));
        // User changes to the order quantity recompute derived add-on and insurance counts and
        // reprice.
        numView.setButtonClickInterface(new AddNumChangeListener());
        submitLayout = (LinearLayout) findViewById(R.id.layout_order_submit);
        submitButton = (Button) submitLayout.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(clickListener);
        packageNameText = (TextView) findViewById(R.id.tv_package_name);
        salePriceText = (TextView) findViewById(R.id.tv_sale_price);
        coinLayout = (RelativeLayout) findViewById(R.id.rl_coin);
        userNameEdit = (EditText) findViewById(R.id.et_user_name);
        userMobileEdit = (EditText) findViewById(R.id.et_user_mobile);
        adultChildText = (TextView) findViewById(R.id.tv_adult_child_num);
        packageProductLayout = (LinearLayout) findViewById(R.id.ll_package_product);
        totalPriceText = (TextView) findViewById(R.id.tv_price_total);
        payPriceText = (TextView) submitLayout.findViewById(R.id.btn_price_total);
        contactsButton = (Button) findViewById(R.id.btn_contacts);
        contactsButton.setOnClickListener(clickListener);
        sellDateButton = (Button) findViewById(R.id.btn_sell_date);
        setRightDrawable(R.string.ico_arrows_right, sellDateButton, 16, R.color.green);
        // A change of main tour date resets and refills every assigned item date.
        sellDateButton.addTextChangedListener(new DateChangeWatcher());
        sellDateButton.setOnClickListener(clickListener);
        agreementCheckBox = (MyCheckBox) findViewById(R.id.cb_xieyi);
        // Both boxes are checked before their listeners are attached, so these initial states do
        // not trigger the listeners.
        agreementCheckBox.setChecked(true);

        knowCheckBox = (MyCheckBox) findViewById(R.id.cb_know_and_gy);
        knowCheckBox.setChecked(true);
        knowTipText = (TextView) findViewById(R.id.tv_know_in_view);
        agreementCheckBox.setOnCheckedChangeListener(new AgreementCheckListener(ProductPackageOrderActivity.this,
                agreementCheckBox));
        knowCheckBox.setOnCheckedChangeListener(new KnowCheckListener(ProductPackageOrderActivity.this, knowCheckBox));
        coinCheckBox = (MyCheckBox) findViewById(R.id.cb_di);
        coinCheckBox.setOnCheckedChangeListener(new CoinCheckListener(ProductPackageOrderActivity.this, coinCheckBox));
        coinText = (TextView) findViewById(R.id.tv_coin);
        loginLayout = (LinearLayout) findViewById(R.id.layout_login);
        if (!ApplicationWeekend.isLoggedIn(context)) {
            contactsButton.setVisibility(View.GONE);
            getVerifyCodeButton = (Button) loginLayout.findViewById(R.id.btn_get_verify_code);
            getVerifyCodeButton.setOnClickListener(clickListener);
            verifyCodeEdit = (EditText) loginLayout.findViewById(R.id.et_verify_code);
            messageView = (MessageView) loginLayout.findViewById(R.id.view_msg);
            partnerLayout = (LinearLayout) loginLayout.findViewById(R.id.ll_partner);
            partnerLayout.setVisibility(View.GONE);
            partnerIconText = (TextView) loginLayout.findViewById(R.id.tv_ico_partner);
            vipTypeGroup = (RadioGroup) loginLayout.findViewById(R.id.view_qiuck_login_radiogroup_viptype);
            loginPartnerLayout = (RelativeLayout) loginLayout.findViewById(R.id.rl_login_partner);
            loginPartnerLayout.setOnClickListener(clickListener);
            loginLayout.findViewById(R.id.tv_code_ico).setVisibility(View.GONE);
            checkCodeView = (CheckCodeView) loginLayout.findViewById(R.id.checkCodeView);
            checkCodeView.setBottomLineMargin(16);
            checkCodeView.setCheckCodeLeftMargin(0);
            verifyTimer = new VerifyCodeHandler(getVerifyCodeButton, this);
            vipTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // The checked id is used as the index into partnerTypes.
                    partnerId = partnerTypes.get(i).getPartner_id();
                    radioGroup.check(i);
                }
            });
            userMobileEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit to the mobile number drops the partner choice.
                    partnerId = 0;
                }
            });
            verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Focusing the code field requests a code if the mobile is valid and no
                        // code is out yet.
                        checkMobileForCode();
                    }
                }
            });
            verifyCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Guests need a 4-character code in canSubmit, so each edit re-evaluates the
                    // submit button.
                    submitButton.setEnabled(canSubmit());
                }
            });
        }


        couponLayout = (RelativeLayout) findViewById(R.id.ll_coupons);
        couponLayout.setOnClickListener(clickListener);
        couponsUnusedText = (TextView) findViewById(R.id.tv_coupons_unused);
        couponPriceText = (TextView) findViewById(R.id.tv_coupon_price);


        SpanClickable.applySpans(this, "", "服务条款说明", "我已阅读并接受", "", (TextView) findViewById(R.id.tv_tiaoyue),
                agreementCheckBox);
        SpanClickable.applySpans(this, "旅游须知", "国内旅游文明行为公约", "已阅读", "以及", knowTipText, null);

        upgradeLayout = (LinearLayout) findViewById(R.id.ll_upgrade_layout);
        upgradeText = (TextView) findViewById(R.id.tv_upgrade);
        messageEdit = (EditText) findViewById(R.id.et_message);
        priceDetailView = (MyTextView) findViewById(R.id.tv_price_detail);
        priceDetailView.setOnClickListener(clickListener);

    }

    @SuppressLint("InflateParams")
    private void fillSkuInfo() {
        packageNameText.setText(productSku.getSku_name() == null ? "" : productSku.getSku_name());
        salePriceText.setText(productSku.getSale_price() == null ? "" : productSku.getSale_price().toString());
        int adult = productSku.getUsable_adult_count();
        int child = productSku.getUsable_child_count();
        // A zero part is left out of the people line: 2 adults and 0 children list only the
        // adults, and 0 and 0 leave the line empty.
        if (adult == 0 && child == 0) {
            adultChildText.setText("");
        } else {
            adultChildText.setText("（本套餐每份适用" + (adult > 0 ? adult + "成人" : "") + (child > 0 ? child + "儿童" : "") + "）");
        }
        skuDetails = productSku.getDetails();
        for (int i = 0; skuDetails != null && i < skuDetails.size(); i++) {
            final SkuDetail skuDetail = skuDetails.get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.package_product_order_view, null);
            LinearLayout llShow = (LinearLayout) view.findViewById(R.id.ll_show);
            TextView productNamText = (TextView) view.findViewById(R.id.tv_product_name);
            MyTextView tagText = (MyTextView) view.findViewById(R.id.mtv_tag);
            TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
            final Button dateButton = (Button) view.findViewById(R.id.btn_select_date);
            setRightDrawable(R.string.ico_arrows_right, dateButton, 16, R.color.green);
            final Button showNumButton = (Button) view.findViewById(R.id.btn_select_show_num);
            setRightDrawable(R.string.ico_arrows_right, showNumButton, 16, R.color.green);
            if ("hotel".equals(skuDetail.getBase_type())) {   //酒店
                llShow.setVisibility(View.GONE);
                productNamText.setText(skuDetail.getGoods_name());
                dateButton.setText("选择入住日期");
                tagText.setText(getResources().getString(R.string.ico_building));
                if (productSku.getIs_need_reserve() == 1) {
                    view.findViewById(R.id.ll_date).setVisibility(View.GONE);
                } else {
                    tvDate.setVisibility(View.VISIBLE);
                }

                // Hotel rows are inserted at index 0, so they sit above other rows and later
                // hotels appear before earlier ones.
                packageProductLayout.addView(view, 0);
            } else {    //其它
                llShow.setVisibility(View.GONE);
                if (productSku.getIs_need_reserve() == 1) {
                    view.findViewById(R.id.ll_date).setVisibility(View.GONE);
                } else {
                    tvDate.setVisibility(View.VISIBLE);
                    tvDate.setText("游玩日期");
                }
                productNamText.setText(skuDetail.getGoods_name());
                dateButton.setText("选择游玩日期");
                // Screening details get a session button. Its pick starts as null, and any change
                // to the item's date text resets it to null, because sessions depend on the date.
                if (skuDetail.getIs_screening() == 1) { //显示场次
                    llShow.setVisibility(View.VISIBLE);
                    dateButton.addTextChangedListener(new SimpleTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            circusSelections.put(skuDetail.getId(), null);
                            showNumButton.setText("选择场次");
                        }
                    });
                    // The session cache is created only when some detail has screenings.
                    if (circusDataByDate == null) {
                        circusDataByDate = new HashMap<>();
                    }
                    circusSelections.put(skuDetail.getId(), null);
                    showNumButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reuses the cached sessions for this item and date text,
                                    // otherwise fetches them.
                                    List<CircusDataResult> data = circusDataByDate.get(skuDetail.getId() + " " + dateButton.getText().toString());
                                    if (data == null || data.size() == 0) {
                                        loadCircusOptions(skuDetail, showNumButton, dateButton);
                                    } else {
                                        showCircusPopup(skuDetail.getId(), data, showNumButton);
                                    }
                                }
                            }
                    );
                }
                tagText.setText(AppUtils.getIconForType(getResources(), skuDetail.getBase_type()));
                packageProductLayout.addView(view);
            }
            // A date button is shown and registered in dateButtons only for details that need a
            // date on a SKU without reservation; other details use the first salable date at
            // submit time.
            if (productSku.getIs_need_reserve() != 1 && skuDetail.getIs_need_assign() == 1) {
                dateButton.setVisibility(View.VISIBLE);
                tvDate.setVisibility(View.VISIBLE);
                dateButtons.put(skuDetail, dateButton);
            } else {
                dateButton.setVisibility(View.GONE);
                tvDate.setVisibility(View.GONE);
            }
            dateButton.setOnClickListener(new MClickListener(dateButton));
        }
        List<SkuVirtual> virtuals = productSku.getVirtuals();
        LinearLayout.LayoutParams params = null;
        // Dividers are only needed with two or more virtual items; with one item, params stays
        // null and no divider is added.
        if (virtuals.size() > 1) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(this, 0.5f));
            params.leftMargin = AppUtils.dpToPx(this, 16);
            params.rightMargin = AppUtils.dpToPx(this, 16);
        }
        for (int i = 0; i < virtuals.size(); i++) {
            SkuVirtual virtual = virtuals.get(i);
            View virtualView = LayoutInflater.from(context).inflate(R.layout.view_virtuals_in_order, null);
            MyTextView typeText = (MyTextView) virtualView.findViewById(R.id.mtv_tag);
            TextView productText = (TextView) virtualView.findViewById(R.id.tv_name);
            TextView tvDate = (TextView) virtualView.findViewById(R.id.tv_date);
            if (i == 0) {
                // The reminder text appears only above the first virtual item.
                virtualView.findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
            }
            tvDate.setText(virtual.getUse_time() == null ? "" : virtual.getUse_time());
            productText.setText(virtual.getItem_name() == null ? "" : virtual.getItem_name());
            String type = AppUtils.getIconForType(getResources(), virtual.getBase_type());
            // With no icon for the type, a placeholder icon is set and made INVISIBLE so the text
            // stays aligned.
            if (TextUtils.isEmpty(type)) {
                typeText.setText(getResources().getString(R.string.ico_scenery));
                typeText.setVisibility(View.INVISIBLE);
            } else {
                typeText.setText(type);
            }
            packageProductLayout.addView(virtualView);
            if (i < virtuals.size() - 1) {
                View lineView = new View(this);
                lineView.setBackgroundResource(R.color.content_input_hint);
                lineView.setLayoutParams(params);
                packageProductLayout.addView(lineView);
            }
        }
    }

    /**
     * Rebuilds every assigned item date when the main tour date changes. Each button is reset to
     * its prompt, given the new allowed-date list as its tag, and set to the first allowed date if
     * there is one. Resetting the text also fires the screening watcher, which clears that item's
     * session pick.
     */
    class DateChangeWatcher extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            for (Map.Entry<SkuDetail, Button> entry : dateButtons.entrySet()) {
                if ("hotel".equals(entry.getKey().getBase_type())) {   //酒店
                    entry.getValue().setText("选择入住日期");
                } else {    //其它
                    entry.getValue().setText("选择游玩日期");
                }
                SkuDetail skuDetail = entry.getKey();
                Button button = entry.getValue();
                List<PriceListResult> priceListResult = buildPriceList(skuDetail);
                button.setTag(priceListResult);
                if (priceListResult != null && priceListResult.size() > 0) {
                    button.setText(priceListResult.get(0).getTour_date().substring(0, 10));
                }
            }
        }
    }

    /**
     * Opens the date picker for one item with the allowed dates stored in its tag. The main date
     * must be valid first because that list is built from it.
     */
    class MClickListener implements View.OnClickListener {
        private Button dateButton;

        public MClickListener(Button dateButton) {
            this.dateButton = dateButton;
        }

        @Override
        public void onClick(View v) {
            if (!AppUtils.isValidDate(sellDateButton.getText().toString())) {
                ToastUtils.showToast(context, "请选择出游日期");
                return;
            }
            List<PriceListResult> list = (List<PriceListResult>) dateButton.getTag();
            Intent intent = new Intent();
            intent.setClass(context, SelectDateActivity.class);
            intent.putExtra("date_list", (Serializable) list);
            startActivityForResult(intent, 100);
            // Marks this button so the date returned under request code 100 is written to it.
            pendingDateButton = dateButton;
        }
    }

    /**
     * Receives a session pick from the popup. It shows the time on the session button and stores
     * the session under the detail id, replacing the null placeholder that submit validation
     * rejects.
     */
    class CircusSelectListener implements ShowTimePopupWindow.ShowTimeListener {

        private Button button;
        private long circusId;

        public CircusSelectListener(long circusId, Button button) {
            this.button = button;
            this.circusId = circusId;
        }

        @SuppressLint("UseSparseArrays")
        @Override
        public void onShowTimeSelected(String time, CircusDataResult data) {
            button.setTextColor(Color.parseColor("#5EB462"));
            button.setText(time);
            circusSelections.put(circusId, data);
        }
    }

    /**
     * Fetches the sessions for an item on its chosen date, caches them under its id and date text and
     * opens the picker. An empty answer caches nothing, so the next tap fetches again.
     */
    private void loadCircusOptions(final SkuDetail skuDetail, final Button showButton, final Button dateButton) {
        final String tour_date = dateButton.getText().toString();
        // The date text is both a request parameter and part of the cache key, so it must be a
        // real date.
        if (!AppUtils.isValidDate(tour_date)) {
            ToastUtils.showToast(context, "请选择入园时间");
            return;
        }
        Request_Params params = new Request_Params(true);
        params.put("sku_detail_id", skuDetail.getId());
        params.put("date", tour_date);
        HttpHelper.post(this, AppConfig.screeningListUrl, params,
                new LoadingResponseHandler((Activity) context, true) {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        super.onSuccess(i, headers, s);
                        RestResult<List<CircusDataResult>> result =
                                JsonHelper.fromJson(s, new TypeToken<RestResult<List<CircusDataResult>>>() {
                                }.getType());
                        if (result == null || !result.isSucceed()) {
                            ToastUtils.showToast(context, result == null ? "获取场次信息失败，请稍后重试" : result
                                    .getRet_msg());
                        } else {
                            List<CircusDataResult> data = result.getData();
                            if (data == null || data.size() == 0) {
                                ToastUtils.showToast(context, "无场次可选择，请选择其它日期");
                            } else {
                                // The key is the detail id, a space and the date text, matching
                                // the lookup in the session button's click handler.
                                circusDataByDate.put(skuDetail.getId() + " " + tour_date, data);
                                showCircusPopup(skuDetail.getId(), data, showButton);
                            }
                        }
                    }
                });
    }

    /**
     * Handles quantity changes. Add-ons and insurances whose counts derive from the quantity are
     * recomputed, while count_mode 1 entries keep the user's count; then the price is requested
     * again.
     */
    class AddNumChangeListener implements AddAndSubView.NumChangeListener {

        @Override
        public void onButtonClick(int currentNum, boolean fromUser) {
            // Changes not made by the user, such as setting the minimum in loadSku, are ignored.
            if (!fromUser) return;
            //修改附加项
            for (AddAndSubView addAndSubView : addItemCountViews.keySet()) {
                AddItem addItem = addItemCountViews.get(addAndSubView);
                if (addItem.getCount_mode() == 1) {
                    continue;
                }
                addAndSubView.setNum(addItem.getOrderCount(currentNum,
                        productSku.getUsable_adult_count(), productSku.getUsable_child_count()));
            }
            //修改保险
            for (Insurance insurance : insuranceCountViews.keySet()) {
                if (insurance.getCount_mode() == 1) {
                    continue;
                }
                insuranceCountViews.get(insurance).setText("" + insurance.getOrderCount(currentNum,
                        productSku.getUsable_adult_count(), productSku.getUsable_child_count()));
            }
            requestOrderPrice();
        }
    }

    /**
     * Shows the session picker centred on the content view with the current pick preselected. The
     * window is dimmed to 0.75 while open, and the dismiss listener restores full opacity.
     */
    private void showCircusPopup(long skuDetailId, List<CircusDataResult> data, Button showButton) {
        ShowTimePopupWindow popupWindow = new ShowTimePopupWindow(context,
                data, new CircusSelectListener(skuDetailId, showButton), circusSelections.get(skuDetailId));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppUtils.setWindowAlpha(context, 1f);
            }
        });
        popupWindow.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0,
                0);
        AppUtils.setWindowAlpha(context, 0.75f);
    }

    /**
     * Reprices on user clicks of an add-on stepper; its constructor adds the stepper and item to
     * addItemCountViews.
     */
    class AddItemNumListener implements AddAndSubView.NumChangeListener {

        public AddItemNumListener(AddAndSubView addAndSubView, AddItem addItem) {
            addItemCountViews.put(addAndSubView, addItem);
        }

        @Override
        public void onButtonClick(int currentNum, boolean fromUser) {
            if (fromUser) {
                requestOrderPrice();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 100 serves both date pickers. Only a new main date reprices; item dates
            // are not part of the price request.
            case 100:
                if (resultCode == RESULT_OK && data != null) {
                    PriceListResult resultPrice = (PriceListResult) data.getSerializableExtra
                            ("date");
                    String newDate = resultPrice.getTour_date().substring(0, 10);
                    if (newDate != null && pendingDateButton != null) {
                        pendingDateButton.setText(newDate);
                        if (pendingDateButton == sellDateButton) {
                            requestOrderPrice();
                        }
                    }
                }
                break;
            case 102:
                // The first returned contact fills the name and mobile fields.
                if (resultCode == RESULT_OK && data != null) {
                    contacts.clear();
                    List<ContactsVo> list = (List<ContactsVo>) data.getSerializableExtra("contacts");
                    contacts.addAll(list);
                    if (list != null) {
                        ContactsVo simpleContact = list.get(0);
                        userNameEdit.setText(simpleContact.getName());
                        userMobileEdit.setText(simpleContact.getMobile());
                    }
                }
                break;
            case 106:
                // Setting the agreement box fires AgreementCheckListener, which re-checks the
                // submit button.
                if (resultCode == RESULT_OK && data != null) {
                    boolean sure = data.getBooleanExtra("sure", false);
                    agreementCheckBox.setChecked(sure);
                }
                break;
            case 109:
                // The picked coupons replace the selection and a new price is requested.
                if (resultCode == RESULT_OK) {
                    List<OrderPriceResult.Coupon> list =
                            (List<OrderPriceResult.Coupon>) data.getSerializableExtra("select_coupon");
                    selectedCoupons.clear();
                    selectedCoupons.addAll(list);
                    requestOrderPrice();
                }
                break;
        }
    }

    /**
     * Asks for an SMS code (type 3) when the mobile is valid. onMobileChanged runs first, so a new
     * number clears codeSent before the check. No request is made while a code is already out or
     * the code button is not clickable.
     */
    private void checkMobileForCode() {
        String mobile = userMobileEdit.getText().toString();
        onMobileChanged(mobile);
        if (!PhoneUtils.isMobileNumber(mobile)) {
            messageView.setError(getResources().getString(R.string.please_input_quick_phone));
            return;
        }
        if (!codeSent && getVerifyCodeButton.isClickable()) {
            sendVerifyCode(3);
        }
    }

    /**
     * Gathers what the coupon screen needs: SKU, promotions, the coin rule only while the coin box
     * is checked, the coupon rule, quantity, tour date and session picks.
     */
    private CouponParamsVo buildCouponParams() {
        CouponParamsVo paramsVo = new CouponParamsVo();
        paramsVo.setSkuId(productSku.getId());
        paramsVo.setBaseType(productSku.getBase_type());
        if (orderPriceResult != null) {
            paramsVo.setPromotions(orderPriceResult.getPromotions());
        }
        if (coinCheckBox.isChecked() && coinPromotion != null) {
            paramsVo.setCoin(coinPromotion);
        }
        if (couponPromotion != null) {
            paramsVo.setCoupon(couponPromotion);
        }
        Map<Integer, Integer> addMap = new HashMap<>();
        for (AddAndSubView addAndSubView : addItemCountViews.keySet()) {
            AddItem item = addItemCountViews.get(addAndSubView);
            if (addAndSubView.getNum() > 0 && item != null) {
                addMap.put((int) item.getId(), addAndSubView.getNum());
            }
        }
        paramsVo.setOrder_count("" + numView.getNum());
        paramsVo.setTour_date(sellDateButton.getText().toString());
        paramsVo.setCircusMap(circusSelections);
        return paramsVo;
    }

    /**
     * Sends the order. The totals come from the last price answer, and the rest mirrors the price
     * request, plus the contact, message and per-detail dates and sessions. It does nothing
     * without a price answer or SKU.
     */
    private void submitOrder() {
        if (orderPriceResult == null || productSku == null) return;
        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLoggedIn(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        params.put("nonce_str", UUID.randomUUID());
        if (!TextUtils.isEmpty(messageEdit.getText())) {
            params.put("buyer_message", messageEdit.getText().toString());
        }

        params.put("trade_name", productSku.getSku_name());
        params.put("total_price", orderPriceResult.getTotal_price());
        params.put("pay_price", orderPriceResult.getPay_price());
        params.put("receiver_name", userNameEdit.getText().toString());
        params.put("receiver_mobile", userMobileEdit.getText().toString());
        params.put("sku_id", productSku.getId());
        if (coinCheckBox.isChecked() && coinPromotion != null) {
            params.put("coins[0].amount", coinText.getText().toString());
            params.put("coins[0].rule_id", coinPromotion.getId());
        }
        if (orderPriceResult != null) {
            int index = 0;
            for (int i = 0; i < orderPriceResult.getPromotions().size(); i++) {
                OrderPriceResult.Promotion promotion = orderPriceResult.getPromotions().get(i);
                // 1：优惠券，2：抵扣金，单独提交
                if (promotion.getType() == 1 || promotion.getType() == 2) {
                    continue;
                }
                if (promotion.isMatch()) {
                    params.put("promotions[" + index + "].rule_id", promotion.getId());
                    index++;
                }
            }
        }
        if (selectedCoupons.size() > 0 && couponPromotion != null) {
            for (int i = 0; i < selectedCoupons.size(); i++) {
                params.put("coupons[" + i + "].rule_id", couponPromotion.getId());
                params.put("coupons[" + i + "].coupon_id", selectedCoupons.get(i).getId());
            }
        }
        if (selectedInsurances != null) {
            for (int i = 0; i < selectedInsurances.size(); i++) {
                Insurance i_ = selectedInsurances.get(i);
                params.put("insurances[" + i + "].id", i_.getId());
                params.put("insurances[" + i + "].count", insuranceCountViews.get(i_).getText().toString());
            }
        }
        params.put("order_count", numView.getNum());
        // Reservation SKUs order against the first salable date, as in requestOrderPrice.
        if (productSku.getIs_need_reserve() != 1) {
            params.put("tour_date", sellDateButton.getText().toString());
        } else {
            params.put("tour_date", AppUtils.formatDate(productSku.getFirst_salable_date(), "yyyy-MM-dd"));
        }
        // Every detail is sent with the full order quantity.
        for (int i = 0; i < skuDetails.size(); i++) {
            SkuDetail skuDetail = skuDetails.get(i);
            params.put("details[" + i + "].sku_detail_id", skuDetail.getId());
            params.put("details[" + i + "].order_count", numView.getNum());
            if (dateButtons.containsKey(skuDetail)) {
                Button dateButton = dateButtons.get(skuDetail);
                // Hotels send a check-in and a check-out date; check-out is the check-in date plus
                // the detail's continuous day count.
                if ("hotel".equals(skuDetail.getBase_type())) { //酒店
                    params.put("details[" + i + "].checkin_time", dateButton.getText().toString());
                    params.put("details[" + i + "].checkout_time",
                            AppUtils.addDaysToDate(dateButton.getText().toString(),
                                    skuDetail.getContinuous_day_num()));
                } else {    //其它
                    params.put("details[" + i + "].tour_date", dateButton.getText().toString());
                }
            } else {
                // Details without a date button fall back to the first salable date.
                if ("hotel".equals(skuDetail.getBase_type())) { //酒店
                    String tour_date = AppUtils.formatDate(productSku.getFirst_salable_date(), "yyyy-MM-dd");
                    params.put("details[" + i + "].checkin_time", tour_date);
                    params.put("details[" + i + "].checkout_time", AppUtils.addDaysToDate(tour_date,
                            skuDetail.getContinuous_day_num()));
                } else {    //其它
                    params.put("details[" + i + "].tour_date", AppUtils.formatDate(productSku
                            .getFirst_salable_date(), "yyyy-MM-dd"));
                }
            }
            // Session fields are sent only for a screening detail that has a pick.
            if (skuDetail.getIs_screening() == 1) {
                CircusDataResult circusDataResult = circusSelections.get(skuDetail.getId());
                if (circusDataResult != null) {
                    params.put("details[" + i + "].screening_id", circusDataResult.getId());
                    params.put("details[" + i + "].screening_start_time",
                            AppUtils.formatDateTime(circusDataResult.getStart()));
                    params.put("details[" + i + "].screening_end_time",
                            AppUtils.formatDateTime(circusDataResult.getEnd()));
                }
            }
        }
        int index = 0;
        for (AddAndSubView addAndSubView : addItemCountViews.keySet()) {
            AddItem item = addItemCountViews.get(addAndSubView);
            if (addAndSubView.getNum() > 0 && item != null) {
                params.put("add_items[" + index + "].buy_count", addAndSubView.getNum());
                params.put("add_items[" + index + "].item_id", item.getId());
                index++;
            }
        }
        if (activityId > 0) {
            params.put("activity_id", activityId);
        }
        HttpHelper.get(this, AppConfig.orderAddUrl, params, new LoadingResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                super.onSuccess(i, headers, s);
                AppUtils.handleCreateOrderResult(ProductPackageOrderActivity.this, s);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The button stays disabled while the request runs and is enabled again when it
                // finishes, whatever the outcome.
                submitButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                submitButton.setEnabled(true);
            }
        });
    }

    /**
     * Submit is allowed when both agreement boxes are checked, the SKU, its details and a price
     * answer are present, and a guest (no current member) has typed a 4-character code.
     */
    final boolean canSubmit() {
        boolean yz = true;
        if (ApplicationWeekend.getCurrentMember() == null) {
            if (verifyCodeEdit.getText().toString().length() != 4) {
                yz = false;
            }
        }
        if (!knowCheckBox.isChecked()
                || !agreementCheckBox.isChecked()
                || productSku == null
                || skuDetails == null
                || orderPriceResult == null
                || !yz
                ) {
            return false;
        }
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and shows the leave prompt instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogHelper.showWarmPromptDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Validates the mobile number and captcha, then calls the login helper: type 1 logs in with
     * the typed SMS code, type 3 asks for a code. The session id from an earlier onCodeSent is
     * sent back with the login. If login succeeds the new session is stored and the order is
     * submitted.
     */
    private void sendVerifyCode(int type) {
        String mobile = userMobileEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            messageView.setError(getResources().getString(((R.string.please_input_member_phone))));
        } else if (!PhoneUtils.isMobileNumber(mobile)) {
            messageView.setError(getResources().getString(R.string.please_input_quick_phone));
        } else {
            onMobileChanged(mobile);
            String checkCode = checkCodeView.getCode();
            if (TextUtils.isEmpty(checkCode)) {
                messageView.setError(getResources().getString(R.string.please_input_member_right_code));
            } else {
                Request_Params params = VariantHelper.createRequestParams();

                // Only a login needs the typed SMS code; a missing code stops here with an error.
                if (type == 1) {    //登录
                    String verifyCode = verifyCodeEdit.getText().toString();
                    if (TextUtils.isEmpty(verifyCode)) {
                        messageView.setError(getResources().getString(R.string.please_input_verify_code));
                        return;
                    } else {
                        params.put("sms_code", verifyCode);
                        if (sessionId != null) {
                            params.put("zenmemex_sessid", sessionId);
                        }
                    }
                }

                if (partnerId != 0) {
                    params.put("partner_id", "" + partnerId);
                }
                params.put("app_id", "2");
                params.put("mobile", mobile);
                params.put("captcha_value", checkCode);
                params.put("captcha_sign", checkCodeView.getSign_value());

                messageView.hide();

                LoginUtils.performLogin(this, type, params, new Button(this), messageView, partnerTypes,
                        partnerLayout, vipTypeGroup, partnerId, sessionId, verifyTimer, null,
                        new LoginUtils.LoginViewCallback() {
                            @Override
                            public void onLoginStart() {
                            }

                            @Override
                            public void onLoginSuccess(boolean success, String sessionId, MemberInfoMode memberInfo) {
                                if (success) {
                                    ProductPackageOrderActivity.this.sessionId = sessionId;
                                    submitOrder();
                                }
                            }

                            @Override
                            public void onLoginFinish() {
                            }

                            @Override
                            public void onLoginFailure() {
                            }

                            @Override
                            public void onCodeSent(String newSessionId) {
                                // Stored so the next login request can pair the code with its
                                // session.
                                ProductPackageOrderActivity.this.sessionId = newSessionId;
                            }

                            @Override
                            public void onQuickLoginResult(boolean sent) {
                                codeSent = sent;
                            }

                            @Override
                            public void onLoginFallback() {
                                // Recording the current number means onMobileChanged will not
                                // reset code or partner state for it.
                                lastMobile = userMobileEdit.getText().toString();
                            }
                        });
            }
        }

    }

    /**
     * 判断联系人手机号是否改变
     */
    public void onMobileChanged(String currentMobile) {
        if (lastMobile == null) {
            lastMobile = "";
        }
        // A different number clears the sent-code flag and the partner choice and hides the
        // partner list, so a fresh code can be requested.
        if (!lastMobile.equals(currentMobile)) {
            codeSent = false;
            partnerId = 0;
            partnerLayout.setVisibility(View.GONE);
        }
    }
}
