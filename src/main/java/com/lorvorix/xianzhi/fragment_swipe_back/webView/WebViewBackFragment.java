/*
 * Hosts a WebView for the url given to newInstance. onCreate reads the argument, onCreateView
 * builds the toolbar and the web view, and onDestroyView releases the view. The page's own title
 * replaces the toolbar title. When a backend is configured, only the scheme and host of the url
 * are swapped before loading.
 */
package com.lorvorix.xianzhi.fragment_swipe_back.webView;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvorix.xianzhi.R;
import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;

import indi.shengl.util.BaseCommon;

/**
 * 网页：标题栏显示网页标题，页内链接仍在本页打开；地址为空时什么也不加载。
 * 设置了 xianzhi.backend（或环境变量 XIANZHI_BACKEND）时，网页从那里取，路径和参数不变。
 */
public class WebViewBackFragment extends BaseBackFragment {

    WebView web_view;
    /**
     * Starts as "" and is replaced in onCreate. Because newInstance always stores the "url" key,
     * the argument value is used whenever arguments exist.
     */
    String url = "";

    public static WebViewBackFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        WebViewBackFragment fragment = new WebViewBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_web_view, container, false);

        initToolbarNav(view);
        initView(view);

        return attachToSwipeBack(view);
    }

    private void initView(View view) {
        web_view = (WebView) view.findViewById(R.id.web_view);
        // JavaScript is enabled so that scripted pages work inside this view.
        web_view.getSettings().setJavaScriptEnabled(true);
        // 设置了 WebViewClient，点链接就在本 WebView 里打开，不跳浏览器
        web_view.setWebViewClient(new WebViewClient());
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Every title the page reports overwrites the toolbar title, so it follows in-page
                // navigation.
                setTitle(title);
            }
        });

        if (!BaseCommon.empty(url)) {
            // The system property wins; the environment variable is read only when the property is
            // empty.
            String backend = System.getProperty("xianzhi.backend");
            if (BaseCommon.empty(backend)) {
                backend = System.getenv("XIANZHI_BACKEND");
            }
            if (!BaseCommon.empty(backend)) {
                Uri uri = Uri.parse(url);
                url = backend.replaceAll("/+$", "") + uri.getEncodedPath()
                        + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
            }
            web_view.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is destroyed with the fragment's view and the field is cleared. Nothing may
        // touch web_view after this point until onCreateView runs again.
        web_view.destroy();
        web_view = null;
    }
}
