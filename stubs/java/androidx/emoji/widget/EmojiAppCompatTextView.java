// Stand-in for androidx.emoji's EmojiAppCompatTextView, because androidx.emoji (the pre-emoji2
// library) is not served here. An AppCompatTextView: with emoji2 (served, set up by the app's
// EmojiCompat init) AppCompatTextView already draws emoji the same way.
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EmojiAppCompatTextView extends AppCompatTextView {
    public EmojiAppCompatTextView(Context context) {
        super(context);
    }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
