/*
 * Lets the user pick contacts (type 1, one at a time) or travellers (type 2, up to the "count"
 * limit) for an order, and returns them as a serializable "contacts" extra. The intent supplies
 * the type, title, preselected entries and limit, and setupAdapter shows one of two ListViews
 * depending on the type. Contacts reload from the server on every onResume, so entries added or
 * edited in CommonInfoCompileActivity appear when the user comes back. The selection lives in
 * selectedContacts: getView fills it from preselectedContacts as rows are drawn, and the checkbox
 * listeners update it. checkBoxes maps row positions to checkboxes so single-choice mode can clear
 * the other rows.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ContactsVo;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单选择常旅客信息（包括选择联系人）主页
 */
public class SelectCommonInfoActivity extends DetailActivity {

	/**
	 * 1 means contacts, 2 means travellers; any other value attaches the adapter to neither list.
	 */
	private int type;
	/**
	 * Defaults to 0 when the extra is missing; in type 2 that rejects every check, because 0 <=
	 * size always holds.
	 */
	private int maxCount;
	private String title;
	private ClickListener clickListener;
	private TextView passenger1View;
	private TextView passenger2View;
	private RelativeLayout addLayout;
	private ListView contactsListView;
	private ListView passengerListView;

	private List<ContactsVo> contacts = new ArrayList<>();
	// 已经被选中的常旅客或联系人
	private List<ContactsVo> selectedContacts = new ArrayList<>();
	/**
	 * Used up as rows are drawn: matched entries are removed, so each preselection is applied
	 * once. It is null when the intent carries no "contacts" extra, which getView checks for.
	 */
	private List<ContactsVo> preselectedContacts = new ArrayList<>();
	private ContactsAdapter contactsAdapter;
	/**
	 * Keyed by row position; each getView call replaces the entry for its position.
	 */
	private SparseArray<CheckBox> checkBoxes = new SparseArray<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_common_info);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		title = intent.getStringExtra("title");
		preselectedContacts = (List<ContactsVo>) intent.getSerializableExtra("contacts");
		maxCount = intent.getIntExtra("count", 0);
		clickListener = new ClickListener();
		initViews();
		setupAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the list after returning from the add or
		// edit screen.
		loadContacts();
	}

	private void initViews() {
		setTitle(title);
		setRight1Button(true);
		setRight1ButtonColor(R.color.green);
		setRight1Button("完成");
		setRight1Button(clickListener);
		passenger1View = (TextView) findViewById(R.id.tv_passenger1);
		passenger2View = (TextView) findViewById(R.id.tv_passenger2);
		addLayout = (RelativeLayout) findViewById(R.id.rl_add);
		addLayout.setOnClickListener(clickListener);
		contactsListView = (ListView) findViewById(R.id.lv_contacts);
		passengerListView = (ListView) findViewById(R.id.lv_passenger);
	}

	private void setupAdapter() {
		contactsAdapter = new ContactsAdapter(contacts);
		if (type == 2) { // 常旅客
			passenger1View.setText("新增旅客信息");
			passenger2View.setText("旅客姓名需要与入住酒店所持证件姓名一样");
			contactsListView.setVisibility(View.GONE);
			passengerListView.setAdapter(contactsAdapter);
		} else if (type == 1) { // 联系人
			passenger1View.setText("新增联系人");
			passenger2View.setVisibility(View.GONE);
			passengerListView.setVisibility(View.GONE);
			contactsListView.setAdapter(contactsAdapter);
		}
	}

	/**
	 * 加载常旅客 -- 联系人
	 */
	private void loadContacts() {
		Request_Params p = new Request_Params(true);
		p.put("page_no", "1");
		// A page size this large fetches every entry in one request, so no paging is needed.
		p.put("page_size", "9999");
		p.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));

		HttpHelper.post(this, AppConfig.contactsListUrl, p, new LoadingResponseHandler((Activity) context, true) {
			@Override
			public void onSuccess(int httpStatusCode, Header[] headers, String json) {
				// Unlike the failure branch, the base handler runs first, before the body is
				// parsed.
				super.onSuccess(httpStatusCode, headers, json);
				RestResult<List<ContactsVo>> result = (RestResult<List<ContactsVo>>) JsonHelper.fromJson(json, new TypeToken<RestResult<List<ContactsVo>>>() {
				}.getType());
				// An unparseable body leaves the current list and adapter unchanged.
				if (result == null) return;
				if (result.isFailed()) {
					ToastUtils.showToast(SelectCommonInfoActivity.this.context, result.getRet_msg());
				} else {
					// Cleared before refilling, so an empty response ends as an empty list plus a
					// notice.
					contacts.clear();
					List<ContactsVo> temps = result.getData();
					if (temps != null && temps.size() > 0) {
						contacts.addAll(temps);
					} else {
						ToastUtils.showToast(SelectCommonInfoActivity.this.context, "暂无联系人");
					}
					contactsAdapter.notifyDataSetChanged();
				}
			}

		});
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_right1:
				// With nothing selected, a prompt matching the type is shown and the screen stays
				// open.
				if (selectedContacts == null || selectedContacts.size() == 0) {
					if (type == 1) {
						ToastUtils.showToast(context, "请选择联系人");
					} else if (type == 2) {
						ToastUtils.showToast(context, "请选择出行人");
					}
					break;
				}
				// selectedContacts is an ArrayList, which makes the cast to Serializable valid for
				// the extra.
				intent.putExtra("contacts", (Serializable) selectedContacts);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.rl_add:
				intent.setClass(context, CommonInfoCompileActivity.class);
				intent.putExtra("type", type);
				// flag 1 opens the compile screen to add an entry; flag 2 opens it to edit one.
				intent.putExtra("flag", 1);
				startActivity(intent);
				break;
			case R.id.btn_compile:
				intent.setClass(context, CommonInfoCompileActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("flag", 2);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	class ContactsAdapter extends BaseAdapter {

		private List<ContactsVo> contacts;
		private LayoutInflater inflater;

		public ContactsAdapter(List<ContactsVo> contacts) {
			this.contacts = contacts;
			inflater = LayoutInflater.from(context);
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
			return position;
		}

		@SuppressLint({"ClickableViewAccessibility", "InflateParams", "ViewHolder"})
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view and holder are inflated on every call with no recycling, so the listeners
			// and the checked state are rebuilt for each row.
			ContactViewHolder holder = new ContactViewHolder();
			convertView = inflater.inflate(R.layout.item_select_contacts_view, null);
			holder.checkBox = (MyCheckBox) convertView.findViewById(R.id.cb_confirm);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.cardNoView = (TextView) convertView.findViewById(R.id.tv_card_no);
			holder.compileButton = (Button) convertView.findViewById(R.id.btn_compile);
			checkBoxes.put(position, holder.checkBox);
			final ContactsVo contact = contacts.get(position);
			if (type == 1) {
				holder.cardNoView.setVisibility(View.GONE);
			} else {
				holder.cardNoView.setText("身份证 " + contact.getId_card_no());
				holder.cardNoView.setVisibility(View.VISIBLE);
			}
			holder.nameView.setText(contact.getName());
			holder.compileButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CommonInfoCompileActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("flag", 2);
					intent.putExtra("contacts", contact);
					startActivity(intent);
				}
			});

			// Preselected entries come from another screen as separate objects, so they are
			// matched by id value. Example: with preselected ids [7, 9] and a row of id 7, that
			// contact joins selectedContacts and the 7 entry is removed, leaving [9].
			if (preselectedContacts != null && preselectedContacts.size() > 0) {
				// 当前项在外层list里面的集合
				List<ContactsVo> currentList = new ArrayList<>();
				for (int i = 0; preselectedContacts != null && i < preselectedContacts.size(); i++) {
					if (preselectedContacts.get(i).getId().longValue() == contact.getId().longValue()) {
						currentList.add(preselectedContacts.get(i));
						// contains relies on ContactsVo equality, which keeps one row from being
						// added twice when its view is redrawn.
						if (!selectedContacts.contains(contact)) {
							selectedContacts.add(contact);
						}
					}
				}
				if (currentList.size() > 0) {
					// this list of the difference between the elements of two arrays
					preselectedContacts.removeAll(currentList);
				}
			}
			// A row is shown checked when any selected entry has the same id.
			for (int i = 0; i < selectedContacts.size(); i++) {
				if (selectedContacts.get(i).getId().longValue() == contact.getId().longValue()) {
					Logger.logError("checkbox: " + holder.checkBox);
					checkBoxes.get(position).setChecked(true);
					break;
				}
			}
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final MyCheckBox checkbox = (MyCheckBox) v;
					boolean isChecked = checkbox.isChecked();
					// Single choice: checking a row replaces the whole selection with this contact
					// and unchecks every other registered checkbox.
					if (type == 1) {
						if (isChecked) {
							selectedContacts.clear();
							selectedContacts.add(contact);
							for (int i = 0; i < checkBoxes.size(); i++) {
								if (checkbox != checkBoxes.valueAt(i)) {
									checkBoxes.valueAt(i).setChecked(false);
								}
							}
						} else {
							selectedContacts.remove(contact);
						}
					} else {
						if (isChecked) {
							// Limit check before adding. Example: with maxCount 2 and two already
							// selected, a third check is undone and a notice shows the limit.
							if (maxCount <= selectedContacts.size()) {
								ToastUtils.showToast(context, "该订单只能选择" + maxCount + "位游客");
								checkbox.setChecked(false);
								return;
							}
							ContactsVo item = null;
							// Matching by id stops the same traveller from being added twice, even
							// as a different object.
							for (int i = 0; i < selectedContacts.size(); i++) {
								if (selectedContacts.get(i).getId().longValue() == contact.getId().longValue()) {
									item = selectedContacts.get(i);
									break;
								}
							}
							if (item == null) {
								selectedContacts.add(contact);
							}
						} else {
							selectedContacts.remove(contact);
						}
					}
					// Re-applies the state read at the start of the click, after any other rows
					// have been changed.
					checkbox.setChecked(isChecked);
				}
			});
			return convertView;
		}

		class ContactViewHolder {
			MyCheckBox checkBox;
			TextView nameView;
			TextView cardNoView;
			Button compileButton;
		}
	}
}
