/*
 * Loads the meet history once when the screen starts and shows it as FollowAdapter rows, or an
 * empty-state text instead. initView must create and attach the adapter before initData runs
 * loadHistory, because the answer is written into that adapter. Loading is shown for the request
 * and hidden on both success and failure.
 */
package com.welverex.sns.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.adapter.FollowAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.FansBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.net.HttpClient;
import com.welverex.sns.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Meet history: the users I invited, one FollowAdapter row each.
 */
public class LikeActivity extends BaseActivity {

    @BindView(R.id.like_rv)
    RecyclerView rvLike;
    @BindView(R.id.like_empty_tv)
    TextView tvEmpty;

    private FollowAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_like;
    }

    @Override
    public void initView() {
        super.initView();
        adapter = new FollowAdapter();
        rvLike.setLayoutManager(new LinearLayoutManager(this));
        rvLike.setAdapter(adapter);
    }

    @Override
    public void initData() {
        super.initData();
        loadHistory();
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    private void loadHistory() {
        HashMap<String, String> params = new HashMap<>();
        // Sends one request with _rows 20; nothing here asks for further pages.
        params.put("_request_id", "0");
        params.put("_rows", "20");
        showLoading();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                hideLoading();
                Type type = new TypeToken<BaseListBean<FansBean>>() {
                }.getType();
                // The raw answer is a JSON string, parsed through a TypeToken so that the generic
                // FansBean item type survives.
                BaseListBean<FansBean> bean = new Gson().fromJson((String) result, type);
                // Code "0" means success. Any other code shows the server message and leaves the
                // list as it was.
                if ("0".equals(bean.getCode())) {
                    List<FansBean> list = bean.getData().getList();
                    adapter.setNewData(list);
                    // A null or empty list swaps the list for the empty text. For example, an
                    // empty list makes tvEmpty visible and hides rvLike.
                    boolean empty = list == null || list.isEmpty();
                    tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
                    rvLike.setVisibility(empty ? View.GONE : View.VISIBLE);
                } else {
                    ToastUtils.show(LikeActivity.this, bean.getMsg());
                }
            }

            @Override
            public void onFail(Object error) {
                hideLoading();
                ToastUtils.show(LikeActivity.this, R.string.network_error);
            }
        }, "post", params, "api/home.Meet/history");
    }
}
