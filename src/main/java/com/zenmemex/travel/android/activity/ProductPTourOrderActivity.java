/*
 * Runs the order-entry screen for a tour product: it loads the SKU, lets the user set date, adult
 * and child counts, insurances, add-on items, coins, coupons, departure point and one traveller
 * row per person, and asks the server for a fresh price quote after most of these changes. Control
 * starts in onCreate, which calls initViews and then loadSku; loadSku's response builds the
 * insurance and add-on rows and requests the first quote through refreshPrice. Steppers,
 * checkboxes and onActivityResult all feed back into refreshPrice, which stores the reply in
 * orderPrice along with the coin and coupon promotions it carries. refreshPrice, submitOrder and
 * buildCouponParams read the same shared fields (upgradeItems, selectedInsurances,
 * insuranceCountTexts, selectedCoupons, departure) to build their parameters. On submit, a
 * signed-in member's order goes straight to submitOrder; a guest first logs in with an SMS code
 * through sendVerifyCode, whose success callback then calls submitOrder.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.SpanClickable;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.utils.SimpleTextWatcher;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.LoginUtils;
import com.zenmemex.travel.android.vo.ContactsVo;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.OrderPriceResult;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.product.AddItem;
import com.zenmemex.travel.android.vo.product.CouponParamsVo;
import com.zenmemex.travel.android.vo.product.Insurance;
import com.zenmemex.travel.android.vo.product.ProductDepart;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All order state lives in this activity's fields. The views are looked up once in initViews. The
 * last server quote in orderPrice both supplies the promotion rules forwarded in the next quote
 * and the totals sent when the order is placed.
 */
@SuppressWarnings({"unchecked", "ConstantConditions", "deprecation"})
public class ProductPTourOrderActivity extends DetailActivity {

    private EditText receiverNameEdit;
    private EditText receiverMobileEdit;
    private LinearLayout touristsLayout;
    private EditText buyerMessageEdit;
    private MyCheckBox protocolCheckBox;
    private MyCheckBox knowCheckBox;
    // When checked and a coin promotion is known, the number shown in coinText is sent as
    // coins[0].amount with both the quote and the order.
    private MyCheckBox coinCheckBox;
    private LinearLayout submitLayout;
    // Its number plus childNumView's number is the headcount: it becomes order_count, it sets how
    // many traveller rows exist, and it drives per-head add-on and insurance counts.
    private AddAndSubView adultNumView;
    private AddAndSubView childNumView;
    private TextView totalPriceText;
    private TextView productNameText;
    // Holds the coin count derived from the last quote, and the text is read back as the coin
    // amount parameter, so it must stay a plain number.
    private TextView coinText;
    private TextView couponsUnusedText;
    private LinearLayout insurancesLayout;
    private TextView totalPriceCountText;
    private MyTextView priceDetailText;
    private TextView couponPriceText;
    private View insuranceView;
    private TextView payPriceText;
    private TextView knowText;
    private RelativeLayout coinLayout;
    // Supplies the captcha value and sign for login requests. It is only looked up in initViews
    // when the user is not logged in.
    private CheckCodeView checkCodeView;

    private Button sellDateButton;
    private Button contactsButton;
    private Button passengerButton;
    private TextView getOnText;
    private LinearLayout upgradeLayout;
    private LinearLayout getOnLayout;
    private MyTextView tipsIcon;
    private RelativeLayout childNumLayout;
    private RelativeLayout couponsLayout;
    private Button submitButton;
    private LinearLayout loginLayout;
    private RelativeLayout loginPartnerLayout;
    private LinearLayout partnerLayout;
    private RadioGroup partnerTypeGroup;
    private Button verifyCodeButton;
    private EditText verifyCodeEdit;
    private MessageView messageView;
    // Zero means no partner type. It is sent as partner_id only when non-zero, and it is reset
    // whenever the mobile text changes or onPhoneChanged sees a different phone.
    private long partnerId;
    private VerifyCodeHandler verifyCodeCounter;
    // The phone that onPhoneChanged compares against. It is written only by the login fallback
    // callback, and null is treated as an empty string.
    private String lastPhone;
    // Session returned when an SMS code is sent or a login succeeds. It is sent as zenmemex_sessid
    // with a type 1 login request so the server can match the code.
    private String smsSessionId;
    // Set from the quick-login result callback. While true, requestVerifyCode does not ask for
    // another code; onPhoneChanged clears it when the phone differs from lastPhone.
    private boolean quickLoginVerified;

    // Set only from the departure picker result (request 103). Submitting requires it, and it is
    // sent as depart_id when present.
    private ProductDepart departure;
    // Null until loadSku succeeds. While it is null, refreshPrice does nothing and canSubmit
    // returns false.
    private ProductSku sku;

    // Last list returned by the traveller picker. It is passed back to that picker as the
    // preselection on the next launch.
    private List<ContactsVo> passengers = new ArrayList<>();    // 出行人
    // Last list returned by the contact picker. It is replaced only when that picker returns at
    // least one entry.
    private List<ContactsVo> contacts = new ArrayList<>();  // 联系人

    // Coupons returned by the coupon picker (request 109). refreshPrice clears this list when its
    // first coupon is missing from the new quote.
    private List<OrderPriceResult.Coupon> selectedCoupons = new ArrayList<>();
    // Rebuilt from the coupon promotion (type 1) of each successful quote, and handed to the
    // coupon picker.
    private List<OrderPriceResult.Coupon> availableCoupons = new ArrayList<>();
    // Passed to LoginUtils.performLogin. The radio group listener reads it by checked view id,
    // which only works when radio ids equal list positions.
    private List<LoginResult.PartnerType> partnerTypes = new ArrayList<>();

    // Filled by the UpgradeCountListener constructor, one entry per add-on row, keyed by that
    // row's stepper. HashMap iteration order is not the list order, so add_items indices follow
    // map order.
    private Map<AddAndSubView, AddItem> upgradeItems = new HashMap<>();
    // Maps each insurance to its count label. The label's text is the count sent as
    // insurances[i].count, so each selected insurance must have an entry here.
    private Map<Insurance, TextView> insuranceCountTexts = new HashMap<>();

    private ClickListener clickListener;
    private long activityId;
    // Set to 2 (travellers) or 1 (contacts) just before launching the shared picker with request
    // 102. It is read on return to decide where the result goes.
    private int contactsType;
    // Insurances currently checked, in the order they were checked. It is created or emptied each
    // time showInsurances rebuilds the rows.
    List<Insurance> selectedInsurances;

    // The type 2 promotion from the last quote that contained one. The coin parameters need it.
    private OrderPriceResult.Promotion coinPromotion;
    // The type 1 promotion from the last quote that contained one. Its id is sent as the rule_id
    // of every selected coupon.
    private OrderPriceResult.Promotion couponPromotion;

    // Last successful quote. It is read for forwarded promotions, the price detail popup, the
    // coupon picker and the totals sent with the order.
    private OrderPriceResult orderPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_ptour_order);

        // A missing extra gives 0, and activity_id is only added to requests when the value is
        // positive.
        activityId = getIntent().getLongExtra("activity_id", 0L);
        long skuId = getIntent().getLongExtra("sku_id", 0L);
        // Must exist before initViews, which registers it on many views, and before setLeftButton.
        clickListener = new ClickListener();
        setLeftButton(clickListener);

        initViews();

        // Prefills the contact name and mobile from the current member, but only when the fields
        // are still empty.
        if (ApplicationWeekend.getCurrentMember() != null) {
            if (StringUtils.isEmpty(receiverNameEdit.getText().toString()))
                receiverNameEdit.setText(ApplicationWeekend.getCurrentMember().getName());
            if (StringUtils.isEmpty(receiverMobileEdit.getText().toString()))
                receiverMobileEdit.setText(ApplicationWeekend.getCurrentMember().getMobile());
        }
        // The quick-login block is shown only to users who are not logged in.
        if (ApplicationWeekend.isLoggedIn(context)) {
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
        }

        // Stays disabled until a quote arrives and canSubmit passes. refreshPrice and the checkbox
        // and code listeners re-evaluate it.
        submitButton.setEnabled(false);
        loadSku(skuId);
    }

    // Fetches the SKU, then sets up the minimum count, date, ticket-date rows, insurances and
    // add-ons, and requests the first quote. Nothing happens when the response fails or carries no
    // data.
    private void loadSku(long skuId) {
        Request_Params params = new Request_Params(true);
        params.put("id", skuId);
        if (ApplicationWeekend.isLoggedIn(this)) {
            // The session id is added only for logged-in users.
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        HttpHelper.post(this, AppConfig.skuGetUrl, params, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);

                // The Gson TypeToken keeps the generic RestResult<ProductSku> type so the data
                // field is parsed as a ProductSku.
                RestResult restResult = (RestResult) JsonHelper.fromJson(responseString, new TypeToken<RestResult<ProductSku>>() {
                }.getType());
                if (restResult != null && restResult.isSucceed()) {
                    sku = (ProductSku) restResult.getData();
                    if (sku != null) {
                        // Raises the adult stepper to the SKU minimum and makes that the floor.
                        // The traveller rows are then rebuilt explicitly to match the new adult
                        // count.
                        if (sku.getMin_order_count() != null) {
                            adultNumView.setNum(sku.getMin_order_count());
                            adultNumView.setMinNum(sku.getMin_order_count());
                            refreshContacts(adultNumView.getNum(), childNumView.getNum());
                        }
                        // A date chosen on the previous screen wins; otherwise the first salable
                        // date is used.
                        String selectedDate = getIntent().getStringExtra("select_date");
                        if (TextUtils.isEmpty(selectedDate)) {
                            // 默认选第一个可售日起
                            String date1 = AppUtils.formatDate(sku.getFirst_salable_date(), "yyyy-MM-dd");
                            // Only a valid date is put on the button and used for the price list.
                            // Otherwise the button keeps its text, and refreshPrice later returns
                            // early on it.
                            if (AppUtils.isValidDate(date1)) {
                                sellDateButton.setText(date1);
                                loadPriceList(sku.getId(), date1);
                            }
                        } else {
                            // 使用上一个界面选择的日期
                            if (AppUtils.isValidDate(selectedDate)) {
                                sellDateButton.setText(selectedDate);
                                loadPriceList(sku.getId(), selectedDate);
                            }
                        }
                        // Only the first SKU detail is consulted here and at submit time, so
                        // details must hold at least one entry.
                        SkuDetail skuDetail = sku.getDetails().get(0);
                        // 需预约的商品不显示票的日期
                        if (sku.getIs_need_reserve() == 1) {
                            ((TextView) findViewById(R.id.tv_sell_date_text)).setText("可选时间");
                            findViewById(R.id.ll_ticket_date).setVisibility(View.GONE);
                            findViewById(R.id.ll_ticket_date_line).setVisibility(View.GONE);
                        } else {
                            // Otherwise the ticket-date rows are shown only when the first detail
                            // has is_need_assign equal to 1.
                            findViewById(R.id.ll_ticket_date).setVisibility(skuDetail.getIs_need_assign() == 1 ? View.VISIBLE : View.GONE);
                            findViewById(R.id.ll_ticket_date_line).setVisibility(skuDetail.getIs_need_assign() == 1 ? View.VISIBLE : View.GONE);
                        }

                        productNameText.setText(sku.getSku_name());

                        // With no child definition the tip icon is made invisible. Otherwise
                        // clicking it (case iv_2) shows that definition in a popup.
                        if (TextUtils.isEmpty(sku.getDetails().get(0).getChild_define())) {
                            tipsIcon.setVisibility(View.INVISIBLE);
                        } else {
                            tipsIcon.setOnClickListener(clickListener);
                        }
                        // Insurances and add-ons are built before the first quote, so required
                        // add-ons already count 1 and per-head counts are set when refreshPrice
                        // reads them.
                        showInsurances(sku.getInsurances());
                        showUpgrades(sku.getAdditems());
                        refreshPrice();
                    }
                }
            }
        });
    }

    // Requests the price list for one day starting at the given date and applies only its first
    // entry. An empty or failed reply leaves the child row as it was.
    private void loadPriceList(long skuId, String currentDate) {
        Request_Params params = new Request_Params(true);
        params.put("sku_id", skuId);
        params.put("tour_date", currentDate);
        params.put("day_limit", 1);

        HttpHelper.post(this, AppConfig.orderPriceListUrl, params, new LoadingResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);
                RestResult restResult = (RestResult) JsonHelper.fromJson(responseString, new TypeToken<RestResult<List<PriceListResult>>>() {
                }.getType());
                if (restResult != null && restResult.isSucceed()) {
                    List<PriceListResult> priceLists = (List<PriceListResult>) restResult.getData();
                    if (priceLists != null && priceLists.size() > 0) {
                        PriceListResult priceList = priceLists.get(0);
                        applyPriceList(priceList);
                    }
                }
            }
        });
    }

    // Rebuilds the insurance section: one row per insurance with a count label and checkbox, plus
    // thin dividers. It hides the section when the list is null or empty.
    private void showInsurances(List<Insurance> insurances) {
        insuranceView = findViewById(R.id.v_insurance);
        if (insurances == null || insurances.size() == 0) {
            insuranceView.setVisibility(View.GONE);
        } else {
            if (insuranceView.getVisibility() == View.GONE) {
                insuranceView.setVisibility(View.VISIBLE);
            }
            // Clearing the label map and the selection keeps a rebuild from sending insurances or
            // counts left over from earlier rows.
            insuranceCountTexts.clear();
            if (selectedInsurances == null) {
                selectedInsurances = new ArrayList<>();
            } else {
                selectedInsurances.clear();
            }
            insurancesLayout = (LinearLayout) insuranceView.findViewById(R.id.ll_insurances);
            insurancesLayout.removeAllViews();
            // Layout size for the 0.5 dp divider placed between rows.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(this, 0.5f));
            for (int index = 0; index < insurances.size(); index++) {
                final Insurance insurance = insurances.get(index);
                View view = getLayoutInflater().inflate(R.layout.item_insurance_in_order, insurancesLayout, false);
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
                final TextView tvCount = (TextView) view.findViewById(R.id.tv_aas_count);
                final MyCheckBox rbCheck = (MyCheckBox) view.findViewById(R.id.rb_check);

                // Count mode 1 lets the user pick the count with a stepper that starts at 1 and
                // cannot go below 1. Other modes show a count computed from the headcount.
                if (insurance.getCount_mode() == 1) {
                    view.findViewById(R.id.ll_count).setVisibility(View.GONE);
                    final AddAndSubView aasNum = (AddAndSubView) view.findViewById(R.id.aas_insurance_num);
                    aasNum.setVisibility(View.VISIBLE);
                    aasNum.setButtonTexts(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
                    aasNum.setMinNum(1);
                    aasNum.setNum(1);
                    // Keeps the stepper in step with the label. parseInt means the label must
                    // always hold a plain integer.
                    tvCount.addTextChangedListener(new SimpleTextWatcher(){
                        @Override
                        public void afterTextChanged(Editable s) {
                            super.afterTextChanged(s);
                            aasNum.setNum(Integer.parseInt(tvCount.getText().toString()));
                        }
                    });
                    // A stepper click writes the label, which fires the watcher above with the
                    // same number. A re-quote happens only on a user click for a checked
                    // insurance, because unchecked insurances are not sent.
                    aasNum.setButtonClickInterface(new AddAndSubView.NumChangeListener() {
                        @Override
                        public void onButtonClick(int num, boolean clickByUser) {
                            tvCount.setText(String.valueOf(num));
                            if (clickByUser && rbCheck.isChecked()) {
                                refreshPrice();
                            }
                        }
                    });
                }
                tvName.setText(insurance.getName() == null ? "" : insurance.getName());
                // Without a sale price, the currency sign is removed and the price is hidden but
                // still takes up space.
                if (insurance.getSale_price() == null) {
                    view.findViewById(R.id.tv_dollar).setVisibility(View.GONE);
                    tvPrice.setVisibility(View.INVISIBLE);
                } else {
                    tvPrice.setText(AppUtils.formatPrice(insurance.getSale_price().toString()));
                }
                insurancesLayout.addView(view);
                // Dividers go only between rows: three insurances give three rows and two
                // dividers.
                if (index < insurances.size() - 1) {
                    View line = new View(this);
                    line.setLayoutParams(params);
                    line.setBackgroundResource(R.color.content_input_hint);
                    insurancesLayout.addView(line);
                }
                // Registered before the count is written, so this label is the one refreshPrice
                // and submitOrder read later.
                insuranceCountTexts.put(insurance, tvCount);
                if (insurance.getCount_mode() == 1) {
                    tvCount.setText("1");
                } else {
                    // Per-head insurances take their count from getOrderCount, using the current
                    // adults plus children.
                    tvCount.setText("" + insurance.getOrderCount(adultNumView.getNum() + childNumView.getNum(), 1, 0));
                }
                // Checking adds the insurance to selectedInsurances and unchecking removes it;
                // either way a new quote is requested.
                rbCheck.setOnCheckedChangeListener(rbCheck.new CheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        super.onCheckedChanged(buttonView, isChecked);
                        if (isChecked) {
                            selectedInsurances.add(insurance);
                        } else {
                            selectedInsurances.remove(insurance);
                        }
                        refreshPrice();
                    }
                });
                // Tapping anywhere on the row opens the insurance detail.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.openInsuranceDetail(context, insurance);
                    }
                });
            }
        }
    }

    // A price list without a child price resets the child count to 0 and hides the child row.
    // Otherwise the row is shown.
    private void applyPriceList(PriceListResult priceList) {
        if (priceList.getChild_price() != null) {
            childNumLayout.setVisibility(View.VISIBLE);
        } else {
            childNumView.setNum(0);
            childNumLayout.setVisibility(View.GONE);
        }
    }

    // Builds the quote request from the current screen state and, on success, replaces orderPrice,
    // updates the total, pay price, coin and coupon rows, and re-evaluates the submit button. It
    // does nothing before sku is loaded.
    final void refreshPrice() {
        if (sku != null) {
            String currentDate;
            // Reservation products always quote on the first salable date. Others use the date
            // shown on the button.
            if (sku.getIs_need_reserve() != 1) {
                currentDate = sellDateButton.getText().toString();
            } else {
                currentDate = AppUtils.formatDate(sku.getFirst_salable_date(), "yyyy-MM-dd");
            }
            // No request is sent until a valid yyyy-MM-dd date is available, for example before
            // any date has been chosen.
            if (!AppUtils.isValidDate(currentDate)) {
                return;
            }
            Request_Params params = new Request_Params(true);
            if (ApplicationWeekend.isLoggedIn(this)) {
                params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
            }
            // A fresh random nonce is sent with every request.
            params.put("nonce_str", UUID.randomUUID());
            params.put("sku_id", sku.getId());
            // order_count is the headcount: 2 adults and 1 child give 3.
            params.put("order_count", adultNumView.getNum() + childNumView.getNum());

            int promotionSeq = 0;
            // Coins are sent only when the user ticked the box and the last quote carried a coin
            // promotion.
            if (coinCheckBox.isChecked() && coinPromotion != null) {
                params.put("coins[0].amount", coinText.getText().toString());
                params.put("coins[0].rule_id", coinPromotion.getId());
            }

            // Every matching promotion from the previous quote that is neither coupon (type 1) nor
            // coin (type 2) is forwarded under consecutive indices. For types 1, 3, 4 (not
            // matching) and 5, promotions[0] holds type 3's id and promotions[1] holds type 5's
            // id.
            if (orderPrice != null) {
                for (int index = 0; index < orderPrice.getPromotions().size(); index++) {
                    OrderPriceResult.Promotion promotion = orderPrice.getPromotions().get(index);
                    if (promotion.getType() != 1 && promotion.getType() != 2 && promotion.isMatch()) {
                        params.put("promotions[" + promotionSeq + "].rule_id", promotion.getId());
                        promotionSeq++;
                    }
                }
            }

            // Each selected coupon is paired with the single coupon promotion's rule id.
            if (selectedCoupons.size() > 0 && couponPromotion != null) {
                for (int index = 0; index < selectedCoupons.size(); index++) {
                    params.put("coupons[" + index + "].rule_id", couponPromotion.getId());
                    params.put("coupons[" + index + "].coupon_id", selectedCoupons.get(index).getId());
                }
            }
            params.put("adult_count", adultNumView.getNum());
            params.put("child_count", childNumView.getNum());
            params.put("tour_date", currentDate);
            // The index advances only for add-ons with a positive count. Counts 0, 2 and 1 produce
            // add_items[0] and add_items[1] with no gap.
            int index = 0;
            for (Object key : upgradeItems.keySet()) {
                AddAndSubView aasView = (AddAndSubView) key;
                AddItem upgradeItem = upgradeItems.get(aasView);
                if (aasView.getNum() > 0) {
                    if (upgradeItem != null) {
                        params.put("add_items[" + index + "].buy_count", aasView.getNum());
                        params.put("add_items[" + index + "].item_id", upgradeItem.getId());
                        index++;
                    }
                }
            }
            if (departure != null) {
                params.put("depart_id", departure.getId());
            }
            // The insurance count is taken from the row's label text, which may be a user-chosen
            // or per-head number.
            for (int i = 0; selectedInsurances != null && i < selectedInsurances.size(); i++) {
                Insurance insurance = selectedInsurances.get(i);
                params.put("insurances[" + i + "].id", insurance.getId());
                params.put("insurances[" + i + "].count", insuranceCountTexts.get(insurance).getText().toString());
            }
            if (activityId > 0) {
                params.put("activity_id", activityId);
            }
            // The quote is fetched with GET, while the SKU, price list and order calls use POST.
            HttpHelper.get(this, AppConfig.orderPriceUrl, params, new LoadingResponseHandler(this, false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    RestResult restResult = (RestResult) JsonHelper.fromJson(responseString, new TypeToken<RestResult<OrderPriceResult>>() {
                    }.getType());
                    // An unparsable reply changes nothing.
                    if (restResult == null) {
                        return;
                    }
                    // A failed reply shows the server's message and keeps the previous orderPrice
                    // and displayed prices.
                    if (restResult.isFailed()) {
                        ToastUtils.showToast(context, restResult.getRet_msg());
                    } else if (restResult.isSucceed()) {
                        // A successful reply with no data leaves the display alone, but the submit
                        // button is still re-evaluated below.
                        orderPrice = (OrderPriceResult) restResult.getData();
                        if (orderPrice != null) {
                            BigDecimal totalPriceDecimal = orderPrice.getTotal_price();
                            BigDecimal payPriceDecimal = orderPrice.getPay_price();
                            payPriceText.setText(payPriceDecimal == null ? "0" : payPriceDecimal.toString());
                            totalPriceText.setText(totalPriceDecimal == null ? "0" : totalPriceDecimal.toString());
                            // 先隐藏金币抵扣栏
                            coinLayout.setVisibility(View.GONE);
                            // Hiding the coin row first keeps it hidden when the new quote has no
                            // coin promotion.
                            findViewById(R.id.v_line).setVisibility(View.GONE);
                            for (OrderPriceResult.Promotion promotion : orderPrice.getPromotions()) {
                                if (promotion.getType() == 2) {
                                    coinPromotion = promotion;
                                    // The coins offered are the smaller of what the user holds and
                                    // the rule's limit: 300 usable with a limit of 200 shows 200.
                                    // That figure is sent back as the coin amount on the next
                                    // quote.
                                    int coins = Math.min(promotion.getUsable_coin(), promotion.getCoin_limit());
                                    if (coins > 0) {
                                        coinLayout.setVisibility(View.VISIBLE);
                                        findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                                        coinText.setText(String.valueOf(coins));
                                    } else {
                                        coinLayout.setVisibility(View.GONE);
                                        findViewById(R.id.v_line).setVisibility(View.GONE);
                                    }
                                } else if (promotion.getType() == 1) {
                                    // The coupon promotion also supplies the available coupons,
                                    // which are rebuilt from scratch on every quote.
                                    couponPromotion = promotion;
                                    availableCoupons.clear();
                                    if (promotion.getCoupons().size() > 0) {
                                        availableCoupons.addAll(promotion.getCoupons());
                                    }
                                    // Only the first selected coupon is checked against the new
                                    // quote, matched by id. If found, its amount is shown;
                                    // otherwise the selection is dropped and the unused-coupon
                                    // count is shown instead.
                                    if (selectedCoupons.size() > 0) {
                                        OrderPriceResult.Coupon coupon = selectedCoupons.get(0);
                                        boolean hasThis = false;
                                        for (OrderPriceResult.Coupon coupon1 : promotion.getCoupons()) {
                                            if (coupon1.getId() == coupon.getId()) {
                                                hasThis = true;
                                                couponsUnusedText.setText(String.format(getResources().getString(R.string.coupon_amount),
                                                        String.valueOf(selectedCoupons.get(0).getAmount())));
                                                couponPriceText.setText(getResources().getString(R.string.renminbi) + " -" + coupon.getAmount().toString());
                                                break;
                                            }
                                        }
                                        if (!hasThis) {
                                            selectedCoupons.clear();
                                            if (availableCoupons.size() > 0) {
                                                couponsUnusedText.setText(String.format(getResources().getString(R.string.coupons_unused),
                                                        String.valueOf(availableCoupons.size())));
                                            }
                                            couponPriceText.setText("");
                                        }
                                    } else {
                                        if (availableCoupons.size() > 0) {
                                            couponsUnusedText.setText(String.format(getResources().getString(R.string.coupons_unused),
                                                    String.valueOf(availableCoupons.size())));
                                        }
                                        couponPriceText.setText("");
                                    }
                                }
                            }
                        }
                        // Runs after every successful reply, so a quote arriving after the other
                        // conditions are met is what enables submitting.
                        submitButton.setEnabled(canSubmit());
                    }
                }
            });
        }
    }

    @SuppressLint("InflateParams")
    private void showUpgrades(List<AddItem> additems) {
        if (additems == null || additems.size() == 0) {
            findViewById(R.id.v_upgrade).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_upgrade_layout_all).setVisibility(View.VISIBLE);
            upgradeLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int index = 0; additems != null && index < additems.size(); index++) {
                AddItem addItem = additems.get(index);
                if (addItem == null || addItem.getItem_price() == null) {
                    continue;
                }
                // Inflated without a parent, so the row uses default layout parameters when added.
                @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.item_tour_upgrade, null);

                TextView upGradeName = (TextView) view.findViewById(R.id.tv_upgrade_name);
                AddAndSubView aas = (AddAndSubView) view.findViewById(R.id.aas_upgrade_num);
                aas.setButtonTexts(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
                TextView upGradePrice = (TextView) view.findViewById(R.id.tv_upgrade_price);

                upGradeName.setText(addItem.getItem_name() == null ? "" : addItem.getItem_name());
                aas.setTag(addItem.getId());
                // Count mode 1 is user-chosen: required items start at 1 with a minimum of 1,
                // optional ones at 0 with a minimum of 0. Other modes lock the stepper and take a
                // per-head count from getOrderCount.
                if (addItem.getCount_mode() == 1) {
                    if (addItem.getIs_required() == 1) {
                        aas.setNum(1);
                        aas.setMinNum(1);
                    } else {
                        aas.setNum(0);
                        aas.setMinNum(0);
                    }
                } else {
                    aas.setCanByUser(false);
                    aas.setNum(addItem.getOrderCount(adultNumView.getNum() + childNumView.getNum(), 1, 0));
                }
                // The listener's constructor also records the stepper-to-item pair that the price
                // and order builders iterate.
                aas.setButtonClickInterface(new UpgradeCountListener(aas, addItem));

                MyTextView tips = (MyTextView) view.findViewById(R.id.tv_upgrade_ico);
                // The remarks travel in the view's tag, which the click handler reads (case
                // tv_upgrade_ico) to fill its popup.
                if (!TextUtils.isEmpty(addItem.getRemarks())) {
                    tips.setVisibility(View.VISIBLE);
                    tips.setTag(addItem.getRemarks());
                    tips.setOnClickListener(clickListener);
                } else {
                    tips.setVisibility(View.GONE);
                }

                upGradePrice.setText(addItem.getItem_price().toString());
                // The divider is hidden on the row at the last index of the whole list, skipped
                // entries included.
                if (index == additems.size() - 1) {
                    view.findViewById(R.id.v_upgrade_line).setVisibility(View.GONE);
                }
                upgradeLayout.addView(view);
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        setTitle("订单填写");

        // The right title button dials the service phone (case btn_right1).
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_service2));
        setRight1ButtonColor(R.color.green);
        setRight1Button(clickListener);

        passengerButton = (Button) findViewById(R.id.btn_passenger);
        passengerButton.setOnClickListener(clickListener);
        contactsButton = (Button) findViewById(R.id.btn_contacts);
        contactsButton.setOnClickListener(clickListener);

        submitLayout = (LinearLayout) findViewById(R.id.layout_order_submit);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(clickListener);
        getOnText = (TextView) findViewById(R.id.tv_get_on);
        setRightDrawable(R.string.ico_arrows_right, getOnText, 16, R.color.green);
        getOnLayout = (LinearLayout) findViewById(R.id.ll_get_on);
        getOnLayout.setOnClickListener(clickListener);

        sellDateButton = (Button) findViewById(R.id.btn_sell_date);
        setRightDrawable(R.string.ico_arrows_right, sellDateButton, 16, R.color.green);
        sellDateButton.setOnClickListener(clickListener);

        totalPriceText = (TextView) findViewById(R.id.tv_price_total);
        payPriceText = (TextView) findViewById(R.id.btn_price_total);

        adultNumView = (AddAndSubView) findViewById(R.id.aas_num);
        adultNumView.setButtonTexts(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
        // Adult and child steppers get different listeners because they recompute dependent counts
        // under different conditions.
        adultNumView.setButtonClickInterface(new AdultCountListener());
        childNumView = (AddAndSubView) findViewById(R.id.aas_child_num);
        childNumView.setButtonTexts(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
        childNumView.setButtonClickInterface(new ChildCountListener());

        tipsIcon = (MyTextView) findViewById(R.id.iv_2);

        coinCheckBox = (MyCheckBox) findViewById(R.id.cb_di);
        // Toggling coin use changes the requested discount, so a new quote is requested.
        coinCheckBox.setOnCheckedChangeListener(coinCheckBox.new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                refreshPrice();
            }
        });
        receiverNameEdit = (EditText) findViewById(R.id.lxr_name);
        receiverMobileEdit = (EditText) findViewById(R.id.lxr_mobile);
        touristsLayout = (LinearLayout) findViewById(R.id.ll_contacts);
        // Builds the traveller rows for the steppers' starting counts before the SKU is loaded.
        // loadSku may rebuild them after raising the minimum.
        refreshContacts(adultNumView.getNum(), childNumView.getNum());
        coinLayout = (RelativeLayout) findViewById(R.id.rl_coin);
        productNameText = (TextView) findViewById(R.id.tv_product_name);
        coinText = (TextView) findViewById(R.id.tv_coin);
        loginLayout = (LinearLayout) findViewById(R.id.layout_login);
        if (!ApplicationWeekend.isLoggedIn(context)) {
            verifyCodeButton = (Button) loginLayout.findViewById(R.id.btn_get_verify_code);
            verifyCodeButton.setOnClickListener(clickListener);
            verifyCodeEdit = (EditText) loginLayout.findViewById(R.id.et_verify_code);
            messageView = (MessageView) loginLayout.findViewById(R.id.view_msg);
            partnerLayout = (LinearLayout) loginLayout.findViewById(R.id.ll_partner);
            partnerLayout.setVisibility(View.GONE);
            partnerTypeGroup = (RadioGroup) loginLayout.findViewById(R.id.view_qiuck_login_radiogroup_viptype);
            loginPartnerLayout = (RelativeLayout) loginLayout.findViewById(R.id.rl_login_partner);
            loginPartnerLayout.setOnClickListener(clickListener);
            loginLayout.findViewById(R.id.tv_code_ico).setVisibility(View.GONE);
            checkCodeView = (CheckCodeView) loginLayout.findViewById(R.id.checkCodeView);
            checkCodeView.setBottomLineMargin(16);
            checkCodeView.setCheckCodeLeftMargin(0);

            // 选择常用信息模块禁用
            contactsButton.setVisibility(View.GONE);
            passengerButton.setVisibility(View.GONE);

            verifyCodeCounter = new VerifyCodeHandler(verifyCodeButton, this);
            partnerTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The checked view id is used directly as an index into partnerTypes.
                    partnerId = partnerTypes.get(checkedId).getPartner_id();
                    group.check(checkedId);

                }
            });

            receiverMobileEdit.addTextChangedListener(new SimpleTextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit to the mobile drops the chosen partner type.
                    partnerId = 0;
                }
            });

            verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Moving focus into the code field asks for a code, subject to the checks in
                    // requestVerifyCode.
                    if (hasFocus) {
                        requestVerifyCode();
                    }
                }
            });
            verifyCodeEdit.addTextChangedListener(new SimpleTextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    // Each change to the code re-evaluates the submit button, which for guests
                    // needs a 4-character code.
                    submitButton.setEnabled(canSubmit());
                }
            });
        }
        childNumLayout = (RelativeLayout) findViewById(R.id.rl_child_num);
        couponsLayout = (RelativeLayout) findViewById(R.id.ll_coupons);
        couponsLayout.setOnClickListener(clickListener);
        couponsUnusedText = (TextView) findViewById(R.id.tv_coupons_unused);
        couponPriceText = (TextView) findViewById(R.id.tv_coupon_price);
        upgradeLayout = (LinearLayout) findViewById(R.id.ll_upgrade_layout);
        protocolCheckBox = (MyCheckBox) findViewById(R.id.cb_protocol);
        // Both agreement boxes start ticked, so canSubmit only depends on them once the user
        // unticks one.
        protocolCheckBox.setChecked(true); //默认同意协议
        knowCheckBox = (MyCheckBox) findViewById(R.id.cb_know_and_gy);
        knowCheckBox.setChecked(true); //默认已阅
        knowText = (TextView) findViewById(R.id.tv_know_in_view);
        protocolCheckBox.setOnCheckedChangeListener(protocolCheckBox.new CheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                submitButton.setEnabled(canSubmit());
            }
        });
        knowCheckBox.setOnCheckedChangeListener(knowCheckBox.new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                submitButton.setEnabled(canSubmit());
            }
        });

        // SpanClickable.applySpans formats the two agreement lines; only the first call is given
        // the protocol checkbox.
        SpanClickable.applySpans(this, "合同条款", "服务条款", "我已阅读并接受", "以及同意",
                (TextView) findViewById(R.id.tv_tiaoyue), protocolCheckBox);
        SpanClickable.applySpans(this, "旅游须知", "国内旅游文明行为公约", "已阅读", "以及",
                knowText, null);

        buyerMessageEdit = (EditText) findViewById(R.id.et_message);
        priceDetailText = (MyTextView) findViewById(R.id.tv_price_detail);
        priceDetailText.setOnClickListener(clickListener);
    }

    @SuppressLint("InflateParams")
    private void refreshContacts(int adultNum, int childNum) {
        int currentCount = touristsLayout.getChildCount();
        int expectCount = adultNum + childNum;
        // 多余的出行人要从容器中移除
        if (currentCount > expectCount) {
            while (currentCount > expectCount) {
                touristsLayout.removeViewAt(currentCount - 1);
                currentCount--;
            }
            // The row that is now last loses its divider right away. The loop below then sets
            // every row's divider again.
            LinearLayout view = (LinearLayout) touristsLayout.getChildAt(expectCount - 1);
            view.findViewById(R.id.v_contacts_line).setVisibility(View.GONE);
        } else {
            // 添加更多的出行人
            while (currentCount < expectCount) {
                // Inflated without a parent and inserted at the current count, which is always the
                // end of the container.
                View view = LayoutInflater.from(context).inflate(R.layout.item_tour_contacts, null);
                touristsLayout.addView(view, currentCount);
                currentCount++;
            }
        }
        // 最后一个出行人不显示分割线
        for (int i = 0; i < expectCount; i++) {
            LinearLayout view = (LinearLayout) touristsLayout.getChildAt(i);
            if (i == expectCount - 1) {
                view.findViewById(R.id.v_contacts_line).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.v_contacts_line).setVisibility(View.VISIBLE);
            }
        }
    }

    // Registers its stepper and item in upgradeItems when constructed. Only user clicks trigger a
    // new quote, not programmatic count changes.
    class UpgradeCountListener implements AddAndSubView.NumChangeListener {
        public UpgradeCountListener(AddAndSubView aas, AddItem addItem) {
            upgradeItems.put(aas, addItem);
        }

        @Override
        public void onButtonClick(int num, boolean clickByUser) {
            if (clickByUser) {
                refreshPrice();
            }
        }
    }

    // Per-head add-on counts are always recomputed from the new headcount. Insurance counts and
    // the re-quote happen only on user clicks, and the traveller rows follow the new child count
    // either way.
    class ChildCountListener implements AddAndSubView.NumChangeListener {
        @SuppressLint("InflateParams")
        @Override
        public void onButtonClick(int num, boolean clickByUser) {
            for (AddAndSubView key : upgradeItems.keySet()) {
                AddItem addItem = upgradeItems.get(key);
                if (addItem.getCount_mode() != 1) {
                    key.setNum(addItem.getOrderCount(adultNumView.getNum() + childNumView.getNum(), 1, 0));
                }
            }
            if (clickByUser) {
                for (Insurance insurance : insuranceCountTexts.keySet()) {
                    if (insurance.getCount_mode() != 1) {
                        TextView count = insuranceCountTexts.get(insurance);
                        count.setText("" + insurance.getOrderCount(adultNumView.getNum() + childNumView.getNum(), 1, 0));
                    }
                }
                refreshPrice();
            }
            refreshContacts(adultNumView.getNum(), num);
        }
    }

    @SuppressLint("InflateParams")
    class AdultCountListener implements AddAndSubView.NumChangeListener {
        @Override
        public void onButtonClick(int num, boolean clickByUser) {
            if (clickByUser) {
                for (AddAndSubView key : upgradeItems.keySet()) {
                    AddItem addItem = upgradeItems.get(key);
                    if (addItem.getCount_mode() != 1) {
                        key.setNum(addItem.getOrderCount(adultNumView.getNum() + childNumView.getNum(), 1, 0));
                    }
                }
                for (Insurance insurance : insuranceCountTexts.keySet()) {
                    if (insurance.getCount_mode() != 1) {
                        TextView count = insuranceCountTexts.get(insurance);
                        count.setText("" + insurance.getOrderCount(adultNumView.getNum() + childNumView.getNum(), 1, 0));
                    }
                }
                refreshPrice();
            }
            refreshContacts(num, childNumView.getNum());
        }
    }

    // One dispatcher for every clickable view, chosen by view id, with a fresh Intent per click.
    // Request codes 100 (date), 102 (travellers or contacts, told apart by contactsType), 103
    // (departure) and 109 (coupons) are read back in onActivityResult.
    class ClickListener implements View.OnClickListener {
        @SuppressLint({"NewApi", "InflateParams"})
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_sell_date:
                    // The date picker needs the SKU id, so the tap is ignored until loadSku
                    // succeeds.
                    if (sku != null) {
                        intent.setClass(context, SelectDateActivity.class);
                        intent.putExtra("sku_id", sku.getId());
                        intent.putExtra("current_date", sellDateButton.getText().toString());
                        startActivityForResult(intent, 100);
                    }
                    break;
                case R.id.btn_passenger:
                    intent.setClass(context, SelectCommonInfoActivity.class);
                    contactsType = 2;
                    intent.putExtra("type", contactsType);
                    intent.putExtra("title", "选择出行人");
                    // The traveller picker receives the headcount and the previous selection.
                    intent.putExtra("count", adultNumView.getNum() + childNumView.getNum());
                    intent.putExtra("contacts", (Serializable) passengers);
                    startActivityForResult(intent, 102);
                    break;
                case R.id.btn_contacts:
                    intent.setClass(context, SelectCommonInfoActivity.class);
                    contactsType = 1;
                    intent.putExtra("type", contactsType);
                    intent.putExtra("title", "选择联系人");
                    intent.putExtra("contacts", (Serializable) contacts);
                    startActivityForResult(intent, 102);
                    break;
                // Child-definition popup anchored to the tip icon. The icon only gets this
                // listener when that text is non-empty.
                case R.id.iv_2:
                    LTriangleWindow infoTips = (LTriangleWindow) LayoutInflater.from(context).inflate(R.layout.popup_tour_order_tips, null);
                    infoTips.setRoundColor(getResources().getColor(R.color.content_text_color));
                    infoTips.setRadio(5);
                    infoTips.setPad(10);
                    TextView contentView = (TextView) infoTips.findViewById(R.id.tv_content);
                    contentView.setText(sku.getDetails().get(0).getChild_define());
                    infoTips.show(tipsIcon);
                    break;
                // Add-on remarks popup anchored to the tapped icon. Its text comes from the tag
                // set in showUpgrades.
                case R.id.tv_upgrade_ico:
                    LTriangleWindow upgradeTips = (LTriangleWindow) LayoutInflater.from(context).inflate(R.layout.popup_tour_order_tips, null);
                    upgradeTips.setRoundColor(getResources().getColor(R.color.content_text_color));
                    upgradeTips.setRadio(5);
                    upgradeTips.setPad(10);
                    TextView contentView1 = (TextView) upgradeTips.findViewById(R.id.tv_content);
                    contentView1.setText(v.getTag().toString());
                    upgradeTips.show(v);
                    break;
                case R.id.ll_get_on:
                    intent.setClass(context, GetOnActivity.class);
                    // Passes the SKU's departure list to the picker.
                    intent.putExtra("departs", (Serializable) sku.getDeparts());
                    startActivityForResult(intent, 103);
                    break;
                case R.id.ll_coupons:
                    // The coupon picker needs both the SKU and a quote. It receives the available
                    // and selected coupons plus a snapshot of the order built by
                    // buildCouponParams.
                    if (sku != null && orderPrice != null) {
                        intent.setClass(context, SelectCouponActivity.class);
                        intent.putExtra("coupon_list", (Serializable) availableCoupons);
                        intent.putExtra("select_coupon_list", (Serializable) selectedCoupons);
                        intent.putExtra("coupon_params", buildCouponParams());
                        startActivityForResult(intent, 109);
                    }
                    break;
                // The title's back button shows the same prompt dialog as the hardware back key.
                case R.id.btn_left:
                    DialogHelper.showWarmPromptDialog(ProductPTourOrderActivity.this);
                    break;
                case R.id.btn_right1:
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:".concat(AppConfig.servicePhone)));
                    startActivity(intent);
                    break;
                case R.id.btn_get_verify_code:
                    requestVerifyCode();
                    break;
                // Checks run in order (date, contact name, contact mobile, departure, then each
                // traveller's name and ID card), and the first failure shows a toast and stops.
                case R.id.btn_submit:
                    if (!AppUtils.isValidDate(sellDateButton.getText().toString())) {
                        ToastUtils.showToast(context, "请选择出游日期");
                        break;
                    }
                    if (StringUtils.isEmpty(receiverNameEdit.getText().toString())) {
                        ToastUtils.showToast(context, "请输入联系人姓名");
                        break;
                    }
                    if (!PhoneUtils.isMobileNumber(receiverMobileEdit.getText().toString())) {
                        ToastUtils.showToast(context, "请输入正确的联系人手机号");
                        break;
                    }
                    if (departure == null) {
                        ToastUtils.showToast(context, "请选择集中地点");
                        break;
                    }
                    int touristsCount = touristsLayout.getChildCount();
                    for (int i = 0; i < touristsCount; i++) {
                        View tourist = touristsLayout.getChildAt(i);
                        if (StringUtils.isEmpty(((EditText) tourist.findViewById(R.id.lvke_name)).getText().toString())) {
                            // Traveller positions in messages are 1-based.
                            ToastUtils.showToast(context, "第" + (i + 1) + "位出行人姓名为空");
                            return;
                        }
                        if (!PhoneUtils.isValidIdCard(((EditText) tourist.findViewById(R.id.lvke_card_no)).getText().toString())) {
                            ToastUtils.showToast(context, "第" + (i + 1) + "位出行人身份证号错误");
                            return;
                        }
                    }
                    // A member submits directly. A guest's type 1 login sends the SMS code and, on
                    // success, calls submitOrder from the callback.
                    if (ApplicationWeekend.getCurrentMember() != null) {
                        submitOrder();
                    } else {
                        sendVerifyCode(1);
                    }
                    break;
                // Shows the price breakdown just above the submit bar: with the bar's top at 1700
                // px and a 600 px popup, the popup's y is 1100.
                case R.id.tv_price_detail:
                    if (orderPrice != null) {
                        int[] parentLocation = new int[2];
                        submitLayout.getLocationInWindow(parentLocation);
                        PriceDetailPopupWindow popupWindow = new PriceDetailPopupWindow(context, orderPrice.getDetails());
                        popupWindow.setPriceDetailListener(new PriceDetailPopupWindow.PriceDetailToggle(context, priceDetailText));
                        int popupHeight = popupWindow.getHeight();
                        popupWindow.showAtLocation(submitLayout, Gravity.TOP, parentLocation[0],
                                parentLocation[1] - popupHeight);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK && data != null) {
                    PriceListResult priceList = (PriceListResult) data.getSerializableExtra("date");
                    if (priceList != null) {
                        // Keeps only the first ten characters of the tour date, the length of the
                        // yyyy-MM-dd pattern, then applies the child-price rule and re-quotes.
                        sellDateButton.setText(priceList.getTour_date().substring(0, "yyyy-MM-dd".length()));
                        applyPriceList(priceList);
                        refreshPrice();
                    }
                }
                break;
            case 102:
                if (resultCode == RESULT_OK && data != null) {
                    List<ContactsVo> contactsList = (List<ContactsVo>)
                            data.getSerializableExtra("contacts");
                    if (contactsList != null) {
                        // Travellers fill the rows in order. Rows beyond the returned list are
                        // emptied, and list entries beyond the row count are ignored.
                        if (contactsType == 2) {
                            passengers.clear();
                            passengers.addAll(contactsList);
                            int count = touristsLayout.getChildCount();
                            for (int i = 0; i < count; i++) {
                                View view = touristsLayout.getChildAt(i);
                                TextView nameView = (TextView) view.findViewById(R.id.lvke_name);
                                TextView cardNoView = (TextView) view.findViewById(R.id.lvke_card_no);
                                if (i < contactsList.size()) {
                                    ContactsVo contact = contactsList.get(i);
                                    nameView.setText(contact.getName());
                                    cardNoView.setText(contact.getId_card_no());
                                } else {
                                    nameView.setText("");
                                    cardNoView.setText("");
                                }
                            }
                        } else if (contactsType == 1) {
                            // Only the first returned contact fills the name and mobile, and an
                            // empty result keeps the current contacts.
                            if (contactsList.size() > 0) {
                                contacts.clear();
                                contacts.addAll(contactsList);
                                receiverNameEdit.setText(contactsList.get(0).getName());
                                receiverMobileEdit.setText(contactsList.get(0).getMobile());
                            }
                        }
                    }
                }
                break;
            case 103:
                if (resultCode == RESULT_OK && data != null) {
                    // A null departure leaves the address text unchanged but still replaces the
                    // field.
                    departure = (ProductDepart) data.getSerializableExtra("depart");
                    if (departure != null) {
                        getOnText.setText(departure.getGather_address());
                    }
                }
                break;
            case 106:
                if (resultCode == RESULT_OK && data != null) {
                    // The agreement screen's answer sets the protocol box; a missing flag counts
                    // as not agreed.
                    boolean isAgree = data.getBooleanExtra("sure", false);
                    protocolCheckBox.setChecked(isAgree);
                }
                break;
            case 109:
                if (resultCode == RESULT_OK) {
                    List<OrderPriceResult.Coupon> couponList = (List<OrderPriceResult.Coupon>)
                            data.getSerializableExtra("select_coupon");
                    // The picker's selection replaces the current coupons, and a quote is
                    // requested with them.
                    selectedCoupons.clear();
                    selectedCoupons.addAll(couponList);
                    refreshPrice();
                }
            default:
                break;

        }
    }

    // Returns true when both agreement boxes are ticked and the SKU and a quote are present.
    // Without a current member the verify code must also be exactly 4 characters long.
    final boolean canSubmit() {
        boolean isOk;
        if (ApplicationWeekend.getCurrentMember() == null) {
            if(verifyCodeEdit.getText().toString().length() == 4){
                isOk = knowCheckBox.isChecked()
                        && protocolCheckBox.isChecked()
                        && sku != null
                        && orderPrice != null;
            } else {
                isOk = false;
            }
        } else {
            isOk = knowCheckBox.isChecked()
                    && protocolCheckBox.isChecked()
                    && sku != null
                    && orderPrice != null;
        }

        return isOk;
    }

    // Places the order with the same price parameters as refreshPrice, plus buyer message, trade
    // name, receiver, travellers and the quoted totals. It does nothing until both a quote and the
    // SKU are present.
    private void submitOrder() {
        if (orderPrice == null || sku == null) {
            return;
        }
        String currentDate;
        // Same date rule as refreshPrice: reservation products use the first salable date.
        if (sku.getIs_need_reserve() != 1) {
            currentDate = sellDateButton.getText().toString();
        } else {
            currentDate = AppUtils.formatDate(sku.getFirst_salable_date(), "yyyy-MM-dd");
        }
        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLoggedIn(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        params.put("nonce_str", UUID.randomUUID());
        // The buyer message is sent only when something was typed.
        if (!TextUtils.isEmpty(buyerMessageEdit.getText())) {
            params.put("buyer_message", buyerMessageEdit.getText().toString());
        }
        params.put("sku_id", sku.getId());
        params.put("trade_name", sku.getSku_name());
        params.put("order_count", adultNumView.getNum() + childNumView.getNum());
        params.put("receiver_name", receiverNameEdit.getText().toString());
        params.put("receiver_mobile", receiverMobileEdit.getText().toString());
        int promotionSeq = 0;
        if (coinCheckBox.isChecked() && coinPromotion != null) {
            params.put("coins[0].amount", coinText.getText().toString());
            params.put("coins[0].rule_id", coinPromotion.getId());
        }
        if (orderPrice != null) {
            for (int index = 0; index < orderPrice.getPromotions().size(); index++) {
                OrderPriceResult.Promotion promotion = orderPrice.getPromotions().get(index);
                if (promotion.getType() != 1 && promotion.getType() != 2 && promotion.isMatch()) {
                    params.put("promotions[" + promotionSeq + "].rule_id", promotion.getId());
                    promotionSeq++;
                }
            }
        }
        if (selectedCoupons.size() > 0 && couponPromotion != null) {
            for (int index = 0; index < selectedCoupons.size(); index++) {
                params.put("coupons[" + index + "].rule_id", couponPromotion.getId());
                params.put("coupons[" + index + "].coupon_id", selectedCoupons.get(index).getId());
            }
        }
        for (int i = 0; selectedInsurances != null && i < selectedInsurances.size(); i++) {
            Insurance insurance = selectedInsurances.get(i);
            params.put("insurances[" + i + "].id", insurance.getId());
            params.put("insurances[" + i + "].count", insuranceCountTexts.get(insurance).getText().toString());
        }
        params.put("adult_count", adultNumView.getNum());
        params.put("child_count", childNumView.getNum());
        params.put("tour_date", currentDate);
        int index = 0;
        for (Object key : upgradeItems.keySet()) {
            AddAndSubView aasView = (AddAndSubView) key;
            AddItem upgradeItem = upgradeItems.get(aasView);
            if (aasView.getNum() > 0) {
                if (upgradeItem != null) {
                    params.put("add_items[" + index + "].buy_count", aasView.getNum());
                    params.put("add_items[" + index + "].item_id", upgradeItem.getId());
                    index++;
                }
            }
        }
        if (departure != null) {
            params.put("depart_id", departure.getId());
        }
        // Each traveller row is sent with its name, ID card number, the first SKU detail's id and
        // an id_card_type of "1".
        int touristsCount = touristsLayout.getChildCount();
        for (int i = 0; i < touristsCount; i++) {
            View tourist = touristsLayout.getChildAt(i);
            String tname = ((EditText) tourist.findViewById(R.id.lvke_name)).getText().toString();
            params.put("tourists[" + i + "].name", tname);
            String tcard_no = ((EditText) tourist.findViewById(R.id.lvke_card_no)).getText().toString();
            params.put("tourists[" + i + "].id_card_number", tcard_no);
            params.put("tourists[" + i + "].sku_detail_id", sku.getDetails().get(0).getId());// 取第一条商品详情
            params.put("tourists[" + i + "].id_card_type", "1");
        }
        // The totals come from the last successful quote, not from a fresh calculation, so they
        // reflect the state at that quote.
        params.put("total_price", orderPrice.getTotal_price());
        params.put("pay_price", orderPrice.getPay_price());
        if (activityId > 0L) {
            params.put("activity_id", activityId);
        }
        params.put("sku_detail_id", sku.getDetails().get(0).getId());// 取第一条商品详情
        // The server reply is handed to AppUtils.handleCreateOrderResult.
        HttpHelper.post(this, AppConfig.orderAddUrl, params, new LoadingResponseHandler(this, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                AppUtils.handleCreateOrderResult(ProductPTourOrderActivity.this, responseString);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The button is disabled while the request runs, so repeated taps cannot send a
                // second order.
                submitButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // It is re-enabled when the request ends, whether or not it succeeded.
                submitButton.setEnabled(true);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogHelper.showWarmPromptDialog(ProductPTourOrderActivity.this);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    private void requestVerifyCode() {
        String phone = receiverMobileEdit.getText().toString();
        onPhoneChanged(phone);
        if (!PhoneUtils.isMobileNumber(phone)) {
            messageView.setError(getResources().getString(R.string.please_input_quick_phone));
        } else if (!quickLoginVerified && verifyCodeButton.isClickable()) {
            sendVerifyCode(3);
        }
    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    private void sendVerifyCode(final int type) {
        String mobile = receiverMobileEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            messageView.setError(ProductPTourOrderActivity.this.getResources().getString(R.string.please_input_member_phone));
            return;
        } else if (!PhoneUtils.isMobileNumber(mobile)) {
            messageView.setError(getResources().getString(R.string.please_input_quick_phone));
            return;
        }
        // Runs after the mobile is validated, so partner and quick-login state are reset before
        // the request when the phone changed.
        onPhoneChanged(mobile);
        String captchaValue = checkCodeView.getCode();
        if (TextUtils.isEmpty(captchaValue)) {
            messageView.setError(ProductPTourOrderActivity.this.getResources().getString(R.string.please_input_member_right_code));
            return;
        }
        Request_Params params = VariantHelper.createRequestParams();
        if (type == 1) {
            String vCode = verifyCodeEdit.getText().toString();
            if (TextUtils.isEmpty(vCode)) {
                messageView.setError(ProductPTourOrderActivity.this.getResources().getString(R.string.please_input_verify_code));
                return;
            }
            params.put("sms_code", vCode);
            if (smsSessionId != null) {
                params.put("zenmemex_sessid", smsSessionId);
            }
        }
        // The partner type is sent only when one was chosen for this phone.
        if (partnerId != 0) {
            params.put("partner_id", "" + partnerId);
        }
        params.put("app_id", "2");
        params.put("mobile", mobile);
        params.put("captcha_value", captchaValue);
        params.put("captcha_sign", checkCodeView.getSign_value());
        messageView.hide();
        // The unattached new Button fills the performLogin button argument, and the callbacks
        // below write back the session, phone and quick-login state.
        LoginUtils.performLogin(
                this, type, params,
                new Button(this), messageView,
                partnerTypes, partnerLayout, partnerTypeGroup, partnerId, smsSessionId, verifyCodeCounter,
                null,
                new LoginUtils.LoginViewCallback() {
                    @Override
                    public void onLoginFailure() {
                    }

                    @Override
                    public void onLoginFallback() {
                        // Records the phone so later onPhoneChanged calls with the same number
                        // keep the partner and quick-login state.
                        lastPhone = receiverMobileEdit.getText().toString();
                    }

                    @Override
                    public void onLoginStart() {
                    }

                    @Override
                    public void onLoginFinish() {
                    }

                    @Override
                    public void onLoginSuccess(boolean succeed, String session, MemberInfoMode memberInfoMode) {
                        if (succeed) {
                            // A successful login stores the session and places the order
                            // immediately.
                            smsSessionId = session;
                            submitOrder();
                        }
                    }

                    @Override
                    public void onQuickLoginResult(boolean succeed) {
                        quickLoginVerified = succeed;
                    }

                    @Override
                    public void onCodeSent(String session) {
                        // The session tied to the sent code is kept for the type 1 request that
                        // follows.
                        smsSessionId = session;
                    }
                });
    }

    // Resets quick-login verification and the partner choice, and hides the partner row, whenever
    // the given phone differs from lastPhone. With lastPhone still null, any non-empty phone
    // counts as changed.
    public void onPhoneChanged(String currentPhone) {
        if (lastPhone == null) {
            lastPhone = "";
        }

        if (!lastPhone.equals(currentPhone)) {
            quickLoginVerified = false;
            partnerId = 0;
            partnerLayout.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @SuppressLint("UseSparseArrays")
    private CouponParamsVo buildCouponParams() {
        CouponParamsVo couponParamsVo = new CouponParamsVo();
        couponParamsVo.setSkuId(sku.getId());
        couponParamsVo.setBaseType(sku.getBase_type());
        if (orderPrice != null) {
            couponParamsVo.setPromotions(orderPrice.getPromotions());
        }
        if (coinCheckBox.isChecked() && coinPromotion != null) {
            couponParamsVo.setCoin(coinPromotion);
        }
        if (couponPromotion != null) {
            couponParamsVo.setCoupon(couponPromotion);
        }
        couponParamsVo.setOrder_count("" + (adultNumView.getNum() + childNumView.getNum()));
        couponParamsVo.setAdult_count("" + adultNumView.getNum());
        couponParamsVo.setChild_count("" + childNumView.getNum());
        couponParamsVo.setTour_date(sellDateButton.getText().toString());
        // Maps each add-on id, cast to int, to its count, keeping only positive counts. For
        // example, counts 2 and 0 give one entry. The map is set only when it is non-empty.
        Map<Integer, Integer> items = new HashMap<>();
        for (AddAndSubView aas : upgradeItems.keySet()) {
            AddItem addItem = upgradeItems.get(aas);
            if (aas.getNum() > 0 && addItem != null) {
                items.put((int) addItem.getId(), aas.getNum());
            }
        }
        if (items.size() > 0) {
            couponParamsVo.setItems(items);
        }
        if (departure != null) {
            couponParamsVo.setDepart(departure);
        }
        return couponParamsVo;
    }
}
