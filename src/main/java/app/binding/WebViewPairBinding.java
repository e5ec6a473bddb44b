/*
 * Holds a WebView root and a second WebView, primaryWebView, both given by the caller. getRoot
 * returns the root, and a caller that passes the same WebView twice gets one object under both
 * fields.
 */
package app.binding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import ui.RootBinding;

public final class WebViewPairBinding implements RootBinding {
  @NonNull
  public final WebView rootView;

  @NonNull
  public final WebView primaryWebView;

  public WebViewPairBinding(@NonNull WebView rootView, @NonNull WebView primaryWebView) {
    this.rootView = rootView;
    this.primaryWebView = primaryWebView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
