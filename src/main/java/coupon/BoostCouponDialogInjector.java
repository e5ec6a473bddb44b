package coupon;

import app.menu.BoostCouponDialog;

/**
 * Injector for BoostCouponDialog, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface BoostCouponDialogInjector {
    void injectBoostCouponDialog(BoostCouponDialog target);
}
