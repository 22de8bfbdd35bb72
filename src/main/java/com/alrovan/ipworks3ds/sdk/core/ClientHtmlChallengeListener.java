/*
 * Shows the ACS HTML of the SdkClient engine's current session in a WebView and turns each
 * intercepted request that carries a query string into an answer for startAuthentication. onCreate
 * sets up the challenge view first, then installs the intercepting client before loading the HTML,
 * so the page's first requests are already seen.
 */
package com.alrovan.ipworks3ds.sdk.core;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.challenge.ChallengeActivity;
import app.challenge.InterceptingWebViewClient;
import app.challenge.SdkClient;

/*
 * Shows the ACS HTML and submits the form data that its page sends.
 */
public class ClientHtmlChallengeListener extends ChallengeActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupChallengeView(this, this, null);

        webView = new WebView(this);
        webView.setWebViewClient(new FormDataClient());
        setContentView(webView);
        webView.loadDataWithBaseURL(null, SdkClient.INSTANCE.getEngine().session.impl.acsHTML.getValue(),
                "text/html", SdkClient.charset.name(), null);
    }

    public void submitAnswer(String answer, AppCompatActivity activity) {
        startAuthentication(answer, activity, false);
    }

    public class FormDataClient extends InterceptingWebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String formData = request.getUrl().getQuery();
            // The whole query string is the answer, e.g. "code=1234" for a request to
            // page?code=1234; requests without a query are only passed on to super.
            if (formData != null) {
                submitAnswer(formData, ClientHtmlChallengeListener.this);
            }
            return super.shouldInterceptRequest(view, request);
        }
    }
}
