package com.midavel.mobibike;

import android.os.Bundle;
import android.webkit.WebView;

import com.midavel.mobibike.utils.MobibikeBaseActivity;

/**
 * Page screen for ClientApi.ACTION: shows the intent's http(s) address under the title bar.
 */
public class ActivityWebPage extends MobibikeBaseActivity {

    WebView web_page_webview = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        configToolBar(getString(R.string.web_page_title),
                R.drawable.up_arrow_style);

        web_page_webview = (WebView) findViewById(R.id.web_page_webview);
        web_page_webview.loadUrl(getIntent().getData().toString());
    }
}
