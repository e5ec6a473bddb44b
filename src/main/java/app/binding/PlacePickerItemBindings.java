package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Written for the build: the row bindings of the place picker list (item_place_picker and
 * item_place_picker_extended), which PlacePickerActivity builds itself. [variant] is the layout
 * variant number the caller passes.
 */
public final class PlacePickerItemBindings {
    private PlacePickerItemBindings() {}

    /** A place: title, subtitle and the choose button. */
    public static final class Item implements ViewBinding {
        @NonNull public final ConstraintLayout root;
        @NonNull public final Button button;
        @NonNull public final TextView subtitle;
        @NonNull public final TextView title;
        public final int variant;

        public Item(@NonNull ConstraintLayout root, @NonNull Button button,
                @NonNull TextView subtitle, @NonNull TextView title, int variant) {
            this.root = root;
            this.button = button;
            this.subtitle = subtitle;
            this.title = title;
            this.variant = variant;
        }

        @Override
        @NonNull
        public ConstraintLayout getRoot() {
            return root;
        }
    }

    /** The footer: the button that loads more places. */
    public static final class Footer implements ViewBinding {
        @NonNull public final FrameLayout root;
        @NonNull public final Button extendBtn;
        public final int variant;

        public Footer(@NonNull FrameLayout root, @NonNull Button extendBtn, int variant) {
            this.root = root;
            this.extendBtn = extendBtn;
            this.variant = variant;
        }

        @Override
        @NonNull
        public FrameLayout getRoot() {
            return root;
        }
    }
}
