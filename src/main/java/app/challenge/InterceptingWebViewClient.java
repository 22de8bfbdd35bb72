/*
 * Answers WebView resource requests with an empty response so that the WebView does not load them
 * itself. Both shouldInterceptRequest overloads turn the request into a Uri and pass it to
 * createResponse. createResponse uses matchesTarget to decide whether to log the URI, then returns
 * a zero-length body typed by a decoded MIME string and the SdkClient charset.
 */
package app.challenge;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

import app.util.StringDecoder;

public class InterceptingWebViewClient extends WebViewClient {

  /** {@inheritDoc} */
  @Override
  public void onPageFinished(WebView pageWebView, String sURL) {
    super.onPageFinished(pageWebView, sURL);
  }

  /** {@inheritDoc} */
  @SuppressWarnings("deprecation")
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url)
  {
    // Returning null lets the WebView load the resource normally, so a null URL is passed through
    // instead of being parsed.
    if (url == null) return null;

    Uri resourceUri = Uri.parse(url);
    return createResponse(resourceUri);
  }

  /** {@inheritDoc} */
  @SuppressLint("NewApi")
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
  {
    Uri resourceUri = request.getUrl();
    return createResponse(resourceUri);
  }

  public boolean matchesTarget(Uri resourceUri) {
    // The host, scheme and path must all match, ignoring case; a null part from the Uri makes
    // equalsIgnoreCase return false.
    return StringDecoder.decodeIndexed(3, "").equalsIgnoreCase(resourceUri.getHost()) &&
        StringDecoder.decodeIndexed(6, "").equalsIgnoreCase(resourceUri.getScheme()) &&
        StringDecoder.decodeIndexed(1071, "").equalsIgnoreCase(resourceUri.getPath());
  }

  public final WebResourceResponse createResponse(Uri resourceUri) {
    // Only URIs that fail matchesTarget and have a path are logged; the response below is the same
    // either way.
    if (!matchesTarget(resourceUri) && resourceUri.getPath() != null)
      SdkClient.INSTANCE.logInfo(StringDecoder.decode("", 105) + resourceUri.toString());
    return new WebResourceResponse(StringDecoder.decode("", 5), SdkClient.charset.toString(), new ByteArrayInputStream(new byte[]{}));
  }
}
