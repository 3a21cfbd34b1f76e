/*
 * Shows the page from the URL extra in a WebView with pull-to-refresh. init shows a titled toolbar
 * with an online/offline label only when a screenTitle extra is given, then configures the
 * WebView. It loads the page through loadUrl, which first completes a URL whose show code
 * parameter is left empty.
 */
package com.mireto.activity.activity;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mireto.activity.R;
import com.mireto.activity.db.AccountDB;
import com.mireto.activity.model.AccountInfo;
import com.mireto.activity.util.AppLogger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class Browser extends Base {

    @ViewById
    Toolbar toolbar;
    @ViewById
    ProgressBar progressBar;
    @ViewById
    SwipeRefreshLayout refreshLayout;
    @ViewById
    WebView webView;
    @Extra("URL")
    String url;
    @Extra
    String screenTitle;
    @Bean
    AccountDB accountDB;

    @AfterViews
    void init() {

        if (screenTitle != null) {
            toolbar.setTitle("");
            ((TextView) (toolbar.findViewById(R.id.title_tw))).setText(screenTitle);
            // Copies the current internet flag into isLiveSync before that same flag picks the
            // status label.
            pref.edit().isLiveSync().put(pref.isInternet().get()).apply();
            if (pref.isInternet().get()) {
                ((TextView) (toolbar.findViewById(R.id.status_tw))).setText("Online");
                ((TextView) (toolbar.findViewById(R.id.status_tw))).setTextColor(Color.GREEN);
            } else {
                ((TextView) (toolbar.findViewById(R.id.status_tw))).setText("offline");
                ((TextView) (toolbar.findViewById(R.id.status_tw))).setTextColor(Color.RED);
            }
            toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } else {
            // Without a title the toolbar is hidden and no action bar is set.
            toolbar.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The first load prefers cached content and goes to the network only when nothing is
        // cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull switches to the normal cache rules so the page is fetched again; the
                // spinner is cleared as soon as the load starts, not when it ends.
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                loadUrl();
                refreshLayout.setRefreshing(false);
            }
        });
        loadUrl();
    }

    /**
     * Reads and may extend the url field, so the show code is appended on the first call only:
     * once filled, the URL no longer ends with "showcode=" and later refreshes reuse it.
     */
    void loadUrl() {

        // Complete URLs that end with an empty show code parameter
        if (url.endsWith("showcode=")) {
            // The account's show code comes first; with no account, the appended value depends on
            // the login flag, a fixed code when logged in and the literal text "(null)" otherwise.
            AccountInfo accountInfo = accountDB.find();
            if (accountInfo != null) {
                AppLogger.log("show code::" + accountInfo.showCode);
                url += accountInfo.showCode;
            } else {
                if (pref.isLoggedIn().get()) {
                    url += "mmed102";
                } else {
                    url += "(null)";
                }
            }
        }

        AppLogger.log("Loading url: " + url);
        webView.loadUrl(url);
    }
}
