/*
 * Builds and submits an order for one product SKU, in a hotel form that picks check-in and
 * check-out dates or a general form that picks one tour date. onCreate reads the intent extras and
 * binds the views, then loadSku fetches the SKU and its callback lays out the date, show-time,
 * insurance and add-on sections before calling refreshOrderPrice. refreshOrderPrice is the hub:
 * every change to dates, counts, coins, coupons, insurances or add-ons resends the whole selection
 * to the price endpoint. The returned OrderPriceResult becomes shared state that the coupon
 * picker, the price detail popup, canSubmit and submitOrder all read. Submitting either sends the
 * order at once for a current member, or first runs an SMS-code login whose success callback then
 * calls submitOrder.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.zenmemex.travel.android.common.HotelNumView;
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

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ProductSingleOrderActivty extends DetailActivity {

    /**
     * Show (screening) picked in the show-time popup; null until picked and reset to null whenever
     * a new tour date is chosen, because shows are fetched per date. submitOrder reads its id and
     * times when the SKU detail is a screening product.
     */
    private CircusDataResult circus;
    /**
     * Set by the loadSku response and null before it arrives; most click handlers and
     * refreshOrderPrice check it before doing anything.
     */
    private ProductSku sku;
    /**
     * First entry of the SKU's detail list, or null when the list is empty; supplies
     * continuous_day_num, is_screening and is_need_assign.
     */
    private SkuDetail skuDetail;
    private Button sellDateButton;
    /**
     * Disabled in onCreate and enabled only through canSubmit after a price refresh, a checkbox
     * change or a verify-code edit; the order request also disables it while running.
     */
    Button submitButton;
    private TextView payPriceText;
    private TextView totalPriceText;
    private TextView salePriceText;
    private TextView vipPriceText;
    private TextView vipCountText;
    private TextView palPriceText;
    private EditText nameEdit;
    private EditText mobileEdit;
    private MyCheckBox agreeCheckBox;
    private MyCheckBox knowCheckBox;
    private LinearLayout otherTypeLayout;
    private RelativeLayout hotelTypeLayout;
    private HotelNumView hotelNumView;
    private Button contactsButton;
    private LinearLayout contactsLayout;
    private TextView knowText;

    /**
     * Read from the intent before initViews, which uses it to choose between the hotel date layout
     * and the single-date layout.
     */
    private boolean isHotel;
    private TextView productNameText;
    private AddAndSubView numberView;
    private Button startDateButton;
    private Button endDateButton;
    private TextView sellDateText;
    /**
     * Records which of the start or end date buttons opened the date picker, because both use
     * request code 101; onActivityResult writes the picked date into whichever one this holds.
     */
    private Button selectedDateButton;
    private RelativeLayout couponsLayout;
    private TextView couponsUnusedText;
    private TextView couponPriceText;
    private MyCheckBox coinCheckBox;
    private TextView coinText;
    private LinearLayout coinLayout;
    private Button showTimeButton;

    private ClickListener clickListener;
    /**
     * -1 when the intent carries no partner id; it is only added to requests when it differs from
     * -1.
     */
    private int partnerId;
    private LinearLayout loginLayout;
    private Button verifyCodeButton;
    private EditText verifyCodeEdit;
    private MessageView messageView;
    private LinearLayout partnerLayout;
    private TextView partnerIconText;
    private RadioGroup partnerTypeGroup;
    private RelativeLayout loginPartnerLayout;
    /**
     * Partner picked in the login radio group and sent with login; set back to 0 on any mobile
     * edit and by onMobileChanged, and 0 means no partner is sent.
     */
    private long loginPartnerId;
    private VerifyCodeHandler verifyCodeCountdown;
    private CheckCodeView checkCodeView;
    /**
     * Session id handed back by the login callbacks, sent with the SMS code so the server can
     * match the code it issued.
     */
    private String sessionId;
    /**
     * Set from onQuickLoginResult; while true, sendVerifyCode does not request another code.
     * onMobileChanged clears it when the number differs from lastMobile.
     */
    private boolean codeSent;
    /**
     * Mobile number stored by onLoginFallback; onMobileChanged compares against it to decide
     * whether the login state must be reset.
     */
    private String lastMobile;

    /**
     * Coupons chosen in SelectCouponActivity (request 109). After each price refresh, the whole
     * list is cleared if its first coupon is no longer offered.
     */
    private List<OrderPriceResult.Coupon> selectedCoupons = new ArrayList<>();
    /**
     * Coupons offered by the type 1 promotion of the latest price result, rebuilt on every refresh
     * and handed to the coupon picker.
     */
    private List<OrderPriceResult.Coupon> availableCoupons = new ArrayList<>();
    /**
     * Latest successful price result; null until the first refresh succeeds, and canSubmit,
     * submitOrder, the coupon row and the price detail popup all depend on it.
     */
    private OrderPriceResult orderPrice;
    private EditText messageEdit;
    /**
     * Show lists keyed by date string; created only when the SKU detail is a screening product,
     * which is also the only case where the show-time button is wired up.
     */
    private Map<String, List<CircusDataResult>> showTimeCache;

    private View insuranceView;
    private LinearLayout insuranceLayout;
    private LinearLayout submitLayout;

    /**
     * Links each insurance to the TextView holding its count; that text is what refreshOrderPrice
     * and submitOrder send as the insurance count.
     */
    private Map<Insurance, TextView> insuranceCountViews = new HashMap<>();
    /**
     * Insurances whose checkbox is ticked, in the order they were ticked; their list position
     * becomes the index in the insurances[i] parameters.
     */
    List<Insurance> selectedInsurances;
    /**
     * Promotion of type 2 from the last price result, supplying the rule id for coin deduction and
     * the usable coin limit.
     */
    private OrderPriceResult.Promotion coinPromotion;
    /**
     * Promotion of type 1 from the last price result; its id is the rule id sent with every
     * selected coupon.
     */
    private OrderPriceResult.Promotion couponPromotion;
    private LinearLayout upgradeLayout;
    /**
     * Filled by the UpgradeItemListener constructor, so each add-on counter created in
     * showUpgradeItems is registered here; being a HashMap, its iteration order sets the add_items
     * indices.
     */
    private Map<AddAndSubView, AddItem> upgradeItems = new HashMap<>();
    private TextView upgradeText;
    /**
     * Zero when absent from the intent; added to price and order requests only when positive.
     */
    private long activityId;
    /**
     * Bound in loadSku only when the first SKU detail requires an address; submitOrder reads it
     * under the same condition.
     */
    private EditText addressEdit;
    private int occasionId;//区分门市价或是会员价提交

    private MyTextView priceDetailText;
    /**
     * Contacts passed to the contact picker and replaced by its result, so reopening the picker
     * shows the last choice.
     */
    private List<ContactsVo> contacts = new ArrayList<>();

    /**
     * List handed to LoginUtils.performLogin; the partner radio group listener reads it using the
     * checked view id as an index.
     */
    private List<LoginResult.PartnerType> partnerTypes = new ArrayList<>();

    /**
     * Reacts to changes of the main order count. Only user-made changes act: each add-on and
     * insurance whose count_mode is not 1 has its count recomputed from the new order count, then
     * the price is refreshed.
     */
    class OrderCountListener implements AddAndSubView.NumChangeListener {
        OrderCountListener() {
        }

        @Override
        public void onButtonClick(int num, boolean hasUserInput) {
            if (hasUserInput) {
                // Add-ons with count_mode 1 keep the count the user chose; the others follow the
                // order count through getItemCount.
                for (AddAndSubView addAndSubView : ProductSingleOrderActivty.this.upgradeItems.keySet()) {
                    if (ProductSingleOrderActivty.this.upgradeItems.get(addAndSubView).getCount_mode() != 1) {
                        addAndSubView.setNum(ProductSingleOrderActivty.this.getItemCount(ProductSingleOrderActivty.this.upgradeItems.get(addAndSubView)));
                    }
                }
                for (Insurance insurance : ProductSingleOrderActivty.this.insuranceCountViews.keySet()) {
                    if (insurance.getCount_mode() != 1) {
                        // The count lives in the TextView text, so updating it here changes what
                        // the next price request sends for this insurance.
                        ProductSingleOrderActivty.this.insuranceCountViews.get(insurance).setText("" + ProductSingleOrderActivty.this.getInsuranceCount(insurance));
                    }
                }
                // Refreshed after the derived counts are updated so the request carries the new
                // insurance and add-on counts.
                ProductSingleOrderActivty.this.refreshOrderPrice();
            }
        }
    }

    /**
     * Handles clicks for every view wired to it, choosing by view id; the Intent is built up front
     * and only filled in by branches that launch another screen.
     */
    class ClickListener implements View.OnClickListener {
        ClickListener() {
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_submit:
                    // Hotel check: unless the SKU needs advance reservation, both dates must parse
                    // and checkout must be strictly later than check-in, so equal dates are
                    // rejected; then the guest name is required.
                    if (ProductSingleOrderActivty.this.isHotel) {
                        if (ProductSingleOrderActivty.this.sku.getIs_need_reserve() != 1) {
                            if (!AppUtils.isValidDate(ProductSingleOrderActivty.this.startDateButton.getText().toString())) {
                                ToastUtils.showToast(ProductSingleOrderActivty.this.context, "请选择酒店入住时间");
                                return;
                            } else if (!AppUtils.isValidDate(ProductSingleOrderActivty.this.endDateButton.getText().toString())) {
                                ToastUtils.showToast(ProductSingleOrderActivty.this.context, "请选择酒店离店时间");
                                return;
                            } else if (!AppUtils.parseCalendarDate(ProductSingleOrderActivty.this.endDateButton.getText().toString()).after(AppUtils.parseCalendarDate(ProductSingleOrderActivty.this.startDateButton.getText().toString()))) {
                                ToastUtils.showToast(ProductSingleOrderActivty.this.context, "离店时间应晚于入住时间");
                                return;
                            }
                        }
                        if (StringUtils.isEmpty(ProductSingleOrderActivty.this.nameEdit.getText().toString())) {
                            ToastUtils.showToast(ProductSingleOrderActivty.this.context, "请输入入住人姓名");
                            return;
                        }
                    } else if (ProductSingleOrderActivty.this.sku.getIs_need_reserve() == 1 || AppUtils.isValidDate(ProductSingleOrderActivty.this.sellDateButton.getText().toString())) {
                        if (StringUtils.isEmpty(ProductSingleOrderActivty.this.nameEdit.getText().toString())) {
                            ToastUtils.showToast(ProductSingleOrderActivty.this.context, "请输入联系人姓名");
                            return;
                        }
                    } else {
                        ToastUtils.showToast(ProductSingleOrderActivty.this.context, "请选择游玩时间");
                        return;
                    }
                    // The mobile check runs after either form's checks, followed by the show check
                    // for screening products that don't need reservation.
                    if (!PhoneUtils.isMobileNumber(ProductSingleOrderActivty.this.mobileEdit.getText().toString())) {
                        ToastUtils.showToast(ProductSingleOrderActivty.this.context, "请输入正确的联系人手机号");
                        return;
                    } else if (ProductSingleOrderActivty.this.sku.getIs_need_reserve() != 1 && ProductSingleOrderActivty.this.skuDetail.getIs_screening() == 1 && ProductSingleOrderActivty.this.circus == null) {
                        ToastUtils.showToast(ProductSingleOrderActivty.this.context, "请选择大马戏场次");
                        return;
                    } else if (ApplicationWeekend.getCurrentMember() != null) {
                        ProductSingleOrderActivty.this.submitOrder();
                        return;
                    } else {
                        ProductSingleOrderActivty.this.loginWithCode(1);
                        return;
                    }
                // Opens the price breakdown only once a price result exists, placing the popup so
                // its bottom edge sits on the submit bar's top: y is the bar's window y minus the
                // popup height.
                case R.id.tv_price_detail:
                    if (ProductSingleOrderActivty.this.orderPrice != null) {
                        int[] popLocation = new int[2];
                        ProductSingleOrderActivty.this.submitLayout.getLocationInWindow(popLocation);
                        PriceDetailPopupWindow detailWindow = new PriceDetailPopupWindow(ProductSingleOrderActivty.this.context, ProductSingleOrderActivty.this.orderPrice.getDetails());
                        detailWindow.setPriceDetailListener(new PriceDetailPopupWindow.PriceDetailToggle(ProductSingleOrderActivty.this.context, ProductSingleOrderActivty.this.priceDetailText));
                        int height = detailWindow.getHeight();
                        detailWindow.showAtLocation(ProductSingleOrderActivty.this.submitLayout, Gravity.TOP, popLocation[0], popLocation[1] - height);
                        return;
                    }
                    return;
                // Request code 102; onActivityResult copies the first picked contact into the name
                // and mobile fields.
                case R.id.btn_contacts:
                    intent.setClass(ProductSingleOrderActivty.this.context, SelectCommonInfoActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("title", "选择联系人");
                    intent.putExtra("contacts", (Serializable) ProductSingleOrderActivty.this.contacts);
                    ProductSingleOrderActivty.this.startActivityForResult(intent, 102);
                    return;
                case R.id.btn_get_verify_code:
                    ProductSingleOrderActivty.this.sendVerifyCode();
                    return;
                // Needs both the SKU and a price result, since buildCouponParams reads the SKU and
                // the coupon lists come from the price result; answers on request code 109.
                case R.id.ll_coupons:
                    if (!(ProductSingleOrderActivty.this.sku == null || ProductSingleOrderActivty.this.orderPrice == null)) {
                        intent.setClass(ProductSingleOrderActivty.this.context, SelectCouponActivity.class);
                        intent.putExtra("coupon_list", (Serializable) ProductSingleOrderActivty.this.availableCoupons);
                        intent.putExtra("select_coupon_list", (Serializable) ProductSingleOrderActivty.this.selectedCoupons);
                        intent.putExtra("coupon_params", ProductSingleOrderActivty.this.buildCouponParams());
                        ProductSingleOrderActivty.this.startActivityForResult(intent, 109);
                        return;
                    }
                    return;
                // Request code 100; the current button text is passed so the picker can start on
                // the date already chosen.
                case R.id.btn_sell_date:
                    if (ProductSingleOrderActivty.this.sku != null) {
                        intent.setClass(ProductSingleOrderActivty.this.context, SelectDateActivity.class);
                        intent.putExtra("sku_id", ProductSingleOrderActivty.this.sku.getId());
                        intent.putExtra("current_date", ProductSingleOrderActivty.this.sellDateButton.getText().toString());
                        intent.putExtra("partner_id", ProductSingleOrderActivty.this.partnerId);
                        ProductSingleOrderActivty.this.startActivityForResult(intent, 100);
                        return;
                    }
                    return;
                // The start and end buttons share request code 101, so selectedDateButton is set
                // first to tell onActivityResult which button to update.
                case R.id.btn_start_date:
                    if (ProductSingleOrderActivty.this.sku != null) {
                        ProductSingleOrderActivty.this.selectedDateButton = ProductSingleOrderActivty.this.startDateButton;
                        intent.setClass(ProductSingleOrderActivty.this.context, SelectDateActivity.class);
                        intent.putExtra("sku_id", ProductSingleOrderActivty.this.sku.getId());
                        intent.putExtra("current_date", ProductSingleOrderActivty.this.startDateButton.getText().toString());
                        intent.putExtra("partner_id", ProductSingleOrderActivty.this.partnerId);
                        ProductSingleOrderActivty.this.startActivityForResult(intent, 101);
                        return;
                    }
                    return;
                // The end date picker opens only once a valid check-in date exists, and it starts
                // on check-in plus continuous_day_num; for example, three continuous days proposes
                // a date three days after check-in.
                case R.id.btn_end_date:
                    if (ProductSingleOrderActivty.this.sku != null) {
                        String date = ProductSingleOrderActivty.this.startDateButton.getText().toString();
                        if (AppUtils.isValidDate(date)) {
                            ProductSingleOrderActivty.this.selectedDateButton = ProductSingleOrderActivty.this.endDateButton;
                            intent.setClass(ProductSingleOrderActivty.this.context, SelectDateActivity.class);
                            intent.putExtra("sku_id", ProductSingleOrderActivty.this.sku.getId());
                            intent.putExtra("is_end_date", true);
                            intent.putExtra("current_date", AppUtils.addDaysToDate(date, ProductSingleOrderActivty.this.skuDetail.getContinuous_day_num()));
                            intent.putExtra("partner_id", ProductSingleOrderActivty.this.partnerId);
                            ProductSingleOrderActivty.this.startActivityForResult(intent, 101);
                            return;
                        }
                        ToastUtils.showToast(ProductSingleOrderActivty.this.context, "请选择入住日期");
                        return;
                    }
                    return;
                // Uses the cached show list for the current tour date if there is one; otherwise
                // requestShowTimes fetches it, fills the cache and opens the popup itself.
                case R.id.btn_show_time:
                    List<CircusDataResult> list = ProductSingleOrderActivty.this.showTimeCache.get(ProductSingleOrderActivty.this.sellDateButton.getText().toString());
                    if (list == null || list.size() == 0) {
                        ProductSingleOrderActivty.this.requestShowTimes(ProductSingleOrderActivty.this.skuDetail, ProductSingleOrderActivty.this.sellDateButton);
                        return;
                    } else {
                        ProductSingleOrderActivty.this.showCircusPopup(list);
                        return;
                    }
                // Toggles the partner list in the login area and swaps the arrow icon to match;
                // any other visibility state is left alone.
                case R.id.rl_login_partner:
                    if (ProductSingleOrderActivty.this.partnerLayout.getVisibility() == View.GONE) {
                        ProductSingleOrderActivty.this.partnerLayout.setVisibility(View.VISIBLE);
                        ProductSingleOrderActivty.this.partnerIconText.setText(ProductSingleOrderActivty.this.getResources().getString(R.string.ico_arrows_up));
                        return;
                    } else if (ProductSingleOrderActivty.this.partnerLayout.getVisibility() == View.VISIBLE) {
                        ProductSingleOrderActivty.this.partnerLayout.setVisibility(View.GONE);
                        ProductSingleOrderActivty.this.partnerIconText.setText(ProductSingleOrderActivty.this.getResources().getString(R.string.ico_arrows_down));
                        return;
                    } else {
                        return;
                    }
                // The title bar's left button shows the same leave prompt as the back key in
                // onKeyDown.
                case R.id.btn_left:
                    DialogHelper.showWarmPromptDialog(ProductSingleOrderActivty.this);
                    return;
                // Opens the dialer with the configured service number rather than placing a call.
                case R.id.btn_right1:
                    intent.setAction("android.intent.action.DIAL");
                    intent.setData(Uri.parse("tel:".concat(AppConfig.servicePhone)));
                    ProductSingleOrderActivty.this.startActivity(intent);
                    return;
                // The tag holds the add-on's remarks text, set in showUpgradeItems only for
                // add-ons that have remarks, so this shows it in a triangle tip anchored to the
                // clicked icon.
                case R.id.tv_upgrade_ico:
                    LTriangleWindow tipWindow = (LTriangleWindow) LayoutInflater.from(ProductSingleOrderActivty.this.context).inflate(R.layout.popup_tour_order_tips, null);
                    tipWindow.setRoundColor(ProductSingleOrderActivty.this.getResources().getColor(R.color.content_text_color));
                    tipWindow.setRadio(5);
                    tipWindow.setPad(10);
                    ((TextView) tipWindow.findViewById(R.id.tv_content)).setText(v.getTag().toString());
                    tipWindow.show(v);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Writes the chosen show's label into its button with a fixed highlight color and stores the
     * show in circus, where submission reads it.
     */
    class ShowTimeSelectListener implements ShowTimePopupWindow.ShowTimeListener {
        private Button button;

        public ShowTimeSelectListener(Button button) {
            this.button = button;
        }

        @Override
        public void onShowTimeSelected(String text, CircusDataResult result) {
            this.button.setTextColor(Color.parseColor("#5EB462"));
            this.button.setText(text);
            ProductSingleOrderActivty.this.circus = result;
        }
    }

    /**
     * The constructor has a side effect: it registers the counter and its add-on in upgradeItems,
     * which is what makes the add-on count in price and order requests.
     */
    class UpgradeItemListener implements AddAndSubView.NumChangeListener {
        public UpgradeItemListener(AddAndSubView upgradeNumView, AddItem upgradeItem) {
            ProductSingleOrderActivty.this.upgradeItems.put(upgradeNumView, upgradeItem);
        }

        @Override
        public void onButtonClick(int num, boolean hasUserInput) {
            // Programmatic count changes are ignored, so only user changes refresh the price.
            if (hasUserInput) {
                ProductSingleOrderActivty.this.refreshOrderPrice();
            }
        }
    }

    /**
     * clickListener is created before initViews because initViews attaches it to many views, and
     * isHotel is read before initViews because the layout choice depends on it. Name and mobile
     * are prefilled from the current member only when empty. The submit button stays disabled
     * until a price result makes canSubmit true, then loadSku starts the data flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_single_order);
        this.isHotel = getIntent().getBooleanExtra("is_hotel", false);
        this.activityId = getIntent().getLongExtra("activity_id", 0);
        long skuId = getIntent().getLongExtra("sku_id", 0);
        this.partnerId = getIntent().getIntExtra("partner_id", -1);
        this.clickListener = new ClickListener();
        setLeftButton(this.clickListener);
        this.occasionId = getIntent().getIntExtra("occasion_id", 0);
        initViews();
        if (ApplicationWeekend.getCurrentMember() != null) {
            if (StringUtils.isEmpty(this.nameEdit.getText().toString())) {
                this.nameEdit.setText(ApplicationWeekend.getCurrentMember().getName());
            }
            if (StringUtils.isEmpty(this.mobileEdit.getText().toString())) {
                this.mobileEdit.setText(ApplicationWeekend.getCurrentMember().getMobile());
            }
        }
        if (ApplicationWeekend.isLoggedIn(this.context)) {
            this.loginLayout.setVisibility(View.GONE);
        } else {
            this.loginLayout.setVisibility(View.VISIBLE);
        }
        // Both branches show the contacts section; only the name hint differs between guest and
        // contact.
        if (this.isHotel) {
            this.contactsLayout.setVisibility(View.VISIBLE);
            this.nameEdit.setHint("请输入入住人姓名");
        } else {
            this.contactsLayout.setVisibility(View.VISIBLE);
            this.nameEdit.setHint("请输入联系人姓名");
        }
        this.submitButton.setEnabled(false);
        loadSku(skuId);
    }

    /**
     * Fetches the SKU and shapes the form to it. Order matters in the callback: the type view may
     * replace numberView before the minimum count is applied, and insurances and add-ons are built
     * after that count exists, because their derived counts are computed from it.
     */
    private void loadSku(long skuId) {
        Request_Params params = new Request_Params(true);
        params.put("id", skuId);
        if (ApplicationWeekend.isLoggedIn(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        if (this.partnerId != -1) {
            params.put("partner_id", this.partnerId);
        }
        HttpHelper.post(this, AppConfig.skuGetUrl, params, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                RestResult<ProductSku> restResult = (RestResult) JsonHelper.fromJson(content, new TypeToken<RestResult<ProductSku>>() {
                }.getType());
                if (restResult != null && restResult.isSucceed()) {
                    ProductSingleOrderActivty.this.sku = restResult.getData();
                    // For occasion ids 1, 21 and 22 this inflates the VIP type view and swaps
                    // numberView for that view's counter, so the setNum and setMinNum calls below
                    // act on the new counter.
                    if (ProductSingleOrderActivty.this.occasionId == 1 || ProductSingleOrderActivty.this.occasionId == 21 || ProductSingleOrderActivty.this.occasionId == 22) {
                        ProductSingleOrderActivty.this.setupTypeView();
                    }
                    if (ProductSingleOrderActivty.this.sku != null) {
                        // Reads the first detail directly, before skuDetail is assigned; the
                        // address row is shown and addressEdit bound only when
                        // is_need_take_address is 1.
                        if (ProductSingleOrderActivty.this.sku.getDetails().size() > 0 && ProductSingleOrderActivty.this.sku.getDetails().get(0).getIs_need_take_address() != null && ProductSingleOrderActivty.this.sku.getDetails().get(0).getIs_need_take_address().intValue() == 1) {
                            ProductSingleOrderActivty.this.addressEdit = (EditText) ProductSingleOrderActivty.this.findViewById(R.id.et_receiver_address);
                            ProductSingleOrderActivty.this.findViewById(R.id.v_address_line).setVisibility(View.VISIBLE);
                            ProductSingleOrderActivty.this.findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
                        }
                        if (ProductSingleOrderActivty.this.sku.getMin_order_count() != null) {
                            // A hotel with a non-zero occasion id gets one extra unit: a minimum
                            // order count of 1 starts the counter at 2 and stops it below 2, and
                            // getOrderCount subtracts that unit back before sending.
                            ProductSingleOrderActivty.this.numberView.setNum(ProductSingleOrderActivty.this.occasionId != 0 && ProductSingleOrderActivty.this.isHotel ? ProductSingleOrderActivty.this.sku.getMin_order_count().intValue() + 1 : ProductSingleOrderActivty.this.sku.getMin_order_count().intValue());
                            ProductSingleOrderActivty.this.numberView.setMinNum(ProductSingleOrderActivty.this.occasionId != 0 && ProductSingleOrderActivty.this.isHotel ? ProductSingleOrderActivty.this.sku.getMin_order_count().intValue() + 1 : ProductSingleOrderActivty.this.sku.getMin_order_count().intValue());
                            if (ProductSingleOrderActivty.this.isHotel) {
                                ProductSingleOrderActivty.this.numberView.setMinStr("最少预订%d间");
                            }
                        }
                        if (ProductSingleOrderActivty.this.sku.getDetails().size() > 0) {
                            ProductSingleOrderActivty.this.skuDetail = ProductSingleOrderActivty.this.sku.getDetails().get(0);
                        }
                        ProductSingleOrderActivty.this.productNameText.setText(ProductSingleOrderActivty.this.sku.getSku_name() == null ? "" : ProductSingleOrderActivty.this.sku.getSku_name());
                        String salePriceString = ProductSingleOrderActivty.this.sku.getSale_price() == null ? "" : ProductSingleOrderActivty.this.sku.getSale_price().toString();
                        ProductSingleOrderActivty.this.salePriceText.setText(salePriceString);
                        ProductSingleOrderActivty.this.sellDateText = (TextView) ProductSingleOrderActivty.this.findViewById(R.id.tv_sell_date_text);
                        // Advance-reservation SKUs show the reservation note and hide the date and
                        // show-time rows; price and order requests then use the first salable
                        // date.
                        if (ProductSingleOrderActivty.this.sku.getIs_need_reserve() == 1) {
                            ProductSingleOrderActivty.this.hotelTypeLayout.setVisibility(View.GONE);
                            ProductSingleOrderActivty.this.otherTypeLayout.setVisibility(View.VISIBLE);
                            ((TextView) ProductSingleOrderActivty.this.findViewById(R.id.tv_reserve_explain)).setText(ProductSingleOrderActivty.this.sku.getReserve_explain() == null ? "" : ProductSingleOrderActivty.this.sku.getReserve_explain());
                            ProductSingleOrderActivty.this.findViewById(R.id.ll_advance).setVisibility(View.VISIBLE);
                            ProductSingleOrderActivty.this.findViewById(R.id.ll_ticket_date).setVisibility(View.GONE);
                            ProductSingleOrderActivty.this.findViewById(R.id.ll_ticket_date_line).setVisibility(View.GONE);
                            ProductSingleOrderActivty.this.findViewById(R.id.ll_show_time_line).setVisibility(View.GONE);
                            ProductSingleOrderActivty.this.findViewById(R.id.ll_show_time).setVisibility(View.GONE);
                        } else {
                            int isNeedAssign;
                            // Screening products get the show-time row and a fresh cache; other
                            // products hide the row, leaving showTimeButton and showTimeCache
                            // unset.
                            if (ProductSingleOrderActivty.this.skuDetail != null && ProductSingleOrderActivty.this.skuDetail.getIs_screening() == 1) {
                                ProductSingleOrderActivty.this.showTimeButton = (Button) ProductSingleOrderActivty.this.findViewById(R.id.btn_show_time);
                                ProductSingleOrderActivty.this.setRightDrawable(R.string.ico_arrows_right, ProductSingleOrderActivty.this.showTimeButton, 16, R.color.green);
                                ProductSingleOrderActivty.this.showTimeButton.setOnClickListener(ProductSingleOrderActivty.this.clickListener);
                                ProductSingleOrderActivty.this.findViewById(R.id.ll_show_time_line).setVisibility(View.VISIBLE);
                                ProductSingleOrderActivty.this.findViewById(R.id.ll_show_time).setVisibility(View.VISIBLE);
                                ProductSingleOrderActivty.this.showTimeCache = new HashMap<>();
                            } else {
                                ProductSingleOrderActivty.this.findViewById(R.id.ll_show_time_line).setVisibility(View.GONE);
                                ProductSingleOrderActivty.this.findViewById(R.id.ll_show_time).setVisibility(View.GONE);
                            }
                            // For base types ssimple and simple, only the date row's label text
                            // changes.
                            if (ProductSingleOrderActivty.this.skuDetail != null && ("ssimple".equals(ProductSingleOrderActivty.this.skuDetail.getBase_type()) || "simple".equals(ProductSingleOrderActivty.this.skuDetail.getBase_type()))) {
                                ProductSingleOrderActivty.this.sellDateText.setText("选择日期");
                            }
                            // The first salable date prefills the date; for a hotel, checkout is
                            // prefilled as that date plus continuous_day_num and the night counter
                            // shows the same count.
                            String firstSalableDate = AppUtils.formatDate(ProductSingleOrderActivty.this.sku.getFirst_salable_date(), "yyyy-MM-dd");
                            if (!TextUtils.isEmpty(firstSalableDate)) {
                                if (ProductSingleOrderActivty.this.isHotel) {
                                    ProductSingleOrderActivty.this.startDateButton.setText(firstSalableDate);
                                    if (ProductSingleOrderActivty.this.skuDetail != null) {
                                        ProductSingleOrderActivty.this.endDateButton.setText(AppUtils.addDaysToDate(firstSalableDate, ProductSingleOrderActivty.this.skuDetail.getContinuous_day_num()));
                                        ProductSingleOrderActivty.this.hotelNumView.setTextNum(ProductSingleOrderActivty.this.skuDetail.getContinuous_day_num());
                                    }
                                } else {
                                    ProductSingleOrderActivty.this.sellDateButton.setText(firstSalableDate);
                                }
                            }
                            // The ticket date row shows only when is_need_assign is 1; for a hotel
                            // the whole date layout is also hidden otherwise.
                            if (ProductSingleOrderActivty.this.skuDetail != null) {
                                isNeedAssign = ProductSingleOrderActivty.this.skuDetail.getIs_need_assign();
                                ProductSingleOrderActivty.this.findViewById(R.id.ll_ticket_date).setVisibility(isNeedAssign == 1 ? View.VISIBLE : View.GONE);
                                ProductSingleOrderActivty.this.findViewById(R.id.ll_ticket_date_line).setVisibility(isNeedAssign == 1 ? View.VISIBLE : View.GONE);
                                if (ProductSingleOrderActivty.this.isHotel && isNeedAssign != 1) {
                                    ProductSingleOrderActivty.this.hotelTypeLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Insurances come before add-ons, and the price refresh comes last so the
                        // first request includes their default counts.
                        ProductSingleOrderActivty.this.showInsurances(ProductSingleOrderActivty.this.sku.getInsurances());
                        ProductSingleOrderActivty.this.showUpgradeItems(ProductSingleOrderActivty.this.sku.getAdditems());
                        ProductSingleOrderActivty.this.refreshOrderPrice();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the full order selection and asks the server for prices, returning quietly while
     * the needed dates are not valid. On success it stores orderPrice, updates the price texts,
     * recomputes the coin and coupon rows from the promotions and re-evaluates the submit button.
     */
    final void refreshOrderPrice() {
        String date = null;
        String startDate = null;
        String endDate = null;
        if (this.sku != null) {
            // The single tour date is used for non-hotel SKUs and for any reservation SKU; a
            // reservation SKU skips the date check because its date comes from the first salable
            // date below.
            if (this.sku.getIs_need_reserve() == 1 || !this.isHotel) {
                date = this.sellDateButton.getText().toString();
                if (this.sku.getIs_need_reserve() != 1 && !AppUtils.isValidDate(date)) {
                    return;
                }
            } else {
                startDate = this.startDateButton.getText().toString();
                endDate = this.endDateButton.getText().toString();
                if (!AppUtils.isValidDate(startDate) || !AppUtils.isValidDate(endDate)) {
                    return;
                }
            }
            Request_Params params = new Request_Params(true);
            if (this.partnerId != -1) {
                params.put("partner_id", this.partnerId);
            }
            if (ApplicationWeekend.isLoggedIn(this)) {
                params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
            }
            // A new random nonce is sent with every request, so two identical selections still
            // differ in this value.
            params.put("nonce_str", UUID.randomUUID());
            params.put("sku_id", this.sku.getId());
            // The coin amount is the text from the previous refresh, which holds min(usable coins,
            // coin limit).
            if (this.coinCheckBox.isChecked() && this.coinPromotion != null) {
                params.put("coins[0].amount", this.coinText.getText().toString());
                params.put("coins[0].rule_id", this.coinPromotion.getId());
            }
            // Only matched promotions other than coupons (type 1) and coins (type 2) are listed,
            // numbered without gaps; for example types 1, 3 matched, 2, 4 unmatched, 5 matched
            // give promotions[0] for type 3 and promotions[1] for type 5.
            if (this.orderPrice != null) {
                int index = 0;
                for (int i = 0; i < this.orderPrice.getPromotions().size(); i++) {
                    OrderPriceResult.Promotion promotion = this.orderPrice.getPromotions().get(i);
                    if (promotion.getType() != 1 && promotion.getType() != 2 && promotion.isMatch()) {
                        params.put("promotions[" + index + "].rule_id", promotion.getId());
                        index++;
                    }
                }
            }
            // Every selected coupon is sent with the coupon promotion's rule id plus its own
            // coupon id.
            if (this.selectedCoupons.size() > 0 && this.couponPromotion != null) {
                int i = 0;
                while (i < this.selectedCoupons.size()) {
                    OrderPriceResult.Coupon coupon = this.selectedCoupons.get(i);
                    params.put("coupons[" + i + "].rule_id", this.couponPromotion.getId());
                    params.put("coupons[" + i + "].coupon_id", coupon.getId());
                    i++;
                }
            }
            // The count comes from the insurance's count TextView, so it reflects either the
            // user's counter or the derived count.
            for (int i = 0; this.selectedInsurances != null && i < this.selectedInsurances.size(); i++) {
                Insurance selectedInsurance = this.selectedInsurances.get(i);
                TextView countView = this.insuranceCountViews.get(selectedInsurance);
                params.put("insurances[" + i + "].id", selectedInsurance.getId());
                params.put("insurances[" + i + "].count", countView.getText().toString());
            }
            // Add-ons with a zero count are skipped and the index only moves for those sent, so
            // add_items indices stay contiguous.
            int index = 0;
            for (AddAndSubView addAndSubView : this.upgradeItems.keySet()) {
                AddItem item = this.upgradeItems.get(addAndSubView);
                if (addAndSubView.getNum() > 0 && item != null) {
                    params.put("add_items[" + index + "].buy_count", addAndSubView.getNum());
                    params.put("add_items[" + index + "].item_id", item.getId());
                    index++;
                }
            }
            // A hotel reservation SKU sends check-in as the first salable date and checkout as
            // that date plus continuous_day_num, ignoring the date buttons.
            if (this.isHotel) {
                if (this.sku.getIs_need_reserve() != 1) {
                    params.put("order_count", getOrderCount());
                    params.put("checkin_time", startDate);
                    params.put("checkout_time", endDate);
                } else {
                    params.put("order_count", getOrderCount());
                    params.put("checkin_time", AppUtils.formatDate(this.sku.getFirst_salable_date(), "yyyy-MM-dd"));
                    if (this.skuDetail != null) {
                        params.put("checkout_time", AppUtils.addDaysFormatted(this.sku.getFirst_salable_date(), this.skuDetail.getContinuous_day_num()));
                    }
                }
            } else {
                // Non-hotel orders send the raw counter value, while hotel branches go through
                // getOrderCount.
                params.put("order_count", this.numberView.getNum());
                if (this.sku.getIs_need_reserve() != 1) {
                    params.put("tour_date", date);
                } else {
                    params.put("tour_date", AppUtils.formatDate(this.sku.getFirst_salable_date(), "yyyy-MM-dd"));
                }
            }
            if (this.activityId > 0) {
                params.put("activity_id", this.activityId);
            }
            HttpHelper.get(this, AppConfig.orderPriceUrl, params, new LoadingResponseHandler(this, false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    super.onSuccess(statusCode, headers, content);
                    RestResult<OrderPriceResult> restResult = (RestResult) JsonHelper.fromJson(content, new TypeToken<RestResult<OrderPriceResult>>() {
                    }.getType());
                    if (restResult != null) {
                        // A failed result only shows the server message; the previous orderPrice
                        // and texts stay as they were.
                        if (restResult.isFailed()) {
                            ToastUtils.showToast(ProductSingleOrderActivty.this.context, restResult.getRet_msg());
                        } else if (restResult.isSucceed()) {
                            ProductSingleOrderActivty.this.orderPrice = restResult.getData();
                            if (ProductSingleOrderActivty.this.orderPrice != null) {
                                BigDecimal salePrice = ProductSingleOrderActivty.this.orderPrice.getSale_price();
                                String salePriceString = salePrice == null ? "" : salePrice.toString();
                                ProductSingleOrderActivty.this.salePriceText.setText(salePriceString);
                                // Missing total or pay prices show "0", while a missing sale price
                                // shows an empty string.
                                BigDecimal ttPrice = ProductSingleOrderActivty.this.orderPrice.getTotal_price();
                                BigDecimal price = ProductSingleOrderActivty.this.orderPrice.getPay_price();
                                String priceString = price == null ? "0" : price.toString();
                                ProductSingleOrderActivty.this.payPriceText.setText(priceString);
                                String totalPriceString = ttPrice == null ? "0" : ttPrice.toString();
                                ProductSingleOrderActivty.this.totalPriceText.setText(totalPriceString);
                                ProductSingleOrderActivty.this.updatePriceTexts(salePrice);
                                // The coin row is hidden first and shown again only when a type 2
                                // promotion allows a positive amount; for example 300 usable coins
                                // with a limit of 120 shows 120.
                                ProductSingleOrderActivty.this.coinLayout.setVisibility(View.GONE);
                                ProductSingleOrderActivty.this.findViewById(R.id.v_line).setVisibility(View.GONE);
                                for (OrderPriceResult.Promotion promotion : ProductSingleOrderActivty.this.orderPrice.getPromotions()) {
                                    if (promotion.getType() == 2) {
                                        ProductSingleOrderActivty.this.coinPromotion = promotion;
                                        int coinConsumeLimit = Math.min(promotion.getUsable_coin(), promotion.getCoin_limit());
                                        if (coinConsumeLimit > 0) {
                                            ProductSingleOrderActivty.this.coinLayout.setVisibility(View.VISIBLE);
                                            ProductSingleOrderActivty.this.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                                            ProductSingleOrderActivty.this.coinText.setText(String.valueOf(coinConsumeLimit));
                                        } else {
                                            ProductSingleOrderActivty.this.coinLayout.setVisibility(View.GONE);
                                            ProductSingleOrderActivty.this.findViewById(R.id.v_line).setVisibility(View.GONE);
                                        }
                                    } else if (promotion.getType() == 1) {
                                        // Coupons on offer are rebuilt from this promotion, then
                                        // the first selected coupon is looked up by id; if it is
                                        // no longer offered, the whole selection is cleared and
                                        // the row falls back to the number of coupons on offer.
                                        ProductSingleOrderActivty.this.couponPromotion = promotion;
                                        ProductSingleOrderActivty.this.availableCoupons.clear();
                                        if (promotion.getCoupons().size() > 0) {
                                            ProductSingleOrderActivty.this.availableCoupons.addAll(promotion.getCoupons());
                                        }
                                        if (ProductSingleOrderActivty.this.selectedCoupons.size() > 0) {
                                            OrderPriceResult.Coupon muCoupon = ProductSingleOrderActivty.this.selectedCoupons.get(0);
                                            boolean found = false;
                                            for (OrderPriceResult.Coupon coupon : promotion.getCoupons()) {
                                                if (coupon.getId() == muCoupon.getId()) {
                                                    found = true;
                                                    ProductSingleOrderActivty.this.couponsUnusedText.setText(String.format(ProductSingleOrderActivty.this.getResources().getString(R.string.coupon_amount), new Object[]{String.valueOf(ProductSingleOrderActivty.this.selectedCoupons.get(0).getAmount())}));
                                                    ProductSingleOrderActivty.this.couponPriceText.setText(ProductSingleOrderActivty.this.getResources().getString(R.string.renminbi) + " -" + muCoupon.getAmount().toString());
                                                    break;
                                                }
                                            }
                                            if (!found) {
                                                ProductSingleOrderActivty.this.selectedCoupons.clear();
                                                if (ProductSingleOrderActivty.this.availableCoupons.size() > 0) {
                                                    ProductSingleOrderActivty.this.couponsUnusedText.setText(String.format(ProductSingleOrderActivty.this.getResources().getString(R.string.coupons_unused), new Object[]{String.valueOf(ProductSingleOrderActivty.this.availableCoupons.size())}));
                                                }
                                                ProductSingleOrderActivty.this.couponPriceText.setText("");
                                            }
                                        } else {
                                            if (ProductSingleOrderActivty.this.availableCoupons.size() > 0) {
                                                ProductSingleOrderActivty.this.couponsUnusedText.setText(String.format(ProductSingleOrderActivty.this.getResources().getString(R.string.coupons_unused), new Object[]{String.valueOf(ProductSingleOrderActivty.this.availableCoupons.size())}));
                                            }
                                            ProductSingleOrderActivty.this.couponPriceText.setText("");
                                        }
                                    }
                                }
                            }
                            // Evaluated only after a successful result, since canSubmit needs a
                            // non-null orderPrice.
                            ProductSingleOrderActivty.this.submitButton.setEnabled(ProductSingleOrderActivty.this.canSubmit());
                        }
                    }
                }
            });
        }
    }

    /**
     * Hides the standard counter row and inflates the VIP type view in its place, pointing
     * numberView at the new counter so every later count read uses it.
     */
    private void setupTypeView() {
        findViewById(R.id.rl_aas).setVisibility(View.GONE);
        findViewById(R.id.ll_ticket_date_line).setVisibility(View.GONE);
        findViewById(R.id.v_type_line).setVisibility(View.GONE);
        View typeView = getLayoutInflater().inflate(R.layout.view_secnic_type_in_order, null);
        this.numberView = (AddAndSubView) typeView.findViewById(R.id.aas_pal_num);
        this.numberView.setButtonTexts(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
        this.numberView.setButtonClickInterface(new OrderCountListener());
        this.numberView.setOccasionId(this.occasionId);
        this.vipPriceText = (TextView) typeView.findViewById(R.id.tv_vip_price);
        this.vipCountText = (TextView) typeView.findViewById(R.id.tv_vip_count);
        this.palPriceText = (TextView) typeView.findViewById(R.id.tv_pal_price);
        TextView tipText = (TextView) typeView.findViewById(R.id.tv_tip);
        // Hotel: the type view goes into the hotel section with a room-count label, and the end
        // date button is disabled and greyed so checkout can't be picked by hand.
        if (this.isHotel) {
            tipText.setVisibility(View.GONE);
            LinearLayout hotelLayout = (LinearLayout) findViewById(R.id.ll_secnic_type_hotel);
            ((TextView) typeView.findViewById(R.id.tv_pal_text)).setText("预订间数");
            hotelLayout.addView(typeView);
            hotelLayout.setVisibility(View.VISIBLE);
            this.endDateButton.setEnabled(false);
            this.endDateButton.setTextColor(getResources().getColor(R.color.content_text_color));
            return;
        }
        ((FrameLayout) findViewById(R.id.fl_secnic_type)).addView(typeView);
        // Only occasion ids 1 and 21 set a tip text; other ids keep the layout's default.
        if (this.occasionId == 1) {
            tipText.setText("温馨提示：VIP会员可享受门票免费优惠，但部分产品需购买1张或以上同行人员门票");
        } else if (this.occasionId == 21) {
            tipText.setText("温馨提示：VIP会员可享受门票半价优惠，至少携带一名同行人员，同行人员为网络价（低于门市价）");
        }
    }

    /**
     * Fills the VIP type view's texts from the sale price: id 1 shows a VIP price of 0 and the
     * sale price without the currency prefix; ids 21 and 22 show half the sale price with the
     * prefix. Any exception, such as a null sale price, is caught and only printed.
     */
    private void updatePriceTexts(BigDecimal salePrice) {
        if (this.sku != null && this.occasionId != 0) {
            String priceUnitStr = getResources().getString(R.string.renminbi) + " ";
            try {
                if (this.occasionId == 1) {
                    this.vipCountText.setText("x 1");
                    this.vipPriceText.setText(priceUnitStr + "0");
                    this.palPriceText.setText(salePrice.toString());
                } else if (this.occasionId == 21 || this.occasionId == 22) {
                    this.vipCountText.setText("x 1");
                    // Rounding mode 4 is BigDecimal's half-up mode at two decimals, so a sale
                    // price of 199 gives 99.50.
                    this.vipPriceText.setText(priceUnitStr + salePrice.divide(new BigDecimal("2"), 2, 4).toString());
                    this.palPriceText.setText(priceUnitStr + salePrice.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds every view and listener in the form; the hotel date buttons and the whole login area
     * are bound only in their own cases, so those fields stay null otherwise.
     */
    @SuppressLint({"ResourceAsColor"})
    private void initViews() {
        setTitle("提交订单");
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_service2));
        setRight1ButtonColor(R.color.green);
        setRight1Button(this.clickListener);
        this.numberView = (AddAndSubView) findViewById(R.id.aas_num);
        this.numberView.setButtonTexts(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
        this.numberView.setButtonClickInterface(new OrderCountListener());
        this.submitLayout = (LinearLayout) findViewById(R.id.layout_order_submit);
        this.submitButton = (Button) this.submitLayout.findViewById(R.id.btn_submit);
        this.submitButton.setOnClickListener(this.clickListener);
        this.salePriceText = (TextView) findViewById(R.id.tv_sale_price);
        this.sellDateButton = (Button) findViewById(R.id.btn_sell_date);
        setRightDrawable(R.string.ico_arrows_right, this.sellDateButton, 16, R.color.green);
        this.sellDateButton.setOnClickListener(this.clickListener);
        this.totalPriceText = (TextView) findViewById(R.id.tv_price_total);
        this.payPriceText = (TextView) this.submitLayout.findViewById(R.id.btn_price_total);
        this.productNameText = (TextView) findViewById(R.id.tv_product_name);
        this.contactsLayout = (LinearLayout) findViewById(R.id.ll_contacts);
        this.coinLayout = (LinearLayout) findViewById(R.id.ll_coin);
        this.contactsButton = (Button) findViewById(R.id.btn_contacts);
        this.contactsButton.setOnClickListener(this.clickListener);
        // Picking saved contacts is offered only when logged in.
        if (ApplicationWeekend.isLoggedIn(this.context)) {
            this.contactsButton.setVisibility(View.VISIBLE);
        } else {
            this.contactsButton.setVisibility(View.GONE);
        }
        this.otherTypeLayout = (LinearLayout) findViewById(R.id.ll_base_type_other);
        this.hotelTypeLayout = (RelativeLayout) findViewById(R.id.ll_base_type_hotel);
        if (this.isHotel) {
            this.hotelTypeLayout.setVisibility(View.VISIBLE);
            this.otherTypeLayout.setVisibility(View.GONE);
            this.hotelNumView = (HotelNumView) findViewById(R.id.tv_hotel_num);
            this.hotelNumView.setTextNum(0);
            this.startDateButton = (Button) findViewById(R.id.btn_start_date);
            this.endDateButton = (Button) findViewById(R.id.btn_end_date);
            setRightDrawable(R.string.ico_arrows_right, this.startDateButton, 16, R.color.green);
            setRightDrawable(R.string.ico_arrows_right, this.endDateButton, 16, R.color.green);
            this.startDateButton.setOnClickListener(this.clickListener);
            this.endDateButton.setOnClickListener(this.clickListener);
        } else {
            this.hotelTypeLayout.setVisibility(View.GONE);
            this.otherTypeLayout.setVisibility(View.VISIBLE);
        }
        // Both agreement boxes start ticked, and each change re-evaluates the submit button.
        this.agreeCheckBox = (MyCheckBox) findViewById(R.id.cb_xieyi);
        this.agreeCheckBox.setChecked(true);
        this.knowCheckBox = (MyCheckBox) findViewById(R.id.cb_know_and_gy);
        this.knowCheckBox.setChecked(true);
        this.knowText = (TextView) findViewById(R.id.tv_know_in_view);
        this.agreeCheckBox.setOnCheckedChangeListener(this.agreeCheckBox.new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                ProductSingleOrderActivty.this.submitButton.setEnabled(ProductSingleOrderActivty.this.canSubmit());
            }
        });
        this.knowCheckBox.setOnCheckedChangeListener(this.knowCheckBox.new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                ProductSingleOrderActivty.this.submitButton.setEnabled(ProductSingleOrderActivty.this.canSubmit());
            }
        });
        this.coinCheckBox = (MyCheckBox) findViewById(R.id.cb_di);
        // Ticking or unticking coin use changes the coins parameters, so the price is refreshed.
        this.coinCheckBox.setOnCheckedChangeListener(this.coinCheckBox.new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                ProductSingleOrderActivty.this.refreshOrderPrice();
            }
        });
        this.coinText = (TextView) findViewById(R.id.tv_coin);
        this.nameEdit = (EditText) findViewById(R.id.lxr_name);
        this.mobileEdit = (EditText) findViewById(R.id.lxr_mobile);
        this.loginLayout = (LinearLayout) findViewById(R.id.layout_login);
        // Login widgets are bound only for a user who is not logged in; canSubmit reads
        // verifyCodeEdit only when there is no current member.
        if (!ApplicationWeekend.isLoggedIn(this.context)) {
            this.verifyCodeButton = (Button) this.loginLayout.findViewById(R.id.btn_get_verify_code);
            this.verifyCodeButton.setOnClickListener(this.clickListener);
            this.verifyCodeEdit = (EditText) this.loginLayout.findViewById(R.id.et_verify_code);
            this.messageView = (MessageView) this.loginLayout.findViewById(R.id.view_msg);
            this.partnerLayout = (LinearLayout) this.loginLayout.findViewById(R.id.ll_partner);
            this.partnerLayout.setVisibility(View.GONE);
            this.partnerIconText = (TextView) this.loginLayout.findViewById(R.id.tv_ico_partner);
            this.partnerTypeGroup = (RadioGroup) this.loginLayout.findViewById(R.id.view_qiuck_login_radiogroup_viptype);
            this.loginPartnerLayout = (RelativeLayout) this.loginLayout.findViewById(R.id.rl_login_partner);
            this.loginPartnerLayout.setOnClickListener(this.clickListener);
            this.loginLayout.findViewById(R.id.tv_code_ico).setVisibility(View.GONE);
            this.checkCodeView = (CheckCodeView) this.loginLayout.findViewById(R.id.checkCodeView);
            this.checkCodeView.setBottomLineMargin(16);
            this.checkCodeView.setCheckCodeLeftMargin(0);
            this.verifyCodeCountdown = new VerifyCodeHandler(this.verifyCodeButton, this);
            this.partnerTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The checked view id is used as an index into partnerTypes, so the group's
                    // buttons must carry ids 0, 1, 2 and so on that match the list order.
                    ProductSingleOrderActivty.this.loginPartnerId = ProductSingleOrderActivty.this.partnerTypes.get(checkedId).getPartner_id();
                    group.check(checkedId);
                }
            });
            // A partner picked for an earlier number must not carry over, so any mobile edit
            // clears it.
            this.mobileEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    ProductSingleOrderActivty.this.loginPartnerId = 0;
                }
            });
            // Focusing the code field triggers sendVerifyCode, which asks for a code only when
            // none has been sent for this number.
            this.verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        ProductSingleOrderActivty.this.sendVerifyCode();
                    }
                }
            });
            // canSubmit requires exactly four characters in this field for a user with no current
            // member, so each edit re-evaluates the button.
            this.verifyCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    ProductSingleOrderActivty.this.submitButton.setEnabled(ProductSingleOrderActivty.this.canSubmit());
                }
            });
        }
        this.couponsLayout = (RelativeLayout) findViewById(R.id.ll_coupons);
        this.couponsLayout.setOnClickListener(this.clickListener);
        this.couponsUnusedText = (TextView) findViewById(R.id.tv_coupons_unused);
        this.couponPriceText = (TextView) findViewById(R.id.tv_coupon_price);
        this.messageEdit = (EditText) findViewById(R.id.et_message);
        // Builds the clickable agreement texts; the first is tied to agreeCheckBox and the second
        // to no checkbox.
        SpanClickable.applySpans(this, "", "服务条款说明", "我已阅读并接受", "", (TextView) findViewById(R.id.tv_tiaoyue), this.agreeCheckBox);
        SpanClickable.applySpans(this, "旅游须知", "国内旅游文明行为公约", "已阅读", "以及", this.knowText, null);
        this.upgradeLayout = (LinearLayout) findViewById(R.id.ll_upgrade_layout);
        this.upgradeText = (TextView) findViewById(R.id.tv_upgrade);
        this.priceDetailText = (MyTextView) findViewById(R.id.tv_price_detail);
        this.priceDetailText.setOnClickListener(this.clickListener);
    }

    /**
     * Builds one row per add-on that has a price, with a counter whose listener registers it in
     * upgradeItems. With no add-ons, only the section title is hidden and the layout keeps what it
     * had.
     */
    @SuppressLint({"InflateParams"})
    private void showUpgradeItems(List<AddItem> items) {
        if (items == null || items.size() == 0) {
            this.upgradeText.setVisibility(View.GONE);
            return;
        }
        this.upgradeLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        for (int i = 0; items != null && i < items.size(); i++) {
            AddItem item = items.get(i);
            if (item != null && item.getItem_price() != null) {
                View upgradeView = inflater.inflate(R.layout.item_tour_upgrade, null);
                TextView upgradeNameText = (TextView) upgradeView.findViewById(R.id.tv_upgrade_name);
                AddAndSubView upgradeNumView = (AddAndSubView) upgradeView.findViewById(R.id.aas_upgrade_num);
                upgradeNumView.setButtonTexts(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
                TextView upgradePriceText = (TextView) upgradeView.findViewById(R.id.tv_upgrade_price);
                upgradeNameText.setText(item.getItem_name() == null ? "" : item.getItem_name());
                upgradeNumView.setTag(Long.valueOf(item.getId()));
                // count_mode 1 means the user sets the count, starting at 1 with a minimum of 1
                // when required, otherwise at 0; other modes derive the count from the order count
                // and block user input.
                if (item.getCount_mode() == 1) {
                    if (item.getIs_required() == 1) {
                        upgradeNumView.setNum(1);
                        upgradeNumView.setMinNum(1);
                    } else {
                        upgradeNumView.setNum(0);
                        upgradeNumView.setMinNum(0);
                    }
                } else {
                    upgradeNumView.setCanByUser(false);
                    upgradeNumView.setNum(getItemCount(item));
                }
                upgradeNumView.setButtonClickInterface(new UpgradeItemListener(upgradeNumView, item));
                MyTextView upgradeIcoText = (MyTextView) upgradeView.findViewById(R.id.tv_upgrade_ico);
                // The info icon appears only with remarks, which it carries in its tag for the
                // click handler's tip popup.
                if (TextUtils.isEmpty(item.getRemarks())) {
                    upgradeIcoText.setVisibility(View.GONE);
                } else {
                    upgradeIcoText.setVisibility(View.VISIBLE);
                    upgradeIcoText.setTag(item.getRemarks());
                    upgradeIcoText.setOnClickListener(this.clickListener);
                }
                upgradePriceText.setText(item.getItem_price().toString());
                // The separator of the last list entry is hidden, judged by list position, not by
                // rows actually added.
                if (i == items.size() - 1) {
                    upgradeView.findViewById(R.id.v_upgrade_line).setVisibility(View.GONE);
                }
                this.upgradeLayout.addView(upgradeView);
            }
        }
    }

    /**
     * Rebuilds the insurance list and resets the count views and selection, so nothing stays
     * selected after a reload. count_mode 1 rows get a user counter starting at 1; other rows show
     * a count derived from the order count that OrderCountListener keeps current.
     */
    private void showInsurances(List<Insurance> insurances) {
        this.insuranceView = findViewById(R.id.v_insurance);
        if (insurances == null || insurances.size() == 0) {
            this.insuranceView.setVisibility(View.GONE);
            return;
        }
        if (this.insuranceView.getVisibility() == View.GONE) {
            this.insuranceView.setVisibility(View.VISIBLE);
        }
        this.insuranceCountViews.clear();
        if (this.selectedInsurances == null) {
            this.selectedInsurances = new ArrayList<>();
        } else {
            this.selectedInsurances.clear();
        }
        this.insuranceLayout = (LinearLayout) this.insuranceView.findViewById(R.id.ll_insurances);
        this.insuranceLayout.removeAllViews();
        // Width -1 is MATCH_PARENT, giving full-width separator lines half a dp high.
        RelativeLayout.LayoutParams lineParmas = new RelativeLayout.LayoutParams(-1, AppUtils.dpToPx(this, 0.5f));
        int i = 0;
        while (i < insurances.size()) {
            final Insurance insurance = insurances.get(i);
            RelativeLayout insuranceItemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_insurance_in_order, this.insuranceLayout, false);
            TextView insuranceNameText = (TextView) insuranceItemView.findViewById(R.id.tv_name);
            TextView insurancePriceText = (TextView) insuranceItemView.findViewById(R.id.tv_price);
            final TextView insuranceCountText = (TextView) insuranceItemView.findViewById(R.id.tv_aas_count);
            final MyCheckBox insuranceCheckBox = (MyCheckBox) insuranceItemView.findViewById(R.id.rb_check);
            if (insurance.getCount_mode() == 1) {
                insuranceItemView.findViewById(R.id.ll_count).setVisibility(View.GONE);
                final AddAndSubView insuranceNumView = (AddAndSubView) insuranceItemView.findViewById(R.id.aas_insurance_num);
                insuranceNumView.setVisibility(View.VISIBLE);
                insuranceNumView.setButtonTexts(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
                insuranceNumView.setMinNum(1);
                insuranceNumView.setNum(1);
                // Keeps the counter in step when the count text is set from code; the counter's
                // own listener writes user changes back into the text.
                insuranceCountText.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        insuranceNumView.setNum(Integer.parseInt(insuranceCountText.getText().toString()));
                    }
                });
                insuranceNumView.setButtonClickInterface(new AddAndSubView.NumChangeListener() {
                    @Override
                    public void onButtonClick(int num, boolean hasUserInput) {
                        insuranceCountText.setText(String.valueOf(num));
                        // Only a ticked insurance affects the price, so changing an unticked
                        // counter does not refresh it.
                        if (hasUserInput && insuranceCheckBox.isChecked()) {
                            ProductSingleOrderActivty.this.refreshOrderPrice();
                        }
                    }
                });
            }
            insuranceNameText.setText(insurance.getName() == null ? "" : insurance.getName());
            if (insurance.getSale_price() == null) {
                insuranceItemView.findViewById(R.id.tv_dollar).setVisibility(View.GONE);
                insurancePriceText.setVisibility(View.INVISIBLE);
            } else {
                insurancePriceText.setText(AppUtils.formatPrice(insurance.getSale_price().toString()));
            }
            this.insuranceLayout.addView(insuranceItemView);
            if (i < insurances.size() - 1) {
                View lineView = new View(this);
                lineView.setLayoutParams(lineParmas);
                lineView.setBackgroundResource(R.color.content_input_hint);
                this.insuranceLayout.addView(lineView);
            }
            // Registered before the count text is set, so later updates from OrderCountListener
            // and the price requests can find this view.
            this.insuranceCountViews.put(insurance, insuranceCountText);
            if (insurance.getCount_mode() == 1) {
                insuranceCountText.setText("1");
            } else {
                insuranceCountText.setText("" + getInsuranceCount(insurance));
            }
            // Ticking adds the insurance to selectedInsurances and unticking removes it, then the
            // price is refreshed so the request matches.
            insuranceCheckBox.setOnCheckedChangeListener(insuranceCheckBox.new CheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    super.onCheckedChanged(buttonView, isChecked);
                    if (isChecked) {
                        ProductSingleOrderActivty.this.selectedInsurances.add(insurance);
                    } else {
                        ProductSingleOrderActivty.this.selectedInsurances.remove(insurance);
                    }
                    ProductSingleOrderActivty.this.refreshOrderPrice();
                }
            });
            // Tapping the row outside its checkbox opens the insurance details.
            insuranceItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openInsuranceDetail(ProductSingleOrderActivty.this.context, insurance);
                }
            });
            i++;
        }
    }

    /**
     * onMobileChanged runs first so a changed number clears codeSent before it is checked. An
     * invalid number shows an error; otherwise loginWithCode(3) runs only when no code was sent
     * yet and the code button is clickable.
     */
    private void sendVerifyCode() {
        String mobileText = this.mobileEdit.getText().toString();
        onMobileChanged(mobileText);
        if (!PhoneUtils.isMobileNumber(mobileText)) {
            this.messageView.setError(getResources().getString(R.string.please_input_quick_phone));
        } else if (!this.codeSent && this.verifyCodeButton.isClickable()) {
            loginWithCode(3);
        }
    }

    /**
     * Gathers the current selection for the coupon picker: SKU, promotions, coin rule only while
     * coin use is ticked, coupon rule, chosen show, add-on ids mapped to positive counts, and
     * counts and dates in the same form as the price request.
     */
    private CouponParamsVo buildCouponParams() {
        CouponParamsVo vo = new CouponParamsVo();
        vo.setSkuId(this.sku.getId());
        vo.setBaseType(this.sku.getBase_type());
        if (this.orderPrice != null) {
            vo.setPromotions(this.orderPrice.getPromotions());
        }
        if (this.coinCheckBox.isChecked() && this.coinPromotion != null) {
            vo.setCoin(this.coinPromotion);
        }
        if (this.couponPromotion != null) {
            vo.setCoupon(this.couponPromotion);
        }
        if (this.circus != null) {
            vo.setCircus(this.circus);
        }
        Map<Integer, Integer> addItemIds = new HashMap<>();
        for (AddAndSubView addAndSubView : this.upgradeItems.keySet()) {
            AddItem item = this.upgradeItems.get(addAndSubView);
            if (addAndSubView.getNum() > 0 && item != null) {
                // Add-on ids are narrowed from long to int to fit the map's Integer keys.
                addItemIds.put(Integer.valueOf((int) item.getId()), Integer.valueOf(addAndSubView.getNum()));
            }
        }
        if (this.isHotel) {
            vo.setOrder_count("" + getOrderCount());
            vo.setCheckin_time(this.startDateButton.getText().toString());
            vo.setCheckout_time(this.endDateButton.getText().toString());
        } else {
            vo.setOrder_count("" + this.numberView.getNum());
            vo.setTour_date(this.sellDateButton.getText().toString());
        }
        return vo;
    }

    /**
     * Fetches the shows for one date, using the first salable date for reservation SKUs and the
     * button's date otherwise. An invalid date shows a toast instead of sending a request.
     */
    private void requestShowTimes(SkuDetail detail, final Button dateButton) {
        String circusDate;
        if (this.sku.getIs_need_reserve() == 1) {
            circusDate = AppUtils.formatDate(this.sku.getFirst_salable_date(), "yyyy-MM-dd");
        } else {
            circusDate = dateButton.getText().toString();
        }
        if (AppUtils.isValidDate(circusDate)) {
            Request_Params params = new Request_Params(true);
            if (detail != null) {
                params.put("sku_detail_id", detail.getId());
            }
            params.put("date", circusDate);
            // The requested date is captured so the result is cached under the same key the
            // request used, even if the button text changes before the response.
            final String str = circusDate;
            HttpHelper.post(this, AppConfig.screeningListUrl, params, new LoadingResponseHandler((Activity) this.context, true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    super.onSuccess(statusCode, headers, content);
                    RestResult<List<CircusDataResult>> restResult = (RestResult) JsonHelper.fromJson(content, new TypeToken<RestResult<List<CircusDataResult>>>() {
                    }.getType());
                    // A missing result and a failed result both show a message; only a non-empty
                    // list is cached and opens the popup.
                    if (restResult == null || !restResult.isSucceed()) {
                        String retMsg = restResult == null ? "获取场次信息失败，请稍后重试" : restResult.getRet_msg();
                        ToastUtils.showToast(ProductSingleOrderActivty.this.context, retMsg);
                        return;
                    }
                    List<CircusDataResult> showDates = (List) restResult.getData();
                    if (showDates == null || showDates.size() == 0) {
                        ToastUtils.showToast(ProductSingleOrderActivty.this.context, "无场次可选择，请选择其它日期");
                        return;
                    }
                    ProductSingleOrderActivty.this.showTimeCache.put(str, showDates);
                    ProductSingleOrderActivty.this.showCircusPopup(showDates);
                }
            });
            return;
        }
        ToastUtils.showToast(this.context, "请选择入园时间");
    }

    /**
     * Opens the show picker centred on the content view with the current show preselected; the
     * window is dimmed to 0.75 while it is open and restored to 1.0 on dismiss.
     */
    private void showCircusPopup(List<CircusDataResult> showDates) {
        ShowTimePopupWindow circusPopup = new ShowTimePopupWindow(this.context, showDates, new ShowTimeSelectListener(this.showTimeButton), this.circus);
        circusPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppUtils.setWindowAlpha(ProductSingleOrderActivty.this.context, 1.0f);
            }
        });
        circusPopup.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        AppUtils.setWindowAlpha(this.context, 0.75f);
    }

    /**
     * Request codes: 1 closes this screen, 100 sets the tour date, 101 sets a hotel date, 102
     * fills the contact and 109 replaces the coupons. The -1 checks are Activity.RESULT_OK.
     */
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent data) {
        super.onActivityResult(arg0, arg1, data);
        PriceListResult result;
        List<OrderPriceResult.Coupon> selectCoupons;
        List<ContactsVo> selectContacts;
        switch (arg0) {
            case 1:
                finish();
                break;
            case 100:
                if (arg1 == -1 && data != null) {
                    result = (PriceListResult) data.getSerializableExtra("date");
                    if (result != null) {
                        // Only the first ten characters of the returned date are kept, the
                        // yyyy-MM-dd part the date checks expect.
                        this.sellDateButton.setText(result.getTour_date().substring(0, 10));
                        // A new tour date resets a chosen show, because show lists are per date.
                        if (!(this.skuDetail == null || this.skuDetail.getIs_screening() != 1 || this.circus == null)) {
                            this.showTimeButton.setText("选择场次");
                            this.circus = null;
                        }
                        refreshOrderPrice();
                        break;
                    }
                }
                break;
            case 101:
                if (arg1 == -1 && data != null) {
                    result = (PriceListResult) data.getSerializableExtra("date");
                    if (result != null) {
                        String date = result.getTour_date().substring(0, 10);
                        this.selectedDateButton.setTextColor(Color.parseColor("#5EB462"));
                        this.selectedDateButton.setText(date);
                        // After a new check-in date, nights are the day difference to the current
                        // checkout (milliseconds divided by 86400000). With continuous_day_num 2,
                        // a gap of 1 moves checkout to check-in plus 2 and shows 2 nights; a gap
                        // of 4 keeps checkout and shows 4.
                        if (this.selectedDateButton == this.startDateButton) {
                            String startdate = this.startDateButton.getText().toString();
                            int days = (int) ((AppUtils.parseCalendarDate(this.endDateButton.getText().toString()).getTimeInMillis() - AppUtils.parseCalendarDate(startdate).getTimeInMillis()) / 86400000);
                            if (days <= this.skuDetail.getContinuous_day_num()) {
                                this.endDateButton.setText(AppUtils.addDaysToDate(date, this.skuDetail.getContinuous_day_num()));
                                this.hotelNumView.setTextNum(this.skuDetail.getContinuous_day_num());
                            } else {
                                this.hotelNumView.setTextNum(days);
                            }
                        } else {
                            // After a new checkout date, the night counter shows its day
                            // difference from check-in.
                            String startDate = this.startDateButton.getText().toString();
                            this.hotelNumView.setTextNum((int) ((AppUtils.parseCalendarDate(this.endDateButton.getText().toString()).getTimeInMillis() - AppUtils.parseCalendarDate(startDate).getTimeInMillis()) / 86400000));
                        }
                        refreshOrderPrice();
                        break;
                    }
                }
                break;
            case 102:
                if (arg1 == -1 && data != null) {
                    this.contacts.clear();
                    selectContacts = (List) data.getSerializableExtra("contacts");
                    // The first picked contact fills the name and mobile fields.
                    if (this.contacts != null && selectContacts.size() > 0) {
                        this.contacts.addAll(selectContacts);
                        this.nameEdit.setText(this.contacts.get(0).getName());
                        this.mobileEdit.setText(this.contacts.get(0).getMobile());
                        break;
                    }
                }
                break;
            // The picker's result replaces the whole coupon selection, then the price is refreshed
            // so the coupon parameters take effect.
            case 109:
                if (arg1 == -1) {
                    selectCoupons = (List) data.getSerializableExtra("select_coupon");
                    this.selectedCoupons.clear();
                    this.selectedCoupons.addAll(selectCoupons);
                    refreshOrderPrice();
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether the submit button may be enabled: both agreement boxes ticked and the SKU
     * and a price result loaded, plus a verify code of exactly four characters when there is no
     * current member.
     */
    final boolean canSubmit() {
        if (ApplicationWeekend.getCurrentMember() != null) {
            if (!this.knowCheckBox.isChecked() || !this.agreeCheckBox.isChecked() || this.sku == null || this.orderPrice == null) {
                return false;
            }
        } else if (this.verifyCodeEdit.getText().toString().length() != 4 || !this.knowCheckBox.isChecked() || !this.agreeCheckBox.isChecked() || this.sku == null || this.orderPrice == null) {
            return false;
        }
        return true;
    }

    /**
     * Sends the order with the same selection parameters as refreshOrderPrice, plus buyer message,
     * address, receiver, prices from the last price result, detail id and show. It does nothing
     * without a price result and SKU, and stops with a toast when a required address is empty.
     */
    private void submitOrder() {
        if (this.orderPrice != null && this.sku != null) {
            Request_Params params = new Request_Params(true);
            if (this.partnerId != -1) {
                params.put("partner_id", this.partnerId);
            }
            if (ApplicationWeekend.isLoggedIn(this)) {
                params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
            }
            params.put("nonce_str", UUID.randomUUID());
            if (!TextUtils.isEmpty(this.messageEdit.getText())) {
                params.put("buyer_message", this.messageEdit.getText().toString());
            }
            if (this.sku.getDetails().size() > 0 && this.sku.getDetails().get(0).getIs_need_take_address() != null && this.sku.getDetails().get(0).getIs_need_take_address().intValue() == 1) {
                if (TextUtils.isEmpty(this.addressEdit.getText().toString())) {
                    ToastUtils.showToast(this.context, "请输入您的收货地址！");
                    return;
                } else {
                    params.put("receiver_address", this.addressEdit.getText().toString());
                }
            }
            params.put("trade_name", this.sku.getSku_name());
            // The totals are the server's figures from the last price refresh, not recomputed
            // here.
            params.put("total_price", this.orderPrice.getTotal_price());
            params.put("pay_price", this.orderPrice.getPay_price());
            params.put("receiver_name", this.nameEdit.getText().toString());
            params.put("receiver_mobile", this.mobileEdit.getText().toString());
            params.put("sku_id", this.sku.getId());
            if (this.isHotel) {
                if (this.sku.getIs_need_reserve() != 1) {
                    params.put("order_count", getOrderCount());
                    params.put("checkin_time", this.startDateButton.getText().toString());
                    params.put("checkout_time", this.endDateButton.getText().toString());
                } else {
                    params.put("order_count", getOrderCount());
                    params.put("checkin_time", AppUtils.formatDate(this.sku.getFirst_salable_date(), "yyyy-MM-dd"));
                    if (this.skuDetail != null) {
                        params.put("checkout_time", AppUtils.addDaysFormatted(this.sku.getFirst_salable_date(), this.skuDetail.getContinuous_day_num()));
                    }
                }
            } else {
                params.put("order_count", this.numberView.getNum());
                if (this.sku.getIs_need_reserve() != 1) {
                    params.put("tour_date", this.sellDateButton.getText().toString());
                } else {
                    params.put("tour_date", AppUtils.formatDate(this.sku.getFirst_salable_date(), "yyyy-MM-dd"));
                }
            }
            if (this.skuDetail != null) {
                params.put("sku_detail_id", this.skuDetail.getId());
            }
            if (this.coinCheckBox.isChecked() && this.coinPromotion != null) {
                params.put("coins[0].amount", this.coinText.getText().toString());
                params.put("coins[0].rule_id", this.coinPromotion.getId());
            }
            if (this.orderPrice != null) {
                int index = 0;
                for (int i = 0; i < this.orderPrice.getPromotions().size(); i++) {
                    OrderPriceResult.Promotion promotion = this.orderPrice.getPromotions().get(i);
                    if (promotion.getType() != 1 && promotion.getType() != 2 && promotion.isMatch()) {
                        params.put("promotions[" + index + "].rule_id", promotion.getId());
                        index++;
                    }
                }
            }
            if (this.selectedCoupons.size() > 0 && this.couponPromotion != null) {
                int i = 0;
                while (i < this.selectedCoupons.size()) {
                    OrderPriceResult.Coupon coupon = this.selectedCoupons.get(i);
                    params.put("coupons[" + i + "].rule_id", this.couponPromotion.getId());
                    params.put("coupons[" + i + "].coupon_id", coupon.getId());
                    i++;
                }
            }
            for (int i = 0; this.selectedInsurances != null && i < this.selectedInsurances.size(); i++) {
                Insurance selectedInsurance = this.selectedInsurances.get(i);
                TextView countView = this.insuranceCountViews.get(selectedInsurance);
                params.put("insurances[" + i + "].id", selectedInsurance.getId());
                params.put("insurances[" + i + "].count", countView.getText().toString());
            }
            // Matches ClickListener's show check, which comes before every path into submitOrder,
            // so circus is set here.
            if (this.sku.getIs_need_reserve() != 1 && this.skuDetail != null && this.skuDetail.getIs_screening() == 1) {
                params.put("screening_id", this.circus.getId());
                params.put("screening_start_time", AppUtils.formatDateTime(this.circus.getStart()));
                params.put("screening_end_time", AppUtils.formatDateTime(this.circus.getEnd()));
            }
            int index = 0;
            for (AddAndSubView addAndSubView : this.upgradeItems.keySet()) {
                AddItem item = this.upgradeItems.get(addAndSubView);
                if (addAndSubView.getNum() > 0 && item != null) {
                    params.put("add_items[" + index + "].buy_count", addAndSubView.getNum());
                    params.put("add_items[" + index + "].item_id", item.getId());
                    index++;
                }
            }
            if (this.activityId > 0) {
                params.put("activity_id", this.activityId);
            }
            // The button is disabled when the request starts and re-enabled when it finishes, so
            // an order can't be sent twice at once; AppUtils handles the result.
            HttpHelper.get(this, AppConfig.orderAddUrl, params, new LoadingResponseHandler((Activity) this.context, true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    super.onSuccess(statusCode, headers, content);
                    AppUtils.handleCreateOrderResult(ProductSingleOrderActivty.this, content);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    ProductSingleOrderActivty.this.submitButton.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    ProductSingleOrderActivty.this.submitButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Key code 4 is Android's back key; it is consumed and shows the leave prompt instead of
     * closing the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        DialogHelper.showWarmPromptDialog(this);
        return true;
    }

    /**
     * Checks the mobile number and the image captcha, then hands the request to
     * LoginUtils.performLogin. Type 1 also needs the typed SMS code and the session id from
     * sending it; ClickListener uses type 1 to log in and submit, while sendVerifyCode uses type
     * 3.
     */
    private void loginWithCode(int type) {
        String mobile = this.mobileEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            this.messageView.setError(getResources().getString(R.string.please_input_member_phone));
        } else if (PhoneUtils.isMobileNumber(mobile)) {
            // Clears code and partner state if the number differs from lastMobile before the
            // request is built.
            onMobileChanged(mobile);
            String checkCode = this.checkCodeView.getCode();
            if (TextUtils.isEmpty(checkCode)) {
                this.messageView.setError(getResources().getString(R.string.please_input_member_right_code));
                return;
            }
            Request_Params params = VariantHelper.createRequestParams();
            if (type == 1) {
                String code = this.verifyCodeEdit.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    this.messageView.setError(getResources().getString(R.string.please_input_verify_code));
                    return;
                } else {
                    params.put("sms_code", code);
                    if (this.sessionId != null) {
                        params.put("zenmemex_sessid", this.sessionId);
                    }
                }
            }
            // The partner id is sent only when a partner was picked for this number.
            if (this.loginPartnerId != 0) {
                params.put("partner_id", "" + this.loginPartnerId);
            }
            params.put("app_id", "2");
            params.put("mobile", mobile);
            params.put("captcha_value", checkCode);
            params.put("captcha_sign", this.checkCodeView.getSign_value());
            this.messageView.hide();
            // The callbacks feed state back: onCodeSent and a successful login store the session
            // id, success also submits the order, onLoginFallback records the mobile as
            // lastMobile, and onQuickLoginResult sets codeSent.
            LoginUtils.performLogin(this, type, params, new Button(this), this.messageView, this.partnerTypes, this.partnerLayout, this.partnerTypeGroup, this.loginPartnerId, this.sessionId, this.verifyCodeCountdown, null, new LoginUtils.LoginViewCallback() {
                @Override
                public void onCodeSent(String sessionId) {
                    ProductSingleOrderActivty.this.sessionId = sessionId;
                }

                @Override
                public void onLoginSuccess(boolean success, String sessionId, MemberInfoMode info) {
                    if (success) {
                        ProductSingleOrderActivty.this.sessionId = sessionId;
                        ProductSingleOrderActivty.this.submitOrder();
                    }
                }

                @Override
                public void onLoginFallback() {
                    ProductSingleOrderActivty.this.lastMobile = ProductSingleOrderActivty.this.mobileEdit.getText().toString();
                }

                @Override
                public void onQuickLoginResult(boolean canVerify) {
                    ProductSingleOrderActivty.this.codeSent = canVerify;
                }

                @Override
                public void onLoginStart() {
                }

                @Override
                public void onLoginFinish() {
                }

                @Override
                public void onLoginFailure() {
                }
            });
        } else {
            this.messageView.setError(getResources().getString(R.string.please_input_quick_phone));
        }
    }

    /**
     * A null lastMobile is treated as empty; a different number clears codeSent and the partner
     * choice and hides the partner list. lastMobile itself is updated only by onLoginFallback.
     */
    public void onMobileChanged(String mobile) {
        if (this.lastMobile == null) {
            this.lastMobile = "";
        }
        if (!this.lastMobile.equals(mobile)) {
            this.codeSent = false;
            this.loginPartnerId = 0;
            this.partnerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * For a hotel with a non-zero occasion id the counter holds one extra unit, so one is
     * subtracted first; a counter at 3 gives 2, which Insurance.getOrderCount turns into a count
     * together with the SKU's usable adult and child counts.
     */
    private int getInsuranceCount(Insurance insurance) {
        int currentNum = this.occasionId != 0 && this.isHotel ? this.numberView.getNum() - 1 : this.numberView.getNum();
        return insurance.getOrderCount(currentNum, this.sku.getUsable_adult_count(), this.sku.getUsable_child_count());
    }

    /**
     * Same base count as getInsuranceCount, passed to the add-on's own getOrderCount with the
     * SKU's usable adult and child counts.
     */
    private int getItemCount(AddItem additem) {
        int currentNum = this.occasionId != 0 && this.isHotel ? this.numberView.getNum() - 1 : this.numberView.getNum();
        return additem.getOrderCount(currentNum, this.sku.getUsable_adult_count(), this.sku.getUsable_child_count());
    }

    /**
     * Subtracts one whenever the occasion id is non-zero, hotel or not; a counter at 2 gives 1.
     * Only the hotel branches of the price, order and coupon requests call it.
     */
    private int getOrderCount() {
        return this.occasionId != 0 ? this.numberView.getNum() - 1 : this.numberView.getNum();
    }
}
