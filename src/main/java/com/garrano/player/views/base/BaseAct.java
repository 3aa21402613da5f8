/*
 * Abstract activity base whose onCreate optionally drops the title bar, installs the subclass
 * layout, then calls xCreate with the saved state.
 */
package com.garrano.player.views.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

/**
 * Activity基类
 */
public abstract class BaseAct extends AppCompatActivity {
    //activity初始化
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this check comes before the
        // layout is set.
        if (setNoActionBar()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(setLayout());
        xCreate(savedInstanceState);
    }

    //设置布局
    public abstract int setLayout();

    //设置是否没有上角title
    public abstract boolean setNoActionBar();

    //处理
    public abstract void xCreate(Bundle savedInstanceState);
}
