package app.binding;

import android.view.View;
import android.webkit.WebView;

import layoutbinding.LayoutBinding;

/**
 * Pairs two WebViews; the first serves as the binding's root view.
 */
public final class WebViewBinding implements LayoutBinding {

    public final WebView webViewOne;

    public final WebView webViewTwo;

    public WebViewBinding(WebView webViewOne, WebView webViewTwo) {
        this.webViewOne = webViewOne;
        this.webViewTwo = webViewTwo;

    }

    @Override
    public View getRoot() {
        return webViewOne;
    }
}
