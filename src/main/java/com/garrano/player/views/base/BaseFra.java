/*
 * Fragment base that inflates the layout named by xLayout without attaching it, then runs xViews
 * and xData and returns the view. getFraView returns null until onCreateView has run; inside
 * xViews and xData it already holds the inflated view.
 */
package com.garrano.player.views.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类
 */
public abstract class BaseFra extends Fragment {
    private View mFraView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mFraView = inflater.inflate(xLayout(), container, false);
        // The views are set up before the data is loaded into them.
        xViews();
        xData();
        return mFraView;
    }

    public View getFraView() {
        return mFraView;
    }

    //设置布局
    public abstract int xLayout();

    //初始化控件
    public abstract void xViews();

    //加载数据
    public abstract void xData();
}
