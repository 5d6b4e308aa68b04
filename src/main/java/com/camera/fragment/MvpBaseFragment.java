/*
 * Base for fragments that own a presenter: onCreate captures the context, builds the presenter
 * through the subclass's createPresenter and binds this fragment to it as the view, and onDestroy
 * unbinds it.
 */
package com.camera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.camera.presenter.BasePresenter;

public abstract class MvpBaseFragment<V, T extends BasePresenter<V>> extends BaseFragment {
    public static boolean isMatchCode = false; //用于判断是否经过配对的标志
    public static boolean isDelete = false; //用于标识是否可以执行删除操作，true：可以执行，false：不可以执行

    protected T mPresenter;
    protected Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        mPresenter = createPresenter();
        // The unchecked cast to V relies on each subclass implementing its view interface, as both
        // fragments here implement ICameraMsgView.
        mPresenter.bindView((V) this, context.getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unBindView();
    }

    protected abstract T createPresenter();
}
