package app.binding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import org.jetbrains.annotations.NotNull;

/**
 * The coupon dialog (layout dialogfragment_coupon_code), built by DialogFragmentCouponCode from views it looked up itself.
 */
public final class CouponCodeBinding implements ViewBinding {

    @NotNull
    public final FrameLayout rootView;

    @NotNull
    public final Button cancelBtn;

    @NotNull
    public final ImageView closeBtn;

    @NotNull
    public final EditText couponEt;

    @NotNull
    public final TextView errorTv;

    @NotNull
    public final Button nextBtn;

    public CouponCodeBinding(@NotNull FrameLayout rootView, @NotNull Button cancelBtn, @NotNull ImageView closeBtn, @NotNull EditText couponEt, @NotNull TextView errorTv, @NotNull Button nextBtn) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
        this.closeBtn = closeBtn;
        this.couponEt = couponEt;
        this.errorTv = errorTv;
        this.nextBtn = nextBtn;
    }

    @Override @NotNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
