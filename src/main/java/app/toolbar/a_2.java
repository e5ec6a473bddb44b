/*
 * Declares an abstract set of hooks that subclasses must supply, alongside optional ones that
 * default to false, no action or a null ActionMode. The nested layout params carry one extra int,
 * a, and the nested interface has a single callback.
 */
package app.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class a_2 {
    public boolean a() {
        return false;
    }

    public abstract boolean b();

    public abstract void c(boolean value);

    public abstract int d();

    public abstract Context e();

    public boolean f() {
        return false;
    }

    public abstract void g();

    public void h() {
    }

    public abstract boolean i(int keyCode, KeyEvent event);

    public boolean j(KeyEvent event) {
        return false;
    }

    public boolean k() {
        return false;
    }

    public abstract void l(ConstraintLayout view, a_3 params);

    public abstract void m(boolean value);

    public abstract void n(boolean value);

    public abstract void o();

    public abstract void p();

    public abstract void q();

    public abstract void r();

    public abstract void s(boolean value);

    public abstract void t(boolean value);

    public abstract void u(CharSequence text);

    public androidx.appcompat.view.ActionMode v(androidx.appcompat.view.ActionMode.Callback callback) {
        return null;
    }

    /**
     * Margin layout params with one extra int a. Each constructor sets it, and it is 0 unless a
     * source or attribute gives another value.
     */
    public static class a_3 extends ViewGroup.MarginLayoutParams {
        public int a;

        public a_3(Context context, AttributeSet attrs) {
            super(context, attrs);
            a = 0;
            // Reads index 0 of the ActionBarLayout styleable into a, defaulting to 0, and recycles
            // the array once it has been read.
            TypedArray array = context.obtainStyledAttributes(attrs, androidx.appcompat.R.styleable.ActionBarLayout);
            a = array.getInt(0, 0);
            array.recycle();
        }

        public a_3(int width, int height) {
            super(width, height);

            // Gravity.START | Gravity.CENTER_VERTICAL
            a = 8388627;
        }

        /**
         * Copying from another a_3 keeps its a, while the generic ViewGroup.LayoutParams
         * constructor below resets a to 0.
         */
        public a_3(a_3 source) {
            super(source);
            a = 0;
            a = source.a;
        }

        public a_3(ViewGroup.LayoutParams source) {
            super(source);
            a = 0;
        }
    }

    public interface b_2 {
        void a();
    }
}
