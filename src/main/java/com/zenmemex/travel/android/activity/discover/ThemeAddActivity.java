/*
 * Lets the member edit which themes they subscribe to, using two grids: their own themes and the
 * themes still available. The own list starts from the subscriptions in the stored member_info
 * preference. The available list comes from the server, leaving out themes already owned. Tapping
 * an available theme or deleting an owned one moves it across. Pressing the edit button while
 * editing saves the owned list to the server. On close, RESULT_OK is returned only when a save has
 * succeeded.
 */
package com.zenmemex.travel.android.activity.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.InfoActivity;
import com.zenmemex.travel.android.adapter.MyThemeAdapter;
import com.zenmemex.travel.android.adapter.ThemeListAdapter;
import com.zenmemex.travel.android.common.DragGridView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ChildColumnResponse;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.MemberSubscriptionResult;

import java.util.ArrayList;
import java.util.List;

public class ThemeAddActivity extends DetailActivity implements View.OnClickListener {
    private Button editButton;
    private DragGridView myThemeGrid;
    private GridView moreThemeGrid;
    private MyThemeAdapter myThemeAdapter;
    private ThemeListAdapter moreThemeAdapter;

    private List<ChildColumnResponse> myThemes;
    private List<ChildColumnResponse> moreThemes;

    /**
     * Set only after a successful save; onClick reads it on close to decide whether to return
     * RESULT_OK.
     */
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_add);
        init();
    }

    private void init() {
        setTitle("发现精彩");
        editButton = (Button) findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);
        findViewById(R.id.mtv_close).setOnClickListener(this);

        myThemeGrid = (DragGridView) findViewById(R.id.drag_grid_view_my_theme);
        myThemes = new ArrayList<>();
        // The adapter reports deletions and edit-state changes back through this listener.
        myThemeAdapter = new MyThemeAdapter(context, myThemes, new MyThemeAdapter.ThemeActionListener() {
            @Override
            public void onThemeDelete(ChildColumnResponse theme) {
                // A deleted theme is removed from the owned list and appended to the end of the
                // available list, so both grids are refreshed.
                myThemes.remove(theme);
                myThemeAdapter.notifyDataSetChanged();
                moreThemes.add(theme);
                moreThemeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onEditStateChanged(boolean editing) {
                // Only entering edit mode changes the button here; leaving edit mode is handled in
                // onClick.
                if (editing) {
                    editButton.setText("完成");
                    editButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_login_click_orange_drawable));
                }
            }
        });
        myThemeGrid.setAdapter(myThemeAdapter);

        moreThemeGrid = (GridView) findViewById(R.id.grid_view_more_theme);
        moreThemes = new ArrayList<>();
        moreThemeAdapter = new ThemeListAdapter(context, moreThemes);
        moreThemeGrid.setAdapter(moreThemeAdapter);
        moreThemeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The theme is read before it is removed by position, because removal shifts later
                // positions.
                ChildColumnResponse child = (ChildColumnResponse) parent.getAdapter().getItem(position);
                moreThemes.remove(position);
                moreThemeAdapter.notifyDataSetChanged();
                myThemes.add(child);
                // Adding a theme switches the owned grid into edit mode, so the change is saved
                // only when the button is pressed again.
                myThemeAdapter.setEditing(true);
                myThemeAdapter.notifyDataSetChanged();
                editButton.setText("完成");
                editButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_login_click_orange_drawable));
            }
        });

        // The member_info preference is parsed as a RestResult of MemberInfoMode, and each
        // subscription becomes a ChildColumnResponse carrying only its id and name.
        String member_info = (String) PreferencesHelper.getPreference(context, "member_info");
        if (member_info != null) {
            RestResult<MemberInfoMode> memberInfo = JsonHelper.fromJson(member_info, new TypeToken<RestResult<MemberInfoMode>>() {
            }.getType());
            List<MemberSubscriptionResult> result = memberInfo.getData().getSubscriptions();
            if (result != null && result.size() > 0) {
                for (MemberSubscriptionResult t : result) {
                    ChildColumnResponse ccr = new ChildColumnResponse();
                    ccr.setColumn_id(t.getEntity_id());
                    ccr.setColumn_name(t.getEntity_name());
                    myThemes.add(ccr);
                }
                myThemeAdapter.notifyDataSetChanged();
            }
        }
        // Called after the owned list is filled, so the response filter can leave out themes the
        // member already has.
        loadMoreThemes();
    }

    /**
     * Sends the owned theme ids as indexed parameters in list order; for example, ids 5 and 9 go
     * out as entity_ids[0]=5 and entity_ids[1]=9. The session id is added only when the member is
     * logged in.
     */
    private void saveThemes() {
        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLoggedIn(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        if (myThemes.size() > 0) {
            for (int i = 0; i < myThemes.size(); i++) {
                params.put("entity_ids[" + i + "]", myThemes.get(i).getColumn_id());
            }
        }
        params.put("entity_type_id", 21);
        HttpHelper.get(this, AppConfig.subscriptionSaveUrl, params, new LoadingResponseHandler((Activity) context, false) {
            @Override
            public void onSuccess(int statusCode, String response) {
                // The response is parsed as a plain RestResult, and only its success flag and
                // ret_msg are read; an unparsable response shows nothing.
                RestResult<RestResult> data = JsonHelper.fromJson(response, new TypeToken<RestResult>() {
                }.getType());
                if (data != null) {
                    if (data.isSucceed()) {
                        ToastUtils.showToast(context, "保存成功");
                        // Marks that the server accepted the new list, so closing reports
                        // RESULT_OK.
                        changed = true;
                    } else {
                        ToastUtils.showToast(context, data.getRet_msg());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                if (myThemeAdapter.isEditing()) {
                    // Leaving edit mode with no owned themes shows a prompt and keeps edit mode
                    // on, so an empty list is never sent from here.
                    if (myThemes.size() < 1) {
                        ToastUtils.showToast(context, "请选择一个主题");
                        return;
                    }
                    myThemeAdapter.setEditing(false);
                    editButton.setText("编辑");
                    editButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_login_click_green_drawable));
                    // The save is sent after the button has already switched back, so a failed
                    // save leaves the screen out of edit mode.
                    saveThemes();
                } else {
                    myThemeAdapter.setEditing(true);
                    editButton.setText("完成");
                    editButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_login_click_orange_drawable));
                }
                // Redraws the owned grid so its items reflect the new edit state.
                myThemeAdapter.notifyDataSetChanged();
                break;
            case R.id.mtv_close:
                // Without a successful save, no result is set before finishing.
                if (changed) {
                    setResult(Activity.RESULT_OK, new Intent(context, InfoActivity.class));
                }
                finish();
                break;
        }
    }

    /**
     * Requests the child columns of a fixed parent id and appends those the member does not
     * already own to the available list.
     */
    private void loadMoreThemes() {
        Request_Params params = new Request_Params(false);
        params.put("parent_id", "6200000");

        HttpHelper.post(this, AppConfig.columnChildrenUrl, params, new LoadingResponseHandler((Activity) context, false) {
            @Override
            public void onSuccess(int statusCode, String response) {
                RestResult<List<ChildColumnResponse>> data = JsonHelper.fromJson(response, new TypeToken<RestResult<List<ChildColumnResponse>>>() {
                }.getType());

                if (data != null && data.isSucceed()) {
                    List<ChildColumnResponse> columns = data.getData();

                    // leave out the themes the member already subscribed to
                    List<ChildColumnResponse> needToDelete = new ArrayList<ChildColumnResponse>();

                    // Matches are collected first and removed after the loops, so the list being
                    // iterated is never changed mid-loop; for example, ids 1, 2 and 3 returned
                    // with 2 owned leave 1 and 3.
                    for (ChildColumnResponse cc : columns) {
                        for (ChildColumnResponse cc2 : myThemes) {
                            if (cc2.getColumn_id() == cc.getColumn_id())
                                needToDelete.add(cc);
                        }
                    }
                    columns.removeAll(needToDelete);
                    // The results are appended rather than replacing the list, so themes moved
                    // there earlier are kept.
                    moreThemes.addAll(columns);
                    moreThemeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
