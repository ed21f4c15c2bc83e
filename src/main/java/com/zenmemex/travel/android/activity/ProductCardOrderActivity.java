/*
 * Drives the order screen for one product SKU. It loads the SKU, builds input rows for the SKU's
 * buyer messages, asks the server for a price whenever the amount, coin use or coupons change, and
 * posts the order. loadSku fills sku and skuDetail. refreshPrice then fills orderPrice,
 * coinPromotion, couponPromotion and availableCoupons, and submitOrder and buildCouponParams reuse
 * them to build their requests. Message widgets are kept in messageViews by title and read back in
 * message order. Without a member, submit runs an SMS-code login through LoginUtils; coupon and
 * date choices return through onActivityResult.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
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
import com.zenmemex.travel.android.vo.ContactsVo;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.OrderPriceResult;
import com.zenmemex.travel.android.vo.product.CouponParamsVo;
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
 * Screen state is spread over the fields below and written mostly from network callbacks, so the
 * order of responses decides what the next price or order request carries.
 */
public class ProductCardOrderActivity extends DetailActivity {
    /**
     * Partner id picked in partnerGroup. Zero means none is chosen: sendVerifyCode sends
     * partner_id only when it is non-zero, and onMobileChanged resets it to zero.
     */
    private long partnerId;
    /**
     * Mobile number recorded by onLoginFallback. onMobileChanged treats null as an empty string
     * and compares against it to decide whether the number was edited.
     */
    private String lastMobile;
    /**
     * Session id handed back by the login flow through onCodeSent or onLoginSuccess. It is sent
     * with the SMS code in type 1 logins and is also passed on to LoginUtils.
     */
    private String sessionId;
    /**
     * Enabled only while the agreement box is checked and either a member is present or a
     * four-character SMS code is typed. It is also disabled for the length of an order post.
     */
    Button submitButton;

    private LinearLayout contactsLayout;

    private LinearLayout loginLayout;

    private TextView partnerIconText;
    private RadioGroup partnerGroup;
    /**
     * Picture captcha. sendVerifyCode needs both its code and its sign before it makes any login
     * request.
     */
    private CheckCodeView checkCodeView;
    EditText verifyCodeEdit;
    /**
     * Created only when not logged in, around verifyCodeButton, and passed to LoginUtils.
     */
    private VerifyCodeHandler smsCountdown;
    private RelativeLayout partnerToggle, couponsLayout;
    private Button verifyCodeButton;
    private MessageView messageView;
    private LinearLayout partnerLayout;

    private MyTextView priceDetailText;
    private EditText messageEdit;
    private TextView couponPriceText;
    private LinearLayout orderSubmitLayout;
    private TextView unusedCouponsText;
    private LinearLayout coinLayout, messagesLayout;
    private TextView coinText;

    private TextView salePriceText, productNameText;
    private ProductSku sku;
    private SkuDetail skuDetail;
    private TextView payPriceText;

    private EditText receiverNameEdit;
    private EditText mobileEdit;

    /**
     * Last promotion of type 2 seen in a price response. While the coin box is checked, its id is
     * sent as coins[0].rule_id.
     */
    private OrderPriceResult.Promotion coinPromotion;
    /**
     * Last promotion of type 1 seen in a price response. Its id becomes the rule_id of every
     * selected coupon in both price and order requests.
     */
    private OrderPriceResult.Promotion couponPromotion;

    private AddAndSubView amountView;
    private TextView totalPriceText;

    /**
     * Quantity ordered. It comes from the order_count extra, defaulting to 1, and the amount
     * stepper updates it.
     */
    private int orderCount;
    /**
     * Coupons chosen in SelectCouponActivity. refreshPrice clears the list when its first coupon
     * is no longer on offer.
     */
    private List<OrderPriceResult.Coupon> selectedCoupons = new ArrayList<>();
    /**
     * Coupons offered by the latest coupon promotion. The list is rebuilt on each successful price
     * response.
     */
    private List<OrderPriceResult.Coupon> availableCoupons = new ArrayList<>();
    private MyCheckBox coinCheckBox;
    /**
     * Latest price response. It stays null until the first price request succeeds, and submitOrder
     * returns without posting while it is null.
     */
    private OrderPriceResult orderPrice;

    private List<ContactsVo> contacts = new ArrayList<>();

    private MyCheckBox agreementBox;

    /**
     * One listener serves the partner toggle, coupon row, price-detail text, title-bar buttons,
     * submit button and get-code button, and it dispatches on the clicked view id.
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One Intent is built up front and filled only by the branches that start another
            // activity.
            Intent intent = new Intent();

            switch (v.getId()) {

                case R.id.rl_login_partner:
                    // Shows or hides the partner list and flips the arrow glyph to match.
                    // Visibility states other than GONE and VISIBLE are left unchanged.
                    if (partnerLayout.getVisibility() == View.GONE) {
                        partnerLayout.setVisibility(View.VISIBLE);
                        partnerIconText.setText(getResources().getString(R.string.ico_arrows_up));
                    } else if (partnerLayout.getVisibility() == View.VISIBLE) {
                        partnerLayout.setVisibility(View.GONE);
                        partnerIconText.setText(getResources().getString(R.string.ico_arrows_down));
                    }
                    break;

                case R.id.ll_coupons:
                    // Waits for the loaded SKU, because buildCouponParams reads its id and base
                    // type.
                    if (sku != null) {
                        intent.setClass(context, SelectCouponActivity.class);
                        // Both lists go over as Serializable extras. The picker returns its choice
                        // under select_coupon, which onActivityResult reads.
                        intent.putExtra("coupon_list", (Serializable) availableCoupons);
                        intent.putExtra("select_coupon_list", (Serializable) selectedCoupons);
                        intent.putExtra("coupon_params", buildCouponParams());
                        startActivityForResult(intent, REQUEST_COUPON);
                    }
                    break;
                case R.id.tv_price_detail:
                    // Skipped until a price has loaded, because the popup lists orderPrice's
                    // details.
                    if (orderPrice != null) {
                        int[] pos = new int[2];
                        orderSubmitLayout.getLocationInWindow(pos);
                        PriceDetailPopupWindow window = new PriceDetailPopupWindow(context, orderPrice.getDetails());
                        window.setPriceDetailListener(new PriceDetailPopupWindow.PriceDetailToggle(context, priceDetailText));
                        int posHeight = window.getHeight();
                        // Places the popup so that its bottom edge meets the top of the submit
                        // bar. A bar at window y 1700 with a 400-pixel popup opens it at y 1300.
                        window.showAtLocation(orderSubmitLayout, Gravity.TOP, pos[0], pos[1] - posHeight);
                    }
                    break;
                case R.id.btn_left:
                    DialogHelper.showWarmPromptDialog(ProductCardOrderActivity.this);
                    break;
                case R.id.btn_right1:
                    // Opens the dialer with the configured service number filled in; it does not
                    // place the call.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:".concat(AppConfig.servicePhone)));
                    startActivity(intent);
                    break;
                case R.id.btn_submit:
                    // A present member orders at once. Otherwise the tap runs the type 1 login
                    // with the typed SMS code, and that login submits the order only if it creates
                    // a new member.
                    if (ApplicationWeekend.getCurrentMember() != null) {
                        submitOrder();
                    } else {
                        sendVerifyCode(1);
                    }
                    break;
                case R.id.btn_get_verify_code:
                    requestVerifyCode();
                    break;
                default:
                    break;
            }
        }
    }

    private ClickListener clickListener;
    /**
     * Index into messages of the date button that opened the date picker. It is -1 until a date
     * button is tapped.
     */
    private int selectedDateIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_card_order);

        Intent intent = getIntent();
        // A missing sku_id yields 0, and that 0 is still sent in the SKU request.
        long skuId = intent.getLongExtra("sku_id", 0);
        clickListener = new ClickListener();
        setLeftButton(clickListener);
        orderCount = intent.getIntExtra("order_count", 1);

        // initViews must run first, because the member prefill and the login branch below use the
        // views it binds.
        initViews();

        if (ApplicationWeekend.getCurrentMember() != null) {
            // The name is filled only when its field is empty, while the mobile field always takes
            // the member's number.
            if (StringUtils.isEmpty(receiverNameEdit.getText().toString())) {
                receiverNameEdit.setText(ApplicationWeekend.getCurrentMember().getName());
            }
            mobileEdit.setText(ApplicationWeekend.getCurrentMember().getMobile());
        }

        // Without a login, the login panel shows, the coin row and its divider are hidden, and
        // submit starts disabled until a code is typed.
        if (ApplicationWeekend.isLoggedIn(context)) {
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            coinLayout.setVisibility(View.GONE);
            findViewById(R.id.v_line).setVisibility(View.GONE);
            submitButton.setEnabled(false);
        }

        // The SKU response starts the first price request once the data arrives.
        loadSku(skuId);
    }

    /**
     * Buyer-message definitions from the SKU. The field is set only when the list is non-empty, so
     * null means the SKU has none.
     */
    List<ProductSku.ProductMessage> messages;

    private void loadSku(long skuId) {
        Request_Params params = new Request_Params(true);
        params.put("id", skuId);
        if (ApplicationWeekend.isLoggedIn(this)) {
            // The session id is added only for a logged-in user.
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        HttpHelper.get(this, AppConfig.skuGetUrl, params, new LoadingResponseHandler(this, true) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                RestResult<ProductSku> response = JsonHelper.fromJson(responseString, new TypeToken<RestResult<ProductSku>>() {
                }.getType());
                if (response != null) {
                    if (response.isSucceed()) {
                        sku = response.getData();
                        // Only a SKU with at least one detail is shown, and its first detail is
                        // kept in skuDetail. An empty detail list leaves the screen unfilled and
                        // requests no price.
                        if (sku != null && sku.getDetails().size() > 0) {
                            skuDetail = sku.getDetails().get(0);
                            productNameText.setText(sku.getSku_name() == null ? "" : sku.getSku_name());
                            salePriceText.setText(sku.getSale_price() == null ? "" : sku.getSale_price().toString());

                            if (sku.getMessages() != null && sku.getMessages().size() > 0) {
                                messages = sku.getMessages();
                                renderMessages(messages);
                            }
                            // The first price request runs here, because refreshPrice does nothing
                            // while sku is null.
                            refreshPrice();
                        }
                    } else {
                        // A failed result shows the server's message. A response that does not
                        // parse into a result is ignored silently.
                        ToastUtils.showToast(context, response.getRet_msg());
                    }
                }
            }

        });
    }

    /**
     * Maps each message title to its input widget: an EditText for text, number and textarea, a
     * Spinner for select and a Button for datetime. Messages that share a title share one key, so
     * the later widget replaces the earlier one.
     */
    final Map<String, Object> messageViews = new HashMap<>();

    /**
     * Adds one row per message to messagesLayout and picks the layout from input_type. A message
     * with any other type adds no row and no map entry.
     */
    private void renderMessages(List<ProductSku.ProductMessage> messageList) {
        if (messageList != null && messageList.size() > 0) {
            for (int i = 0; i < messageList.size(); i++) {
                final ProductSku.ProductMessage pm = messageList.get(i);
                if (pm.getInput_type().equals("text")) {
                    LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.view_order_message_1, messagesLayout, false);
                    messagesLayout.addView(v);
                    TextView titleView = (v.findViewById(R.id.title));
                    EditText contentView = (EditText) v.findViewById(R.id.content);
                    // The hint is a fixed prompt prefix followed by the message title.
                    contentView.setHint("请输入" + pm.getTitle());
                    titleView.setText(pm.getTitle());

                    messageViews.put(pm.getTitle(), contentView);
                } else if (pm.getInput_type().equals("number")) {
                    LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.view_order_message_1, messagesLayout, false);
                    messagesLayout.addView(v);
                    TextView titleView = (v.findViewById(R.id.title));
                    EditText contentView = (EditText) v.findViewById(R.id.content);
                    titleView.setText(pm.getTitle());
                    contentView.setHint("请输入" + pm.getTitle());
                    // A number message differs from a text message only by the numeric keyboard.
                    contentView.setInputType(InputType.TYPE_CLASS_NUMBER);

                    messageViews.put(pm.getTitle(), contentView);
                } else if (pm.getInput_type().equals("textarea")) {
                    LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.view_order_message_2, messagesLayout, false);
                    messagesLayout.addView(v);
                    TextView titleView = (v.findViewById(R.id.title));
                    EditText contentView = (EditText) v.findViewById(R.id.content);
                    titleView.setText(pm.getTitle());
                    contentView.setHint("请输入" + pm.getTitle());

                    messageViews.put(pm.getTitle(), contentView);
                } else if (pm.getInput_type().equals("select")) {
                    LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.view_order_message_select, messagesLayout, false);
                    messagesLayout.addView(v);
                    TextView titleView = (v.findViewById(R.id.title));
                    Spinner contentView = (Spinner) v.findViewById(R.id.spinner_content);
                    titleView.setText(pm.getTitle());
                    // Options come from a comma-separated string. "S,M,L" gives three entries, and
                    // an empty string gives a single empty entry.
                    String[] options = pm.getInput_options().split(",");
                    contentView.setAdapter(new OptionSpinnerAdapter(options));

                    messageViews.put(pm.getTitle(), contentView);
                } else if (pm.getInput_type().equals("datetime")) {
                    LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.view_order_message_datetime, messagesLayout, false);
                    messagesLayout.addView(v);
                    final TextView titleView = (v.findViewById(R.id.title));
                    final Button contentView = (Button) v.findViewById(R.id.btn_date);
                    // the tag holds the message index, matched when the date comes back
                    contentView.setTag(i);
                    titleView.setText(pm.getTitle());
                    setRightDrawable(R.string.ico_arrows_right, contentView, 16, R.color.green);
                    contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProductCardOrderActivity.this, OnlySelectDateActivity.class);
                            // Records which message the picker is for before starting it, so
                            // onActivityResult can find the matching button.
                            selectedDateIndex = Integer.valueOf(contentView.getTag().toString());
                            startActivityForResult(intent, REQUEST_SELECT_DATE);
                        }
                    });

                    messageViews.put(pm.getTitle(), contentView);
                }
            }

        }
    }

    /**
     * Spinner adapter over the option strings. The item id is the position, and each item is the
     * string itself.
     */
    class OptionSpinnerAdapter extends BaseAdapter {

        private String[] options;

        public OptionSpinnerAdapter(String[] options) {
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionViewHolder holder;
            // Reuses a recycled row through its tagged holder, and inflates item_content_view only
            // when no row is given.
            if (convertView == null) {
                holder = new OptionViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_content_view, null);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (OptionViewHolder) convertView.getTag();
            }
            holder.contentText.setText(options[position].toString());
            return convertView;
        }

        class OptionViewHolder {
            TextView contentText;
        }
    }

    /**
     * Binds the views and wires their listeners. The login-panel widgets are bound only when not
     * logged in, so verifyCodeEdit, messageView, partnerLayout, checkCodeView and smsCountdown
     * stay null for a logged-in user.
     */
    private void initViews() {
        setTitle("提交订单");
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_service2));
        setRight1ButtonColor(R.color.green);
        setRight1Button(clickListener);

        orderSubmitLayout = (LinearLayout) findViewById(R.id.layout_order_submit);
        submitButton = (Button) orderSubmitLayout.findViewById(R.id.btn_submit);

        submitButton.setOnClickListener(clickListener);

        salePriceText = (TextView) findViewById(R.id.tv_sale_price);
        productNameText = (TextView) findViewById(R.id.tv_product_name);

        totalPriceText = (TextView) findViewById(R.id.tv_price_total);
        payPriceText = (TextView) orderSubmitLayout.findViewById(R.id.btn_price_total);
        amountView = (AddAndSubView) findViewById(R.id.aas_amount);
        amountView.setButtonTexts(context.getResources().getString(R.string.ico_add),
                context.getResources().getString(R.string.ico_minus));
        // The stepper starts at the quantity from the intent, and its listener reprices on each
        // click.
        amountView.setNum(orderCount);
        amountView.setButtonClickInterface(new AmountChangeListener());

        contactsLayout = (LinearLayout) findViewById(R.id.ll_contacts);
        coinLayout = (LinearLayout) findViewById(R.id.ll_coin);
        agreementBox = (MyCheckBox) findViewById(R.id.cb_xieyi);
        agreementBox.setChecked(true);
        agreementBox.setOnCheckedChangeListener(agreementBox.new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                if (isChecked) {
                    // Rechecking the agreement enables submit only for a member or for a
                    // four-character SMS code. Unchecking it always disables submit.
                    if (ApplicationWeekend.getCurrentMember() != null ||
                            verifyCodeEdit.getText().toString().length() == 4) {
                        submitButton.setEnabled(true);
                    }

                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
        SpanClickable.applySpans(this, "", "会员章程", "同意", "",
                (TextView) findViewById(R.id.tv_tiaoyue), agreementBox);

        coinCheckBox = (MyCheckBox) findViewById(R.id.cb_di);
        // Toggling coin use reprices the order, and refreshPrice sends the coin amount only while
        // the box is checked.
        coinCheckBox.setOnCheckedChangeListener(coinCheckBox.new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                refreshPrice();
            }
        });
        coinText = (TextView) findViewById(R.id.tv_coin);

        receiverNameEdit = (EditText) findViewById(R.id.lxr_name);
        mobileEdit = (EditText) findViewById(R.id.lxr_mobile);

        loginLayout = (LinearLayout) findViewById(R.id.layout_login);
        if (!ApplicationWeekend.isLoggedIn(context)) {
            verifyCodeButton = (Button) loginLayout.findViewById(R.id.btn_get_verify_code);

            verifyCodeButton.setOnClickListener(clickListener);

            verifyCodeEdit = (EditText) loginLayout.findViewById(R.id.et_verify_code);
            messageView = (MessageView) loginLayout.findViewById(R.id.view_msg);

            partnerLayout = (LinearLayout) loginLayout.findViewById(R.id.ll_partner);
            partnerLayout.setVisibility(View.GONE);
            partnerIconText = (TextView) loginLayout.findViewById(R.id.tv_ico_partner);
            partnerGroup = (RadioGroup) loginLayout.findViewById(R.id.view_qiuck_login_radiogroup_viptype);
            partnerToggle = (RelativeLayout) loginLayout.findViewById(R.id.rl_login_partner);
            partnerToggle.setOnClickListener(clickListener);
            loginLayout.findViewById(R.id.tv_code_ico).setVisibility(View.GONE);

            checkCodeView = (CheckCodeView) loginLayout.findViewById(R.id.checkCodeView);
            checkCodeView.setBottomLineMargin(16);
            checkCodeView.setCheckCodeLeftMargin(0);

            smsCountdown = new VerifyCodeHandler(verifyCodeButton, this);
            partnerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Looks up partnerTypes using the checked radio id as the list index.
                    partnerId = partnerTypes.get(checkedId).getPartner_id();
                    group.check(checkedId);
                }
            });

            // Focusing the code field requests an SMS code at once, as long as the mobile number
            // is valid.
            verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        requestVerifyCode();
                    }
                }
            });

            verifyCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Submit is enabled only at exactly four characters with the agreement
                    // checked. Typing a fifth character disables it again.
                    if (s.toString().length() == 4 && agreementBox.isChecked()) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                }
            });

        } else {
            // A logged-in user's mobile is locked to the member's number.
            mobileEdit.setEnabled(false);
        }

        couponsLayout = (RelativeLayout) findViewById(R.id.ll_coupons);
        couponsLayout.setOnClickListener(clickListener);
        unusedCouponsText = (TextView) findViewById(R.id.tv_coupons_unused);

        couponPriceText = (TextView) findViewById(R.id.tv_coupon_price);

        messageEdit = (EditText) findViewById(R.id.et_message);
        priceDetailText = (MyTextView) findViewById(R.id.tv_price_detail);
        priceDetailText.setOnClickListener(clickListener);

        messagesLayout = (LinearLayout) findViewById(R.id.ll_messages);
    }

    /**
     * Validates and collects the buyer messages, then posts the order with its prices, contact,
     * quantity, coin, promotions and coupons. It returns without posting when sku or orderPrice is
     * missing, or at the first required message left empty, after showing a prompt for it.
     */
    private void submitOrder() {
        if (sku == null || orderPrice == null) return;

        List<Map<String, String>> realMessages = new ArrayList<>();
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                ProductSku.ProductMessage pm = messages.get(i);
                // Filled text fields are collected. An empty field blocks submission only when
                // is_required equals 1; otherwise it is left out.
                if (pm.getInput_type().equals("text") || pm.getInput_type().equals("number") || pm.getInput_type().equals("textarea")) {
                    EditText et = (EditText) messageViews.get(pm.getTitle());
                    if (et != null) {
                        if (TextUtils.isEmpty(et.getText())) {
                            if (pm.getIs_required().intValue() == 1)//未输入，且为必填
                            {
                                ToastUtils.showToast(context, "请输入" + pm.getTitle());
                                return;
                            }
                        } else {
                            Map<String, String> value = new HashMap<String, String>();
                            value.put("title", pm.getTitle());
                            value.put("content", et.getText().toString());
                            realMessages.add(value);
                        }
                    }
                } else if (pm.getInput_type().equals("select")) {
                    Spinner et = (Spinner) messageViews.get(pm.getTitle());
                    if (et != null) {
                        Map<String, String> value = new HashMap<String, String>();
                        value.put("title", pm.getTitle());
                        // A select message is always sent with its shown choice and is never
                        // checked as required.
                        value.put("content", et.getSelectedItem().toString());
                        realMessages.add(value);
                    }
                } else if (pm.getInput_type().equals("datetime")) {
                    Button et = (Button) messageViews.get(pm.getTitle());
                    if (et != null) {
                        // A date counts as entered only if the button text passes
                        // AppUtils.isValidDate, so a label that is not a date is treated as unset.
                        if (AppUtils.isValidDate(et.getText().toString())) {
                            Map<String, String> value = new HashMap<String, String>();
                            value.put("title", pm.getTitle());
                            value.put("content", et.getText().toString());
                            realMessages.add(value);
                        } else {
                            if (pm.getIs_required().intValue() == 1) {
                                ToastUtils.showToast(context, "请输入" + pm.getTitle());
                                return;
                            }
                        }
                    }
                }
            }
        }
        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLoggedIn(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        // A fresh random nonce goes with every order request.
        params.put("nonce_str", UUID.randomUUID());

        if (realMessages.size() > 0) {
            for (int i = 0; i < realMessages.size(); i++) {
                // Messages are sent as indexed fields in collected order, messages[0].title and
                // messages[0].content, then index 1, and so on. Skipped optional messages leave no
                // gaps.
                params.put("messages[" + i + "].title", realMessages.get(i).get("title"));
                params.put("messages[" + i + "].content", realMessages.get(i).get("content"));
            }
        }

        if (!TextUtils.isEmpty(messageEdit.getText())) {
            params.put("buyer_message", messageEdit.getText().toString());
        }

        params.put("trade_name", sku.getSku_name());
        // The totals come from the last price response rather than from the views.
        params.put("total_price", orderPrice.getTotal_price());
        params.put("pay_price", orderPrice.getPay_price());
        params.put("receiver_name", receiverNameEdit.getText().toString());
        params.put("receiver_mobile", mobileEdit.getText().toString());
        params.put("sku_id", sku.getId());
        params.put("order_count", orderCount + "");
        if (coinCheckBox.isChecked() && coinPromotion != null) {
            // The coin amount is the number shown in coinText, which refreshPrice sets to the
            // smaller of the usable coins and the coin limit.
            params.put("coins[0].amount", coinText.getText().toString());
            params.put("coins[0].rule_id", coinPromotion.getId());
        }
        if (orderPrice != null) {
            // Only matched promotions outside those two types are sent, and they are numbered by
            // their own counter i so indexes have no gaps. With types 3, 1 and 4 where both 3 and
            // 4 match, they go out as promotions[0] and promotions[1].
            int i = 0;
            for (int index = 0; index < orderPrice.getPromotions().size(); index++) {
                OrderPriceResult.Promotion promotion = orderPrice.getPromotions().get(index);
                // type 1 is the coupon promotion, type 2 the coin promotion
                if (promotion.getType() != 1 &&
                        promotion.getType() != 2) {
                    if (promotion.isMatch()) { //真优惠
                        params.put("promotions[" + (i++) + "].rule_id", promotion.getId());
                    }
                }
            }
        }
        // Each selected coupon is paired with the single coupon promotion's rule id.
        if (selectedCoupons.size() > 0 && couponPromotion != null) {
            for (int i = 0; i < selectedCoupons.size(); i++) {
                params.put("coupons[" + i + "].rule_id", couponPromotion.getId());
                params.put("coupons[" + i + "].coupon_id", selectedCoupons.get(i).getId());
            }
        }

        HttpHelper.post(ProductCardOrderActivity.this, AppConfig.orderAddUrl, params, new LoadingResponseHandler((Activity) context, true) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                AppUtils.handleCreateOrderResult(ProductCardOrderActivity.this, responseString);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Submit is disabled while the post runs and re-enabled in onFinish.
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
     * Checks the mobile number and asks for an SMS code through the type 3 login call. It skips
     * the call when the number is already verified or when the code button is not clickable.
     */
    private void requestVerifyCode() {
        String mobile = mobileEdit.getText().toString();
        // Runs first, so that a changed number clears codeVerified and the partner choice before
        // the check below.
        onMobileChanged(mobile);
        if (!PhoneUtils.isMobileNumber(mobile)) {
            messageView.setError(getResources().getString(R.string.please_input_quick_phone));
            return;
        }

        if (!codeVerified && verifyCodeButton.isClickable()) {
            sendVerifyCode(3);
        }
    }

    /**
     * Describes the current order to the coupon picker: the SKU id and base type, the known
     * promotions, the coin promotion only while coin use is checked, and the coupon promotion.
     */
    private CouponParamsVo buildCouponParams() {
        CouponParamsVo paramsVo = new CouponParamsVo();
        paramsVo.setSkuId(sku.getId());
        paramsVo.setBaseType(sku.getBase_type());

        if (orderPrice != null)
            paramsVo.setPromotions(orderPrice.getPromotions());
        if (coinCheckBox.isChecked() && coinPromotion != null)
            paramsVo.setCoin(coinPromotion);
        if (couponPromotion != null)
            paramsVo.setCoupon(couponPromotion);
        paramsVo.setOrder_count("1");
        return paramsVo;
    }

    class AmountChangeListener implements AddAndSubView.NumChangeListener {
        @Override
        public void onButtonClick(int num, boolean isAdd) {
            // Each stepper click stores the new quantity and then reprices.
            orderCount = num;
            refreshPrice();
        }
    }

    /**
     * Request code for the coupon picker; REQUEST_SELECT_DATE below is the code for the date
     * picker.
     */
    final static int REQUEST_COUPON = 109;

    private final static int REQUEST_SELECT_DATE = 103;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_COUPON:

                if (resultCode == Activity.RESULT_OK) {
                    // The picker's choice replaces the contents of the existing list, so the list
                    // object itself stays the same, and the order is then repriced.
                    List<OrderPriceResult.Coupon> selectedCoupons = (List<OrderPriceResult.Coupon>)
                            data.getSerializableExtra("select_coupon");
                    this.selectedCoupons.clear();
                    this.selectedCoupons.addAll(selectedCoupons);
                    refreshPrice();
                }
                break;

            // Request code 1 closes this screen when its result comes back.
            case 1:
                this.finish();
                break;
            case REQUEST_SELECT_DATE:
                if (resultCode == Activity.RESULT_OK || data != null) {
                    // The returned date text goes only onto the date button whose message index
                    // equals selectedDateIndex.
                    String dateStr = data.getStringExtra("select_date");
                    if (messages != null && messages.size() > 0) {
                        for (int i = 0; i < messages.size(); i++) {
                            ProductSku.ProductMessage pm = messages.get(i);
                            if (pm.getInput_type().equals("datetime")) {
                                if (i == selectedDateIndex) {
                                    Button editText = (Button) messageViews.get(pm.getTitle());
                                    editText.setText(dateStr);
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests the current order price and updates the price, coin and coupon views.
     */
    final void refreshPrice() {

        // Nothing is sent before the SKU loads. The request carries the same coin, promotion and
        // coupon fields as submitOrder, built from the previous response, so the first call sends
        // none of them.
        if (sku != null) {
            Request_Params params = new Request_Params(true);
            if (ApplicationWeekend.isLoggedIn(this)) {
                params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
            }
            params.put("nonce_str", UUID.randomUUID());
            params.put("sku_id", sku.getId());


            if (coinCheckBox.isChecked() && coinPromotion != null) {
                params.put("coins[0].amount", coinText.getText().toString());
                params.put("coins[0].rule_id", coinPromotion.getId());
            }
            if (orderPrice != null) {
                int i = 0;
                for (int index = 0; index < orderPrice.getPromotions().size(); index++) {
                    OrderPriceResult.Promotion promotion = orderPrice.getPromotions().get(index);
                    if (promotion.getType() != 1 &&
                            promotion.getType() != 2) {
                        if (promotion.isMatch()) { //真优惠
                            params.put("promotions[" + (i++) + "].rule_id", promotion.getId());
                        }
                    }
                }
            }
            if (selectedCoupons.size() > 0 && couponPromotion != null) {
                for (int i = 0; i < selectedCoupons.size(); i++) {
                    params.put("coupons[" + i + "].rule_id", couponPromotion.getId());
                    params.put("coupons[" + i + "].coupon_id", selectedCoupons.get(i).getId());
                }
            }
            // The current stepper quantity is sent as a string.
            params.put("order_count", "" + orderCount);

            HttpHelper.post(ProductCardOrderActivity.this, AppConfig.orderPriceUrl, params, new LoadingResponseHandler(ProductCardOrderActivity.this, false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);

                    RestResult<OrderPriceResult> response = JsonHelper.fromJson(responseString, new TypeToken<RestResult<OrderPriceResult>>() {
                    }.getType());

                    // A failed or unreadable response keeps the old orderPrice and leaves the
                    // views as they are.
                    if (response != null && response.isSucceed()) {
                        orderPrice = response.getData();
                        if (orderPrice != null) {
                            salePriceText.setText(orderPrice.getSale_price() == null ? "" : orderPrice.getSale_price().toString());

                            BigDecimal totalPrice = orderPrice.getTotal_price();
                            BigDecimal payPrice = orderPrice.getPay_price();
                            // 实付款直接取pay_price字段
                            payPriceText.setText(payPrice == null ? "0" : payPrice.toString());
                            // Missing prices show as 0.
                            totalPriceText.setText(totalPrice == null ? "0" : totalPrice.toString());

                            // Walks all promotions. Type 2 sets up coin use and type 1 the coupon
                            // offer; other types matter only when the next request resends their
                            // ids.
                            for (OrderPriceResult.Promotion promotion : orderPrice.getPromotions()) {
                                if (promotion.getType() == 2) {//地活动
                                    coinPromotion = promotion;
                                    // Usable coins are capped by the rule's limit, so 300 usable
                                    // with a limit of 100 shows 100. If the result is 0 or less,
                                    // the coin row and its divider are hidden.
                                    int coinAmount = Math.min(promotion.getUsable_coin(),
                                            promotion.getCoin_limit());
                                    if (coinAmount > 0) { // 有地
                                        coinLayout.setVisibility(View.VISIBLE);
                                        findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                                        coinText.setText(String.valueOf(coinAmount));
                                    } else { //没地
                                        coinLayout.setVisibility(View.GONE);
                                        findViewById(R.id.v_line).setVisibility(View.GONE);
                                        coinText.setText("");
                                    }
                                } else if (promotion.getType() == 1) {//券活动
                                    couponPromotion = promotion;
                                    // The offer list is rebuilt from this response each time.
                                    availableCoupons.clear();
                                    if (promotion.getCoupons().size() > 0) {
                                        availableCoupons.addAll(promotion.getCoupons());
                                    }
                                    // Only the first selected coupon is checked against the new
                                    // offer. If its id is still offered, its amount is shown;
                                    // otherwise the selection is dropped and the count of
                                    // available coupons is shown instead.
                                    if (selectedCoupons.size() > 0) {
                                        OrderPriceResult.Coupon selected = selectedCoupons.get(0);//确认是否还有效
                                        boolean existed = false;
                                        for (OrderPriceResult.Coupon coupon : promotion.getCoupons()) {
                                            if (coupon.getId() == selected.getId()) {
                                                existed = true;
                                                unusedCouponsText.setText(String.format(getResources().getString(R.string.coupon_amount),
                                                        String.valueOf(selectedCoupons.get(0).getAmount())));
                                                couponPriceText.setText(getResources().getString(R.string.renminbi) + " -" + selected.getAmount().toString());
                                                break;
                                            }
                                        }
                                        if (!existed) {
                                            selectedCoupons.clear();
                                            // With no coupons on offer, the unused-coupons text is
                                            // not updated and keeps its previous content.
                                            if (availableCoupons.size() > 0)
                                                unusedCouponsText.setText(String.format(getResources().getString(R.string.coupons_unused),
                                                        String.valueOf(availableCoupons.size())));
                                            couponPriceText.setText("");
                                        }
                                    } else {
                                        if (availableCoupons.size() > 0)
                                            unusedCouponsText.setText(String.format(getResources().getString(R.string.coupons_unused),
                                                    String.valueOf(availableCoupons.size())));
                                        couponPriceText.setText("");
                                    }
                                }
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Compares the number with lastMobile, which only onLoginFallback sets. Any difference clears
     * codeVerified, resets partnerId to 0 and hides the partner list. Because lastMobile stays
     * empty until a fallback, every non-empty number counts as changed before then.
     */
    public void onMobileChanged(String mobile) {
        if (lastMobile == null)
            lastMobile = "";
        if (!lastMobile.equals(mobile)) {
            codeVerified = false;
            partnerId = 0;
            partnerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs a LoginUtils login of the given type after checking the mobile number and the captcha.
     * Type 1 is the submit path and adds the SMS code; type 3 comes from requestVerifyCode. Each
     * failed check shows an error in messageView and stops the call.
     */
    private void sendVerifyCode(final int loginType) {
        String mobile = mobileEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            messageView.setError(getResources().getString(R.string.please_input_member_phone));
            return;
        }
        if (!PhoneUtils.isMobileNumber(mobile)) {
            messageView.setError(getResources().getString(R.string.please_input_quick_phone));
            return;
        }

        onMobileChanged(mobile);
        // validate
        String captcha = checkCodeView.getCode();
        // A missing captcha only shows an error, and no request is made.
        if (TextUtils.isEmpty(captcha)) {
            messageView.setError(getResources().getString(R.string.please_input_member_right_code));
        } else {
            Request_Params params = VariantHelper.createRequestParams();
            // type 1 also sends the entered SMS code
            if (loginType == 1) {
                String code = verifyCodeEdit.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    messageView.setError(getResources().getString(R.string.please_input_verify_code));
                    return;
                } else {
                    params.put("sms_code", code);
                    // The session id from the earlier code request goes with the SMS code when it
                    // is present.
                    if (sessionId != null) {
                        params.put("zenmemex_sessid", sessionId);
                    }
                }
            }
            if (partnerId != 0) {
                params.put("partner_id", partnerId + "");
            }
            // A fixed app id, the mobile number, and the captcha value with its sign go with every
            // login call.
            params.put("app_id", "2");
            params.put("mobile", mobile);
            params.put("captcha_value", captcha);
            params.put("captcha_sign", checkCodeView.getSign_value());

            messageView.hide();
            // A new Button that is not added to any layout fills the button argument, while the
            // screen's partner widgets, countdown handler and current partnerId and sessionId are
            // handed over.
            LoginUtils.performLogin(ProductCardOrderActivity.this, loginType, params, new Button(this), messageView,
                    partnerTypes, partnerLayout, partnerGroup, partnerId, sessionId, smsCountdown, null,
                    new LoginUtils.LoginViewCallback() {
                        @Override
                        public void onCodeSent(String sessionId) {
                            ProductCardOrderActivity.this.sessionId = sessionId;
                        }

                        @Override
                        public void onLoginSuccess(boolean isNew, String sessionId, MemberInfoMode memberInfo) {
                            // Only a newly created member goes straight on to submitOrder. An
                            // existing member's login does not submit here.
                            if (isNew) {
                                ProductCardOrderActivity.this.sessionId = sessionId;
                                submitOrder();
                            }
                        }

                        @Override
                        public void onLoginFallback() {
                            // Recording the number here lets onMobileChanged tell later whether it
                            // was edited.
                            lastMobile = mobileEdit.getText().toString();
                        }

                        @Override
                        public void onQuickLoginResult(boolean result) {
                            // This result decides whether requestVerifyCode asks for another code.
                            codeVerified = result;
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
        }
    }

    /**
     * Passed to LoginUtils together with partnerGroup, and read by the radio listener using the
     * checked id as the index.
     */
    private List<LoginResult.PartnerType> partnerTypes = new ArrayList<>();
    /**
     * Set from the quick-login result and cleared by onMobileChanged whenever the number differs.
     */
    private boolean codeVerified;


}
