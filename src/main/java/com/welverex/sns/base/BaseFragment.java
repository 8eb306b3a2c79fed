package com.welverex.sns.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base page: onCreateView takes the view from createContentView, then initListener and initData
 * run on it.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract View createContentView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView();
        initListener();
        initData();
        return view;
    }

    protected void initListener() {
    }

    protected void initData() {
    }
}
