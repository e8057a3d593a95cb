/*
 * Shows a web page in an embedded WebView under a header title, taking the address from the
 * "webURL" extra and the header text from the "title" extra; JavaScript is enabled before loading,
 * and the optional back button calls the inherited goBack.
 */
package com.fenroza.app.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenroza.app.MainActivity;
import com.makefriends.status.video.R;

public class WebViewActivity  extends MainActivity {
    Context context2;
    /**
     * Stays empty unless the intent carries a "title" extra, so the header then shows no text.
     */
    String title = "";

    String url;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Bundle args = getIntent().getExtras();
        if (args != null) {
            if (args.containsKey("webURL"))
                url = args.getString("webURL");
            if (args.containsKey("title"))
                title = args.getString("title");
        }
        if (url == null)
            finish();
        context2 = this;
        WebView wv=(WebView)findViewById(R.id.webView);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(url);

        TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setText(title);

        View backButton = findViewById(R.id.back_button);
        // The layout may have no back_button view, so the listener is attached only when one is
        // found.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }
}
