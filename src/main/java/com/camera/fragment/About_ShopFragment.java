/*
 * A shop screen: a header without a back button over a WebView that loads the fixed shop URL with
 * JavaScript enabled.
 */
package com.camera.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentevex.R;
import com.camera.component.HeaderBar;

public class About_ShopFragment  extends BaseFragment {
    private static final String shop_url = "https://shop.example";

    private WebView shop_view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_shop_screen, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_about_shoping_version));
        header_bar.hideBack();

        shop_view = (WebView) view.findViewById(R.id.shop_view);
        shop_view.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing URLs
        // to another app. The WebChromeClient gives the page a client for its UI callbacks.
        shop_view.setWebViewClient(new WebViewClient());
        shop_view.getSettings().setJavaScriptEnabled(true);
        // Loading starts each time the view is created. Nothing is saved, so a recreated view
        // reloads the page.
        shop_view.loadUrl(shop_url);
    }
}
