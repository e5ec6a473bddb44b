package androidx.appcompat.widget;

/** AppCompat's PopupMenu under the minified name d1_2: a_2 is its menu item click listener. */
public final class d1_2 {
    private d1_2() {
    }

    /** PopupMenu.OnMenuItemClickListener (onMenuItemClick). */
    public interface a_2 extends PopupMenu.OnMenuItemClickListener {
    }
}
