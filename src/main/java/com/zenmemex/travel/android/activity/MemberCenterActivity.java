/*
 * Shows the member center screen and keeps it in step with the logged-in member. At start, every
 * row and button is bound to one shared click handler, and the stored session id decides between
 * the logged-in and logged-out layout. When a session exists, the cached member is drawn at once,
 * then a post to the member endpoint saves a fresh record and redraws. Taps go through
 * OnclickListener, which opens the matching screen and, for most rows, falls back to the login
 * screen when no session exists. Red dots on four rows come from per-key version flags in
 * DataVersionDao, and results from the login, profile and certification screens refresh the parts
 * of the page they change.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.vip.MyBenefitActivity;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.RoundImageView;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.db.DataVersionDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.old_order.MemberOrderOldActivity;
import com.zenmemex.travel.android.popup.PartnerListPopupWindow;
import com.zenmemex.travel.android.utils.AccountUtils;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import java.util.List;

/**
 * 个人中心
 */
public class MemberCenterActivity extends ChanelActivity {

	/**
	 * Row labels that can carry a red dot; refreshRedPoints and the click handler toggle it, and
	 * aboutText also takes its title from VariantHelper.
	 */
	private MyTextView orderText, oldOrderText, walletText, favoriteText, aboutText;

	/**
	 * Single listener instance shared by every clickable view; onClick tells the views apart by
	 * their id.
	 */
	private OnclickListener clickListener;

	private Button registButton, loginButton, logoutButton;

	private RelativeLayout noLoginLayout;

	private LinearLayout memberDetailsLayout,
	// 设置
			commonInfoLayout, aboutZenmemexLayout,
			// 常用订单
			walletLayout, browseLayout, favoriteLayout, orderLayout, oldOrderLayout, packageTourLayout,
			// 旅游记
			travelLayout,
			// 个性定制
			diyLayout;

	// 以下是用户信息参数
	private RoundImageView avatarImage;
	private TextView phoneText;
	private TextView partnerText;
	private TextView certificationText;
	private RelativeLayout vipLayout;
	private static boolean sShowRedPoints = true;
	/**
	 * Per-key version store behind the red dots: hasNewVersion decides whether a dot appears, and
	 * markViewed records that the row has been opened.
	 */
	private DataVersionDao redPointStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_member_center);

		// Created before handleBackPress, because that method ends in refreshRedPoints, which
		// reads this store.
		redPointStore = new DataVersionDao(this);

		// Builds the whole screen: binds views, attaches listeners and chooses the layout;
		// onActivityResult runs it again after login (request 200).
		handleBackPress();
	}

	private void handleBackPress() {
		setTop(false);
		setTitle("个人中心");

		// Must exist before any setOnClickListener call below, which would otherwise attach null
		// and leave the rows unresponsive.
		clickListener = new OnclickListener();

		// 个人信息
		memberDetailsLayout = (LinearLayout) findViewById(R.id.ll_member_details);
		// 未登陆相关
		noLoginLayout = (RelativeLayout) findViewById(R.id.rl_no_login);
		logoutButton = (Button) findViewById(R.id.btn_logout);
		// 设置
		commonInfoLayout = (LinearLayout) findViewById(R.id.ll_common_info);
		aboutZenmemexLayout = (LinearLayout) findViewById(R.id.ll_about_zenmemex);
		// 常用订单
		walletLayout = (LinearLayout) findViewById(R.id.ll_my_wallet);
		browseLayout = (LinearLayout) findViewById(R.id.ll_lately_browse);
		favoriteLayout = (LinearLayout) findViewById(R.id.ll_my_favorite);
		orderLayout = (LinearLayout) findViewById(R.id.ll_member_order);
		oldOrderLayout = (LinearLayout) findViewById(R.id.ll_member_order_old);
		diyLayout = (LinearLayout) findViewById(R.id.ll_member_diy);
		// 特惠旅游
		packageTourLayout = (LinearLayout) findViewById(R.id.ll_member_package_tour);
		// 旅游记
		travelLayout = (LinearLayout) findViewById(R.id.ll_member_travel);
		// 认证
		LinearLayout certificationLayout = (LinearLayout) findViewById(R.id.ll_certification);

		View bgView = findViewById(R.id.iv_bg);
		bgView.setVisibility(View.VISIBLE);

		certificationLayout.setOnClickListener(clickListener);
		memberDetailsLayout.setOnClickListener(clickListener);
		commonInfoLayout.setOnClickListener(clickListener);
		aboutZenmemexLayout.setOnClickListener(clickListener);
		// 常用订单
		walletLayout.setOnClickListener(clickListener);
		browseLayout.setOnClickListener(clickListener);
		favoriteLayout.setOnClickListener(clickListener);
		orderLayout.setOnClickListener(clickListener);
		oldOrderLayout.setOnClickListener(clickListener);
		// 游记
		travelLayout.setOnClickListener(clickListener);
		// 定制
		packageTourLayout.setOnClickListener(clickListener);
		diyLayout.setOnClickListener(clickListener);
		// 个人特权
		findViewById(R.id.ll_my_benefit).setOnClickListener(clickListener);
		logoutButton.setOnClickListener(clickListener);

		findViewById(R.id.mtv_left).setOnClickListener(clickListener);

		orderText = (MyTextView) findViewById(R.id.tv_member_order);
		oldOrderText = (MyTextView) findViewById(R.id.tv_member_order_old);
		walletText = (MyTextView) findViewById(R.id.tv_my_wallet);
		favoriteText = (MyTextView) findViewById(R.id.tv_my_favorite);
		aboutText = (MyTextView) findViewById(R.id.tv_about_zenmemex);
		// The about row's title comes from VariantHelper instead of from the layout.
		aboutText.setText(VariantHelper.getAboutTitle());

		// An empty session id means no logged-in user; a non-empty one still needs a cached
		// member, which showLoggedInView checks.
		final String sessionId = ApplicationWeekend.getSessionId(context);
		if (StringUtils.isEmpty(sessionId)) {
			showLoggedOutView();
		} else {
			// Draws the cached member right away so the page is filled while the refresh request
			// below is in flight.
			showLoggedInView();

			// 检测更新会员信息
			Request_Params param = new Request_Params(true);
			param.put("zenmemex_sessid", sessionId);
			// On success the response replaces the stored member and is also cached raw under
			// member_info, which logout clears; the page is then redrawn. On failure the old data
			// stays and only a log line is written.
			HttpHelper.post(this, AppConfig.memberGetUrl, param, new LoadingResponseHandler() {
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					// The anonymous TypeToken subclass keeps the generic
					// RestResult<MemberInfoMode> type available to Gson at runtime.
					RestResult<MemberInfoMode> rr = JsonHelper.fromJson(response, new TypeToken<RestResult<MemberInfoMode>>() {
					}.getType());
					if (rr != null && rr.isSucceed()) {
						MemberInfoMode mim = rr.getData();
						AccountUtils.saveLoginMember(MemberCenterActivity.this, sessionId, mim);
						PreferencesHelper.putStrings(MemberCenterActivity.this.context, "member_info", response);
						showLoggedInView();
					} else {
						// rr is null when parsing fails, so the message falls back to an empty
						// string.
						Logger.logInfo("获取会员信息失败： " + (rr == null ? "" : rr.getRet_msg()));
					}
				}
			});
		}
	}

	/**
	 * Hides member details and the logout button and shows the login/register block; those two
	 * buttons live in that block, so they are looked up and bound only here.
	 */
	private void showLoggedOutView() {
		memberDetailsLayout.setVisibility(View.GONE);
		noLoginLayout.setVisibility(View.VISIBLE);
		registButton = (Button) findViewById(R.id.btn_regist);
		loginButton = (Button) findViewById(R.id.btn_login);
		registButton.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		logoutButton.setVisibility(View.GONE);

		// Clears the three member-only dots; the about row keeps its dot because refreshRedPoints
		// always passes true for it.
		refreshRedPoints(false);
	}

	/**
	 * Fills the member block from ApplicationWeekend.getCurrentMember(). If no member is cached,
	 * the session counts as stale: the VIP state and session id are cleared and the logged-out
	 * layout is shown.
	 */
	private void showLoggedInView() {
		if (ApplicationWeekend.getCurrentMember() != null) {
			memberDetailsLayout.setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.VISIBLE);
			noLoginLayout.setVisibility(View.GONE);

			avatarImage = (RoundImageView) findViewById(R.id.iv_head);
			phoneText = (TextView) findViewById(R.id.tv_phone);
			partnerText = (TextView) findViewById(R.id.tv_partner);
			LinearLayout partnerLayout = (LinearLayout) findViewById(R.id.ll_partner);
			// Switching partner works only in the ZENMEMEX_WEEKEND package. Other packages get a null
			// listener, so the row does not respond to taps.
			if (this.getPackageName().equalsIgnoreCase(StateConst.AppPackageName.ZENMEMEX_WEEKEND.getPackageName())) {
				partnerLayout.setOnClickListener(clickListener);
				findViewById(R.id.tv_partner_ico).setVisibility(View.VISIBLE);
			} else {
				partnerLayout.setOnClickListener(null);
				findViewById(R.id.tv_partner_ico).setVisibility(View.GONE);
			}

			certificationText = (TextView) findViewById(R.id.tv_certification);
			vipLayout = (RelativeLayout) findViewById(R.id.rl_vip);

			// An empty avatar url falls back to the bundled touxiang drawable; otherwise the url
			// goes through AppUtils.toHttpUrl before ImageLoader loads it.
			String avatarUrl = ApplicationWeekend.getCurrentMember().getAvatar_rsurl();
			if (StringUtils.isEmpty(avatarUrl)) {
				avatarImage.setImageResource(R.drawable.touxiang);
			} else {
				ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(avatarUrl), avatarImage, options);
			}

			// 个人信息
			phoneText.setText(StringUtils.isEmpty(ApplicationWeekend.getCurrentMember().getMobile()) ? "" : ApplicationWeekend.getCurrentMember().getMobile().toString());

			// 合作渠道
			if (ApplicationWeekend.getCurrentMember().getPartner_id() != null) {
				partnerText.setText(ApplicationWeekend.getCurrentMember().getPartner_name());
			}

			// 会员认证
			if (ApplicationWeekend.getCurrentMember().getIs_certified() == 1) {
				certificationText.setText("已认证");
			} else if (ApplicationWeekend.getCurrentMember().getReal_state() != null && ApplicationWeekend.getCurrentMember().getReal_state() == 0) {
				certificationText.setText("认证审核中");
			} else if (ApplicationWeekend.getCurrentMember().getReal_state() != null && ApplicationWeekend.getCurrentMember().getReal_state() == -50) {
				certificationText.setText("认证失败，请重新认证");
			} else {
				certificationText.setText("立即认证");
			}
			// VIP
			if ("2".equals(ApplicationWeekend.getCurrentMember().getUser_type())) {
				vipLayout.setVisibility(View.VISIBLE);
			} else {
				vipLayout.setVisibility(View.GONE);
			}

			refreshRedPoints(true);

		} else {
			// Reached when a session id exists but no member is cached; clearing the session makes
			// later checks in this screen treat the user as logged out.
			ApplicationWeekend.updateVipState((MemberInfoMode) null);
			ApplicationWeekend.resetSessionId(context, null);
			showLoggedOutView();
		}
	}

	/**
	 * When logged in, the three member rows and the about row show a dot if their key has a new
	 * version. When logged out, only the about row can still show one.
	 */
	private void refreshRedPoints(boolean isLoggedIn) {
		updateRedPoint(orderText, "my_order_list", isLoggedIn);
		updateRedPoint(walletText, "my_wallet", isLoggedIn);
		updateRedPoint(favoriteText, "my_favorites_list", isLoggedIn);
		updateRedPoint(aboutText, "about_zenmemex", true);
	}

	/**
	 * When logged in, this only ever sets the dot, so a dot already shown stays until its row is
	 * clicked. When logged out, the dot is always cleared, whatever the store says.
	 */
	private void updateRedPoint(MyTextView textView, String key, boolean isLoggedIn) {
		if (isLoggedIn) {
			if (redPointStore.hasNewVersion(key)) {
				textView.setRedPoint(true);
			}
		} else {
			textView.setRedPoint(false);
		}
	}

	/**
	 * Cases that return handle the tap fully themselves. Cases that break fall to the shared tail,
	 * which swaps the target for LoginActivity when no session id exists.
	 */
	class OnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.mtv_left:
				finish();
				return;
			case R.id.btn_login:
				intent.setClass(MemberCenterActivity.this, LoginActivity.class);
				intent.putExtra("trunFlag", 108);
				// Request code 200 makes onActivityResult rerun the full setup, so the page
				// switches to the logged-in layout after login.
				startActivityForResult(intent, 200);
				return;
			case R.id.btn_regist:
				intent.setClass(MemberCenterActivity.this, RegisterActivity.class);
				startActivity(intent);
				return;
			case R.id.btn_logout:
				logout();
				return;
			case R.id.ll_member_details:
				intent.setClass(MemberCenterActivity.this, MemberDetailsActivity.class);
				// Request 100 makes onActivityResult redraw only the avatar when the details
				// screen returns.
				startActivityForResult(intent, 100);
				return;
			case R.id.ll_common_info:
				intent.setClass(MemberCenterActivity.this, CommonInfoActivity.class);
				break;
			case R.id.ll_partner:
				String sessionId = ApplicationWeekend.getSessionId(context);
				// Without a session the partner list cannot be requested, so the user is asked to
				// log in again and nothing is sent.
				if (TextUtils.isEmpty(sessionId)) {
					ToastUtils.showToast(context, "请重新登录");
					return;
				}
				Request_Params param = new Request_Params(true);
				param.put("zenmemex_sessid", sessionId);
				HttpHelper.post(MemberCenterActivity.this, AppConfig.memberPartnersUrl, param, new LoadingResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						RestResult<List<LoginResult.PartnerType>> rr = JsonHelper.fromJson(response, new TypeToken<RestResult<List<LoginResult.PartnerType>>>() {
						}.getType());
						// A null result and a network failure show the same retry toast; a
						// server-side failure shows its ret_msg instead.
						if (rr == null) {
							ToastUtils.showToast(MemberCenterActivity.this.context, "获取会员渠道列表失败，请稍后重试！");
						} else if (rr.isSucceed()) {
							List<LoginResult.PartnerType> list = rr.getData();
							// The popup is given the current member's partner id and reports the
							// user's choice to PartnerChangeListener.
							PartnerListPopupWindow popupWindow = new PartnerListPopupWindow(MemberCenterActivity.this, list, ApplicationWeekend.getCurrentMember().getPartner_id());
							popupWindow.setPartnerSelectListener(new PartnerChangeListener());
							// The offsets centre the popup under the row and lift it by half the
							// row height: a 400px-wide, 100px-tall row with a 200px popup gives x
							// 100 and y -50.
							popupWindow.showAsDropDown(v, v.getWidth() / 2 - popupWindow.getWidth() / 2, -v.getHeight() / 2);
						} else {
							ToastUtils.showToast(MemberCenterActivity.this.context, "获取会员渠道列表失败: " + rr.getRet_msg());
						}
					}

					@Override
					public void onFailure(Throwable e, String arg1) {
						super.onFailure(e, arg1);
						ToastUtils.showToast(MemberCenterActivity.this.context, "获取会员渠道列表失败，请稍后重试！");
					}
				});
				return;
			case R.id.ll_member_order:
				intent.setClass(MemberCenterActivity.this, MemberOrderNewActivity.class);
				// The store is written and the dot cleared only when a dot is showing, so plain
				// visits don't touch the store.
				if (orderText.hasRedPoint()) {
					redPointStore.markViewed("my_order_list");
					orderText.setRedPoint(false);
				}
				break;
			case R.id.ll_member_order_old:
				intent.setClass(MemberCenterActivity.this, MemberOrderOldActivity.class);
				break;
			case R.id.ll_certification:
				// Without a session the login screen opens directly, skipping the shared tail.
				if (StringUtils.isEmpty(ApplicationWeekend.getSessionId(context))) {
					intent.setClass(MemberCenterActivity.this, LoginActivity.class);
					startActivity(intent);
					return;
				}

				MemberInfoMode mi = ApplicationWeekend.getCurrentMember();
				// A pending review (not certified and real_state 0) shows a blocking dialog
				// instead of the verification screen; outside touches are ignored and only tv_sure
				// closes it.
				if ((mi.getIs_certified() != 1) && (mi.getReal_state() != null) && (mi.getReal_state() == 0)) {
					final AlertDialog dialog = new AlertDialog.Builder(MemberCenterActivity.this).create();
					dialog.setCanceledOnTouchOutside(false);
					Window window = dialog.getWindow();
					dialog.show();
					// The custom layout is set after show(), because showing the AlertDialog
					// installs its default content, which would replace a layout set earlier.
					window.setContentView(R.layout.view_authentication_dialog);
					TextView tvSure = (TextView) window.findViewById(R.id.tv_sure);
					tvSure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					return;
				}
				intent.setClass(MemberCenterActivity.this, MemberRealnameVerifyActivity.class);
				// Request 101 lets onActivityResult switch the label to under-review when that
				// screen reports success.
				MemberCenterActivity.this.startActivityForResult(intent, 101);
				return;
			case R.id.ll_my_wallet:
				intent.setClass(MemberCenterActivity.this, MemberWalletActivity.class);
				if (walletText.hasRedPoint()) {
					redPointStore.markViewed("my_wallet");
					walletText.setRedPoint(false);
				}

				break;
			case R.id.ll_lately_browse:
				intent.setClass(MemberCenterActivity.this, MemberBrowseActivity.class);
				break;
			case R.id.ll_my_favorite:
				intent.setClass(MemberCenterActivity.this, MemberFavoriteActivity.class);
				if (favoriteText.hasRedPoint()) {
					redPointStore.markViewed("my_favorites_list");
					favoriteText.setRedPoint(false);
				}
				break;
			case R.id.ll_about_zenmemex:
				intent.setClass(MemberCenterActivity.this, AboutZenmemexActivity.class);
				// The about row opens even without a session, so it starts its own activity here
				// and skips the login fallback in the tail.
				MemberCenterActivity.this.startActivity(intent);
				if (aboutText.hasRedPoint()) {
					redPointStore.markViewed("about_zenmemex");
					aboutText.setRedPoint(false);
				}
				return;
			case R.id.ll_member_travel:
				intent.setClass(MemberCenterActivity.this, MemberTravelListActivity.class);
				break;
			case R.id.ll_member_diy:
				intent.setClass(MemberCenterActivity.this, MemberCustomizationActivity.class);
				break;
			case R.id.ll_member_package_tour:
				intent.setClass(MemberCenterActivity.this, PackageTourActivity.class);
				break;
			case R.id.ll_my_benefit:
				intent.setClass(MemberCenterActivity.this, MyBenefitActivity.class);
				break;
			default:
				break;
			}

			// When logged out, the intent is retargeted to LoginActivity and the row's destination
			// is dropped.
			if (StringUtils.isEmpty(ApplicationWeekend.getSessionId(context))) {
				intent.setClass(MemberCenterActivity.this, LoginActivity.class);
			}
			startActivity(intent);
		}
	}

	/**
	 * Passes the popup's selection to changePartner, unboxing the chosen partner id to a long.
	 */
	class PartnerChangeListener implements PartnerListPopupWindow.PartnerSelectListener {

		@Override
		public void onPartnerSelected(LoginResult.PartnerType partner) {
			changePartner(partner.getPartner_id().longValue());
		}
	}

	/**
	 * Sends the chosen partner as default_partner_id with a GET. On success the returned member
	 * replaces the stored one and the page redraws; a null result, a server failure or a network
	 * error only writes a log line, so the label keeps the old partner.
	 */
	private void changePartner(long partnerId) {
		Request_Params param = new Request_Params(true);
		final String sessionId = ApplicationWeekend.getSessionId(context);
		param.put("zenmemex_sessid", sessionId);
		param.put("default_partner_id", partnerId);
		HttpHelper.get(context, AppConfig.memberUpdateUrl, param, new LoadingResponseHandler((Activity) context, true) {
			@Override
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				RestResult<MemberInfoMode> rr = JsonHelper.fromJson(response, new TypeToken<RestResult<MemberInfoMode>>() {
				}.getType());
				if (rr == null) {
					Logger.logInfo("修改会员渠道失败，请稍后重试！");
				} else if (rr.isSucceed()) {
					MemberInfoMode mim = rr.getData();
					AccountUtils.saveLoginMember(MemberCenterActivity.this, sessionId, mim);
					showLoggedInView();
				} else {
					Logger.logInfo("修改会员渠道失败： " + rr.getRet_msg());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.logInfo("修改会员渠道失败： " + content);
			}
		});
	}

	/**
	 * Posts the logout, but all local cleanup sits in onFinish, which runs when the request ends
	 * whether it succeeded or failed, so the app signs out locally even if the server call fails.
	 */
	private void logout() {
		Request_Params param = new Request_Params(true);
		param.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
		HttpHelper.post(context, AppConfig.memberLogoutUrl, param, new LoadingResponseHandler((Activity) context, true) {
			@Override
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();

				PushManager.listTags(MemberCenterActivity.this.context);
				// Clears the raw member JSON cached by the refresh in handleBackPress, then the
				// VIP state and the session id.
				PreferencesHelper.putStrings(MemberCenterActivity.this.context, "member_info", null);
				ApplicationWeekend.updateVipState((MemberInfoMode) null);
				ApplicationWeekend.resetSessionId(MemberCenterActivity.this.context, null);
				// Goes back to MainV6Activity and closes this screen; the stored members and the
				// BaseVo id are cleared after that, still inside this callback.
				startActivity(new Intent(MemberCenterActivity.this, MainV6Activity.class));
				finish();
				// 删除旧的会员
				BaseDao dao = new BaseDao<>(MemberCenterActivity.this.context, MemberInfoMode.class);
				// Removes every stored MemberInfoMode row, so no earlier member stays in the local
				// database.
				dao.deleteList(dao.findAll());
				// 清空Id
				BaseVo.setuId(null);
			}
		});
	}

	// 当RequestCode=200不新建Activity，直接执行此方法是为了解决登录问题，登录成功回到此界面，需改变显示状态
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so each case runs even when the child screen was cancelled.
		switch (requestCode) {
		case 100:
			// 更新当前的头像
			String avatarUrl = ApplicationWeekend.getCurrentMember().getAvatar_rsurl();
			if (StringUtils.isEmpty(avatarUrl)) {
				avatarImage.setImageResource(R.drawable.touxiang);
			} else {
				ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(avatarUrl), avatarImage, options);
			}
			break;
		case 200:
			// Reruns the full setup, which reads the session id again and picks the layout.
			handleBackPress();
			break;
		case 101:
			// Only an explicit isSuccess of true changes the label; a missing extra defaults to
			// false.
			if (data != null) {
				boolean isSuccess = data.getBooleanExtra("isSuccess", false);

				if (isSuccess) {
					certificationText.setText("认证审核中");
				}
			}
			break;
		default:
			break;
		}
	}
}
