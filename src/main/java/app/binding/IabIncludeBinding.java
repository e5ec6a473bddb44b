package app.binding;

import android.view.View;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import org.jetbrains.annotations.NotNull;

/**
 * The Boost header of the discovery preferences screen (pager, its indicator and title), bound from the screen's root.
 */
public final class IabIncludeBinding implements ViewBinding {

    @NotNull
    public final View rootView;

    @NotNull
    public final ViewPager2 headerVp;

    @NotNull
    public final TabLayout headerVpIndicator;

    @NotNull
    public final TextView iabTitle;

    public IabIncludeBinding(@NotNull View rootView, @NotNull ViewPager2 headerVp, @NotNull TabLayout headerVpIndicator, @NotNull TextView iabTitle) {
        this.rootView = rootView;
        this.headerVp = headerVp;
        this.headerVpIndicator = headerVpIndicator;
        this.iabTitle = iabTitle;
    }

    @Override @NotNull
    public View getRoot() {
        return rootView;
    }
}
