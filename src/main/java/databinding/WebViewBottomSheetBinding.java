package databinding;

import android.view.View;
import android.widget.ImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import de.tallator.bibflirt.utils.ObservableWebView;
import org.jetbrains.annotations.NotNull;

/**
 * The web page sheet (layout web_view_bottom_sheet), built by WebViewBindingFunction from views it looked up itself.
 */
public final class WebViewBottomSheetBinding implements ViewBinding {

    @NotNull
    public final ConstraintLayout rootView;

    @NotNull
    public final ImageView closeBtn;

    @NotNull
    public final ObservableWebView webView;

    public WebViewBottomSheetBinding(@NotNull ConstraintLayout rootView, @NotNull ImageView closeBtn, @NotNull ObservableWebView webView) {
        this.rootView = rootView;
        this.closeBtn = closeBtn;
        this.webView = webView;
    }

    @Override @NotNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
