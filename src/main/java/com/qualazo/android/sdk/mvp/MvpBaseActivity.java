package com.qualazo.android.sdk.mvp;

import android.os.Bundle;

import com.qualazo.android.sdk.base.BaseActivity;

/**
 * An activity that owns its presenter, made before the activity's own onCreate runs.
 */
public abstract class MvpBaseActivity<P> extends BaseActivity {
    protected P presenter;

    protected abstract P createPresenter();

    public P getMvpPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }
}
