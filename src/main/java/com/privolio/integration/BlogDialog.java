/*
 * Shows a web page in a full-screen, untitled dialog with a transparent background. The page, its
 * container and the close button stay hidden while a progress spinner shows, and they appear once
 * loading finishes. A load error closes the dialog and shows a toast. BlogWebClient drives these
 * changes from WebView callbacks and uses the views that onCreate creates.
 */
package com.privolio.integration;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elravo.enchantedrealm.util.i18n;

import net.hockeyapp.android.R;

public class BlogDialog extends Dialog {

    private ProgressDialog mSpinner;
    private String blogUrl;
    private Button closeBtn;
    private FrameLayout webContainer;
    private WebView webView;

    public BlogDialog(Context context, String blogUrl) {
        super(context);
        // The window feature is requested before setContentView, which Android requires; calling
        // it afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.blog_dialog);
        this.blogUrl = blogUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built here rather than in the constructor; the content view set in the
        // constructor is what lets findViewById find the close button and container.
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(i18n.getString(R.string.blog_dialog_loading_text));
        webView = new WebView(getContext());
        webView.setWebViewClient(new BlogWebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(blogUrl);
        closeBtn = (Button) findViewById(R.id.blog_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        webContainer = (FrameLayout) findViewById(R.id.web_container);
        webContainer.addView(webView);
        // Everything starts hidden so the user sees only the spinner until onPageFinished reveals
        // the page.
        webContainer.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);
        closeBtn.setVisibility(View.INVISIBLE);
    }


    public class BlogWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start shows the spinner again, including later navigations inside the
            // page.
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mSpinner.dismiss();
            webView.setVisibility(View.VISIBLE);
            webContainer.setVisibility(View.VISIBLE);
            closeBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Closes the whole dialog on any load error, not just the spinner.
            dismiss();
            Toast.makeText(getContext(), i18n.getString(R.string.blog_dialog_nointernet_text), Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
