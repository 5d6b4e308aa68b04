package com.camera.activity;

import android.os.Bundle;

import com.camera.presenter.BasePresenter;

/**
 * Binds a presenter to this activity in onCreate and unbinds it in onDestroy. Subclasses must
 * implement V, because this is cast to V unchecked.
 */
public abstract class MvpBaseActivity<V, T extends BasePresenter<V>> extends BaseActivity {

    protected T mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter runs after super.onCreate, so it can use what the base activity sets up.
        // It must not return null, because bindView is called on the result at once.
        mPresenter = createPresenter();
        // The application context is passed on so the presenter does not hold the activity.
        mPresenter.bindView((V) this, getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is unbound after the base onDestroy, so the view stays bound until the
        // activity has finished its own teardown.
        mPresenter.unBindView();
    }

    protected abstract T createPresenter();
}
