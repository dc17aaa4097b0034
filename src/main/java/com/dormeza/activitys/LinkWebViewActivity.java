/*
 * Shows the page from the "url" intent extra in a WebView, with a progress bar that is hidden once
 * loading finishes and a back button that closes the screen.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormeza.gangxinapp.R;

public class LinkWebViewActivity extends Activity {
    private WebView view;
    private ImageView back;
    private TextView title;
    private ProgressBar waitBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_link_webview);
        waitBar = (ProgressBar) findViewById(R.id.wait);
        String url = getIntent().getStringExtra("url");
        back = (ImageView) findViewById(R.id.top_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.top_title);
        title.setText(R.string.app_name);
        view = (WebView) findViewById(R.id.load_web);
        view.loadUrl(url);
        view.setWebViewClient(new webViewClient());
    }

    /**
     * Keeps link taps inside this WebView: shouldOverrideUrlLoading loads the new address itself
     * and returns true, so the link is not passed to another app.
     */
    class webViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // The bar is only ever hidden, never shown again, so later pages load without it.
            waitBar.setVisibility(View.GONE);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            waitBar.setVisibility(View.GONE);
        }
    }
}
