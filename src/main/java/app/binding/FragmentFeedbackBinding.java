package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import org.jetbrains.annotations.NotNull;

/**
 * The feedback form (layout fragment_feedback), built by FeedbackInflater from the views it looked up itself.
 */
public final class FragmentFeedbackBinding implements ViewBinding {

    @NotNull
    public final LinearLayout rootView;

    @NotNull
    public final EditText messageEt;

    public FragmentFeedbackBinding(@NotNull LinearLayout rootView, @NotNull EditText messageEt) {
        this.rootView = rootView;
        this.messageEt = messageEt;
    }

    @Override @NotNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
