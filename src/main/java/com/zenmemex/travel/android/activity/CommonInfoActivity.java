/*
 * Shows the saved travellers or contacts for the current session in a swipeable list, and lets the
 * user add, edit or delete entries through the server API. onCreate builds the views, then
 * updateTypeHints clears contactsList and loadContacts fetches the first page of up to 100
 * entries. The adapter holds that same list object, so any append, replace or remove on
 * contactsList appears after notifyDataSetChanged. Tapping a row opens CommonInfoCompileActivity
 * for a result, and onActivityResult writes the edited entry back at selectedPosition. The swipe
 * menu's button calls deleteContact, which removes the row once the server confirms.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.SwipeMenu.SilderListView;
import com.zenmemex.travel.android.common.SwipeMenu.SliderView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ContactsVo;

import cz.msebera.android.httpclient.Header;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class CommonInfoActivity extends DetailActivity {

    private int contactType = 1; // 常用信息是 1：联系人， 2：旅客 ，默认是联系人

    /**
     * Made visible once a list load succeeds in loadContacts.
     */
    private LinearLayout commonInfoLayout;
    /**
     * Edit entry; the adapter hides it whenever the list is empty.
     */
    private LinearLayout compileLayout;
    private LinearLayout addLayout;

    private TextView addTitleView;
    private TextView infoTipView;
    private TextView deleteTipView;

    private SilderListView contactsListView;

    Click_Listener clickListener;
    private ContactsAdapter contactsAdapter;
    /**
     * The activity owns this single list and shares it by reference with ContactsAdapter;
     * loadContacts appends to it, onActivityResult replaces an entry and deleteContact removes
     * one.
     */
    private List<ContactsVo> contactsList;

    /**
     * Passed to startActivityForResult on row taps, while onActivityResult matches the literal
     * 100, so the two must change together.
     */
    private final int requestCode = 100;
    /**
     * Index of the last tapped row, -1 until a row is tapped; onActivityResult writes the edited
     * contact back at this index.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_info);
        initViews();
    }

    /**
     * Wires the views and listeners, binds the adapter to contactsList, then starts the first
     * load; the adapter must exist before updateTypeHints because the load callback notifies it.
     */
    private void initViews() {
        setTitle("常用信息");
        contactsList = new ArrayList<ContactsVo>();
        clickListener = new Click_Listener();
        // Set before updateTypeHints, so the request, the hint texts and row rendering in getView
        // all use type 2 (travellers); the same value is also passed to CommonInfoCompileActivity
        // as the "type" extra.
        contactType = 2;
        commonInfoLayout = (LinearLayout)findViewById(R.id.ll_common_info);
        compileLayout = (LinearLayout)findViewById(R.id.ll_compile_info);
        addLayout = (LinearLayout)findViewById(R.id.ll_add_info);
        compileLayout.setOnClickListener(clickListener);
        addLayout.setOnClickListener(clickListener);
        addTitleView = (TextView)findViewById(R.id.tv_add_title);
        setLeftDrawable(R.string.ico_add,addTitleView,16,R.color.green);
        infoTipView = (TextView)findViewById(R.id.tv_info_tip);
        deleteTipView = (TextView)findViewById(R.id.tv_delete_tip);
        setLeftDrawable(R.string.ico_gesture,deleteTipView,16,R.color.portion_text);
        contactsListView = (SilderListView)findViewById(R.id.lv_common);
        contactsAdapter = new ContactsAdapter(contactsList);
        contactsListView.setAdapter(contactsAdapter);
        contactsListView.setOnItemClickListener(new ContactItemClickListener());
        updateTypeHints(contactType);
    }


    /**
     * Only RESULT_OK results for request 100 are handled. The edited contact arrives under the key
     * "cantact", the key CommonInfoCompileActivity writes, and replaces the entry in place without
     * reloading the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100 : {
                    ContactsVo contacts = (ContactsVo) data.getSerializableExtra("cantact");
                    contactsList.set(selectedPosition,contacts);
                    if(contactsList.size() <= 0) {
                        infoTipView.setVisibility(View.VISIBLE);
                    }else {
                        infoTipView.setVisibility(View.GONE);
                    }
                    contactsAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Clears the list before starting the load, so the asynchronous callback's addAll starts from
     * empty; the texts are set at once while the request is in flight. Type 1 gives the contact
     * wording, 2 the traveller wording, and any other value leaves both texts empty.
     */
    private void updateTypeHints(int type) {
        contactsList.clear();
        String title = "";
        String tip = "";
        loadContacts(type);
        if(type == 1) {
            title = "新增常用联系人信息";
            tip = "亲，暂无常用联系人信息，请自行添加";
        }else if(type == 2) {
            title = "新增常用旅客信息";
            tip = "亲，暂无常用旅客信息，请自行添加";
        }
        addTitleView.setText(title);
        infoTipView.setText(tip);
    }


    /**
     * Sends a GET with the session id and the contact's id. position is the row index captured
     * when the row was bound; that entry is removed only when the response parses and reports
     * success, so a failed delete leaves the row shown.
     */
    protected void deleteContact(ContactsVo contacts, final int position) {
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("id",""+contacts.getId().longValue());
        HttpHelper.get(this, AppConfig.contactsDeleteUrl, params, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The loading dialog is dismissed explicitly here, on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpHelper.dismissLoading(CommonInfoActivity.this);
                    }
                });
                RestResult<Object> result = (RestResult<Object>) JsonHelper.fromJson(responseString, new TypeToken<RestResult<Object>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    contactsList.remove(position);
                    contactsAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                // A transport failure shows a network error toast before the handler's default
                // failure handling runs.
                ToastUtils.showToast(CommonInfoActivity.this.context,"网络异常，请检查网络连接");
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Posts one page request (page 1, size 100) for the given type with the session id, so at most
     * 100 entries are requested per load.
     */
    private void loadContacts(int type) {
        Request_Params params = new Request_Params(true);
        params.put("page_no",1+"");
        params.put("page_size",100+"");
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("type",""+type);
        HttpHelper.post(this, AppConfig.contactsListUrl, params, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                super.onSuccess(statusCode, headers, body);
                // The body is parsed in the callback, and the list and views are touched only
                // inside runOnUiThread.
                final RestResult<List<ContactsVo>> result = (RestResult<List<ContactsVo>>) JsonHelper.fromJson(body, new TypeToken<RestResult<List<ContactsVo>>>() {
                }.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appends rather than replaces, relying on updateTypeHints having cleared
                        // the list; the empty tip follows the resulting size, e.g. 0 entries shows
                        // it and 3 hides it.
                        if (result != null && !result.isFailed()) {
                            List<ContactsVo> data = result.getData();
                            contactsList.addAll(data);
                            if(contactsList.size() <= 0) {
                                infoTipView.setVisibility(View.VISIBLE);
                            }else {
                                infoTipView.setVisibility(View.GONE);
                            }
                            contactsAdapter.notifyDataSetChanged();
                            commonInfoLayout.setVisibility(View.VISIBLE);
                            commonInfoLayout.postInvalidate();
                        }
                    }
                });
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Only a failure caused by UnknownHostException opens the no-network screen. That
                // screen receives this activity's launch intent under "intent", and this activity
                // finishes; other failures get only the handler's default behaviour.
                if (error != null&& error.getCause() instanceof UnknownHostException) {
                    Intent intent = new Intent(CommonInfoActivity.this.context, NoNetActivity.class);
                    intent.putExtra("intent",CommonInfoActivity.this.getIntent());
                    startActivity(intent);
                    finish();
                }
            }
        });
    }




    /**
     * Opens the editor in edit mode (flag 2) with the tapped contact for a result, recording the
     * position so onActivityResult can replace that entry.
     */
    class ContactItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            ContactsVo contacts = contactsList.get(selectedPosition);
            Intent intent = new Intent();
            intent.setClass(CommonInfoActivity.this, CommonInfoCompileActivity.class);
            intent.putExtra("flag",2);
            intent.putExtra("type",contactType);
            intent.putExtra("contacts",contacts);
            intent.putExtra("from","CommonInfoActivity");
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The edit entry opens the editor with flag 2 and no contact extra via plain startActivity, so
     * no result comes back here. The add entry opens it with flag 1 and finishes this screen;
     * after a successful add, the editor sees from "CommonInfoActivity" and starts a fresh
     * CommonInfoActivity, which reloads the list.
     */
    class Click_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_compile_info : {
                    Intent intent = new Intent(CommonInfoActivity.this, CommonInfoCompileActivity.class);
                    intent.putExtra("type",contactType);
                    intent.putExtra("flag",2);
                    intent.putExtra("from","CommonInfoActivity");
                    startActivity(intent);
                }
                break;
                case R.id.ll_add_info : {
                    Intent intent = new Intent(CommonInfoActivity.this, CommonInfoCompileActivity.class);
                    intent.putExtra("type",contactType);
                    intent.putExtra("flag",1);
                    intent.putExtra("from","CommonInfoActivity");
                    startActivity(intent);
                    CommonInfoActivity.this.finish();
                }
                break;
            }
        }
    }


    /**
     * Backs the list view with the activity's contactsList (the same object) and renders each row
     * inside a SliderView whose swipe menu holds the delete button.
     */
    class ContactsAdapter extends BaseAdapter {
        private List<ContactsVo> contacts = null;
        public ContactsAdapter(List<ContactsVo> contacts) {
            super();
            this.contacts = contacts;
        }

        /**
         * Keeps the edit entry, delete hint and empty tip in step with the list size on every
         * refresh. A non-empty list does not hide infoTipView here, so callers hide it themselves.
         */
        @Override
        public void notifyDataSetChanged() {
            if(contacts.size() <= 0) {
                compileLayout.setVisibility(View.GONE);
                deleteTipView.setVisibility(View.GONE);
                infoTipView.setVisibility(View.VISIBLE);
            }else {
                compileLayout.setVisibility(View.VISIBLE);
                deleteTipView.setVisibility(View.VISIBLE);
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position also serves as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //初始化视图与holder
            SliderView sliderView = (SliderView) convertView;
            View contentView;
            ContactViewHolder holder;
            // A new row inflates the content layout into a SliderView and stores a holder as its
            // tag; recycled rows reuse that holder, so the view lookups run once per created row.
            if (sliderView == null) {
                contentView = getLayoutInflater().inflate(R.layout.item_passenger_info, null);
                sliderView = new SliderView(CommonInfoActivity.this);
                sliderView.setContentView(contentView);
                holder = new ContactViewHolder(sliderView);
                sliderView.setTag(holder);
            } else {
                holder = (ContactViewHolder) sliderView.getTag();
            }
            final ContactsVo contact = contacts.get(position);
            // A recycled row may have been left swiped open, so its scroll is reset before
            // binding.
            sliderView.resetScroll();
            if(!StringUtils.isEmpty(contact.getName())) {
                holder.nameView.setText(contact.getName());
            }
            // The second line depends on contactType: travellers show the ID number, or "无" when
            // it is empty, with the "身份证" label only for id_card_type 1; contacts show the mobile
            // number, or "无", under "手机号".
            if(contactType == 2) {
                if(!StringUtils.isEmpty(contact.getId_card_no())) {
                    holder.cardNoView.setText(contact.getId_card_no());
                }else {
                    holder.cardNoView.setText("无");
                }
                if(contact.getId_card_type() != null && contact.getId_card_type() == 1) {
                    holder.cardTypeView.setText("身份证");
                }
            }else if(contactType == 1) {
                holder.cardTypeView.setText("手机号");
                if(!StringUtils.isEmpty(contact.getMobile())) {
                    holder.cardNoView.setText(contact.getMobile());
                }else {
                    holder.cardNoView.setText("无");
                }
            }
            // The listener is replaced on each bind and captures this row's contact and position,
            // so a recycled row deletes the item it currently shows.
            holder.holderLayout.setOnClickListener(new View.OnClickListener() { // 菜单按钮的点击事件
                @Override
                public void onClick(View v) {
                    deleteContact(contact,position);
                }
            });
            return sliderView;
        }

        /**
         * Looks up the name, type and number text views and the menu button layout inside the
         * SliderView once, when the row is created.
         */
        class ContactViewHolder {
            TextView nameView;
            TextView cardTypeView;
            TextView cardNoView;
            public RelativeLayout holderLayout;
            ContactViewHolder(View v) {
                nameView = (TextView)v.findViewById(R.id.tv_name);
                cardTypeView = (TextView)v.findViewById(R.id.tv_card_type);
                cardNoView = (TextView)v.findViewById(R.id.tv_card_no);
                holderLayout = (RelativeLayout)v.findViewById(R.id.holder);
            }
        }
    }

}
