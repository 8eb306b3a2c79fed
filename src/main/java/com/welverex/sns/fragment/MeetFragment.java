/*
 * Shows a paged list of users to meet: tapping an entry sends that user an invitation, and a
 * bottom button switches whether the current user is shown in the list. createContentView inflates
 * and binds the views, initListener sets up the adapter and click handling and fetches the user's
 * own status, and initData requests the first page. isRefreshing, loadType and requestId are
 * shared paging state: onRefresh and onLoadMore set them, buildListParams reads them to build the
 * request, and the response callback reads them again to replace or append rows. After a
 * successful show or hide, the status is fetched again and the list reloads from its first page.
 */
package com.welverex.sns.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.activity.ExmineMoreActivity;
import com.welverex.sns.activity.LikeActivity;
import com.welverex.sns.activity.MainActivity;
import com.welverex.sns.adapter.MeetListAdapter;
import com.welverex.sns.base.BaseFragment;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.MeetListBean;
import com.welverex.sns.bean.UserBaseBean;
import com.welverex.sns.bean.UserInfoBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.net.HttpClient;
import com.welverex.sns.utils.LogUtil;
import com.welverex.sns.utils.NetworkUtils;
import com.welverex.sns.utils.PreferenceHelper;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.InvitationDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetFragment extends BaseFragment {


    @BindView(R.id.btn_bottom)
    TextView btnBottom;
    @BindView(R.id.iv_historical)
    ImageView ivHistorical;
    @BindView(R.id.iv_more)
    ImageView ivMore;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.list_rv)
    RecyclerView listRv;


    private MainActivity mainActivity;
    /**
     * One Gson instance parses every response in this fragment, both as plain BaseBean and as
     * generic types via TypeToken.
     */
    private Gson gson = new Gson();
    //标记是否刷新
    private boolean isRefreshing;

    /**
     * 0 until the user pulls; 1 marks a pull-to-refresh and 2 a load-more, so finishRefresh knows
     * which indicator to stop. With 0, as on the very first load, neither is stopped.
     */
    private int loadType;
    /**
     * Paging cursor: the _request_id of the last row received, sent back on load-more to get the
     * rows after it; reset to "0" on refresh.
     */
    private String requestId;
    private MeetListAdapter adapter;
    private View emptyView;
    private TextView emptyTipsView;
    private Button reloadButton;
    private View rootView;
    /**
     * Boxed so it can be null before the status response arrives.
     */
    private Boolean isMeet;
    /**
     * Created lazily on the first successful invitation and reused after that.
     */
    private InvitationDialog invitationDialog;

    @Override
    protected View createContentView() {
        rootView = View.inflate(getActivity(), R.layout.fragment_meet, null);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
    }

    /**
     * 初始化监听
     */
    @Override
    public void initListener() {
        super.initListener();
        // Starts true so that the first page request sends cursor "0" and its rows replace, rather
        // than append to, the adapter data.
        isRefreshing = true;
        // The list callbacks and updateEmptyView use this adapter, so it must exist before any
        // list response is handled.
        adapter = new MeetListAdapter();
        listRv.setLayoutManager(new LinearLayoutManager(mainActivity));
        listRv.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MeetListBean bean = (MeetListBean) adapter.getItem(position);
                String myUid = PreferenceHelper.getInstance().getString("user_uid", "");
                // A tap on the user's own row does nothing, so no invitation is sent to oneself.
                if (bean.getId().equals(myUid)) {
                    //不能邀请自己，直接返回
                    return;
                }
                UserBaseBean userBaseBean = new UserBaseBean();
                userBaseBean.setAvatar(bean.getAvatar());
                userBaseBean.setNickname(bean.getNickname());
                userBaseBean.setUid(bean.getId());
                sendInvitation(bean.getId(), userBaseBean, bean.getScore());
            }
        });

        initEmptyView();
        loadMeetStatus();
    }

    /**
     * Posts the invitation and shows the dialog only when the server returns code "0"; any other
     * code is dropped silently, and only a failed request shows the network error toast.
     */
    private void sendInvitation(String toUid, final UserBaseBean userBaseBean, final String score) {
        HashMap<String, String> map = new HashMap<>();
        map.put("to_uid", toUid);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                BaseBean baseBean = gson.fromJson((String) result, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    if (invitationDialog == null) {
                        invitationDialog = new InvitationDialog(getActivity());
                    }
                    // A second success while the dialog is still open does not reset or reshow it.
                    if (!invitationDialog.isShowing()) {
                        // The true flag and the score are passed through unchanged from the tapped
                        // row.
                        invitationDialog.setData(userBaseBean, true, score);
                        invitationDialog.show();
                    }
                }
            }

            @Override
            public void onFail(Object error) {
                ToastUtils.show(getActivity(), R.string.network_error);
            }
        }, "post", map, "api/Home.Meet/sendMeet");

    }

    /**
     * Fetches the current user's info and sets isMeet from is_meet: "1" means shown, so the button
     * offers to cancel; any other value offers to show. On failure or a non-zero code, isMeet and
     * the button keep their previous state.
     */
    private void loadMeetStatus() {
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> bean = gson.fromJson((String) result, type);
                if ("0".equals(bean.getCode())) {
                    if (bean.getData().getIs_meet().equals("1")) {
                        isMeet = true;
                        updateBottomButton("点击取消展示", R.mipmap.exmine_unshow_me_icon);
                    } else {
                        isMeet = false;
                        updateBottomButton("点击展示自己", R.mipmap.exmine_show_me_icon);
                    }
                }
            }


            @Override
            public void onFail(Object error) {

            }
        }, "post", buildUidParams(), "api/User.Info/getInfo");
    }

    private void updateBottomButton(String text, int img) {
        btnBottom.setText(text);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // intrinsic minimum size first; without this the icon would have empty bounds and not
        // appear.
        Drawable drawable = getResources().getDrawable(img);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Only the top slot is filled, placing the icon above the text.
        btnBottom.setCompoundDrawables(null, drawable, null, null);
    }

    private HashMap<String, String> buildUidParams() {
        // Falls back to an empty string when no uid is stored; the own uid goes under the "to_uid"
        // key, so getInfo returns this user's status.
        String uid = PreferenceHelper.getInstance().getString("user_uid", "");

        HashMap<String, String> map = new HashMap<>();
        map.put("to_uid", uid);
        return map;
    }

    private void initEmptyView() {
        // Built once and kept; updateEmptyView only changes its text and button before attaching
        // it.
        emptyView = getLayoutInflater().inflate(R.layout.common_empty_layout, null);
        emptyTipsView = emptyView.findViewById(R.id.empty_tips_tv);
        reloadButton = emptyView.findViewById(R.id.reload_tv);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        loadMeetList();
    }

    private void loadMeetList() {
        HttpClient.getInstance().request(new HttpCallback() {

            @Override
            public void onSuccess(Object result) {
                // Runs before parsing so the refresh or load-more indicator stops even when the
                // code is not "0".
                finishRefresh();
                Type type = new TypeToken<BaseListBean<MeetListBean>>() {
                }.getType();
                BaseListBean<MeetListBean> bean = gson.fromJson((String) result, type);
                if (bean.getCode().equals("0")) {
                    List<MeetListBean> list = bean.getData().getList();
                    // No list in the data is an empty page.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    LogUtil.log("onSuccess()", list.size() + "=list.size()");
                    // Refresh replaces everything shown; load-more appends the new page after the
                    // rows already loaded.
                    if (isRefreshing) {
                        adapter.setNewData(list);
                    } else {
                        adapter.addData(list);
                    }
                    // Only the last row's id is kept: for a page of 20 rows, requestId becomes the
                    // _request_id of the row at index 19. An empty page leaves requestId
                    // unchanged, so the next load-more asks from the same point again.
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (i == list.size() - 1) {//获取到最后一个_request_id
                                requestId = list.get(i).get_request_id();
                            }
                        }
                    }

                }
                // Runs on every successful response, even one with a non-zero code.
                updateEmptyView();
            }

            @Override
            public void onFail(Object error) {
                finishRefresh();
            }
        }, "post", buildListParams(), "api/home.Meet/lists");
        // The refresh and load-more listeners are attached here, so pulling does nothing until the
        // first list request has been issued.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                MeetFragment.this.onRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                MeetFragment.this.onLoadMore();
            }
        });

    }

    private void finishRefresh() {
        if (1 == loadType) {
            // Stops the refresh header after a delay of 1000 ms.
            refreshLayout.finishRefresh(1000);
        } else if (2 == loadType) {
            refreshLayout.finishLoadMore();
        }
    }


    private void updateEmptyView() {
        // Acts only when the adapter holds no rows; when rows exist, the empty view is left as it
        // was.
        if (adapter != null && adapter.getData().size() == 0) {


            // Without a network connection the reload button is shown with the error text;
            // otherwise a plain no-data message is shown.
            if (!NetworkUtils.isNetworkAvailable(mainActivity)) {
                reloadButton.setVisibility(View.VISIBLE);
                emptyTipsView.setText(R.string.network_error);
            } else {
                reloadButton.setVisibility(View.GONE);
                emptyTipsView.setText("暂无数据");
            }
            adapter.setEmptyView(emptyView);
        }
    }

    private void onRefresh() {
        isRefreshing = true;
        loadType = 1;
        // Resetting the cursor together with isRefreshing means the request and its response
        // handling both treat this as page one.
        requestId = "0";
        loadMeetList();
    }

    private void onLoadMore() {
        // Keeps requestId, so buildListParams sends the cursor taken from the last page received.
        isRefreshing = false;
        loadType = 2;
        loadMeetList();
    }


    private HashMap<String, String> buildListParams() {

        HashMap<String, String> map = new HashMap<>();
        // For example, after a first page whose last row has _request_id "57", a load-more sends
        // _request_id "57" with _rows "20".
        if (isRefreshing) {
            map.put("_request_id", "0");
        } else {
            map.put("_request_id", requestId);
        }
        // Page size requested from the server; each page is 20 rows.
        map.put("_rows", "20");
        return map;
    }


    @OnClick({R.id.btn_bottom, R.id.iv_historical, R.id.iv_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_bottom:
                // The loading dialog is dismissed in every success and failure callback of both
                // requests below, so it never stays on screen.
                mainActivity.showLoadingDialog();
                // isMeet stays null until a status response with code "0" arrives. True means the
                // user is currently shown, so the click cancels; false or not yet known means the
                // click adds.
                if (Boolean.TRUE.equals(isMeet)) {
                    HttpClient.getInstance().request(new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            mainActivity.dismissLoadingDialog();
                            BaseBean baseBean = gson.fromJson((String) result, BaseBean.class);
                            if (baseBean.getCode().equals("0")) {
                                loadMeetStatus();
                                // Starts over from the first page, even after a load-more.
                                onRefresh();
                            } else {
                                ToastUtils.show(getActivity(), baseBean.getMsg());
                            }
                        }

                        @Override
                        public void onFail(Object error) {
                            mainActivity.dismissLoadingDialog();
                        }
                    }, "post", new HashMap<String, String>(), "api/home.Meet/cancel");
                } else {
                    HttpClient.getInstance().request(new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            mainActivity.dismissLoadingDialog();
                            BaseBean baseBean = gson.fromJson((String) result, BaseBean.class);
                            if (baseBean.getCode().equals("0")) {
                                loadMeetStatus();
                                // Same follow-up as cancel: refresh the button state from the
                                // server rather than flipping isMeet locally, then reload the list
                                // from page one.
                                onRefresh();
                            } else {
                                // Shows the server's own message for any non-zero code.
                                ToastUtils.show(getActivity(), baseBean.getMsg());
                            }
                        }

                        @Override
                        public void onFail(Object error) {
                            mainActivity.dismissLoadingDialog();
                        }
                    }, "post", new HashMap<String, String>(), "api/home.Meet/add");
                }

                break;
            case R.id.iv_historical:
                //历史相遇
                startActivity(new Intent(mainActivity, LikeActivity.class));
                break;
            case R.id.iv_more:
                //更多相遇
                startActivity(new Intent(mainActivity, ExmineMoreActivity.class));
                break;
        }
    }

}
