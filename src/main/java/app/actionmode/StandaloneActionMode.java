/*
 * Drives an action mode whose title, subtitle and custom view are shown by a supplied
 * ActionBarContextView, with a menu built once in the constructor. Menu events come back through a
 * and b: a forwards item clicks to the callback's onActionItemClicked, and b re-runs invalidate
 * and then calls n on the context view's presenter when one exists. finish notifies the callback
 * once, and later calls are ignored.
 */
package app.actionmode;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuPresenter;

import java.lang.ref.WeakReference;

public final class StandaloneActionMode extends ActionMode implements androidx.appcompat.view.menu.f_2.a_2 {
    public Context context;
    public ActionMode.Callback callback;
    public ActionBarContextView contextView;
    public androidx.appcompat.view.menu.f_2 menu;
    public boolean finished;
    public WeakReference<View> customViewRef;

    public StandaloneActionMode(Context context, ActionBarContextView contextView,
            ActionMode.Callback callback) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;

        // The menu is created with the context view's context, not the constructor's; this
        // instance is stored as its e and its l is set to 1 before any callback runs.
        this.menu = new androidx.appcompat.view.menu.f_2(contextView.getContext());
        this.menu.l = 1;
        this.menu.e = this;
    }

    @Override
    public void setTitle(CharSequence title) {
        contextView.setTitle(title);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        this.e = titleOptional;
        contextView.setTitleOptional(titleOptional);
    }

    @Override
    public void setCustomView(View view) {
        contextView.setCustomView(view);
        // Only a weak reference is kept, so getCustomView can return null once the view is
        // collected even though it was set; passing null clears the reference.
        customViewRef = (view != null) ? new WeakReference<View>(view) : null;
    }

    @Override
    public void setTitle(int resId) {
        // Resource ids are resolved through the constructor's context, while the menu and the
        // inflater use the context view's context.
        setTitle(context.getString(resId));
    }

    @Override
    public CharSequence getTitle() {
        return contextView.getTitle();
    }

    @Override
    public void setSubtitle(int resId) {
        setSubtitle(context.getString(resId));
    }

    @Override
    public CharSequence getSubtitle() {
        return contextView.getSubtitle();
    }

    @Override
    public View getCustomView() {
        return customViewRef != null ? customViewRef.get() : null;
    }

    @Override
    public void invalidate() {
        callback.c(this, menu);
    }

    @Override
    public void finish() {
        // The finished flag makes finish idempotent, so onDestroyActionMode runs at most once per
        // instance.
        if (finished) {
            return;
        }
        finished = true;
        callback.onDestroyActionMode(this);
    }

    @Override
    public androidx.appcompat.view.menu.f_2 getMenu() {
        return menu;
    }

    @Override
    public boolean isTitleOptional() {
        return contextView.v;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A fresh inflater is created on every call.
        return new StandaloneMenuInflater(contextView.getContext());
    }

    @Override
    public boolean a(androidx.appcompat.view.menu.f_2 menu, MenuItem item) {
        return callback.onActionItemClicked(this, item);
    }

    @Override
    public void b(androidx.appcompat.view.menu.f_2 menu) {
        invalidate();
        ActionMenuPresenter presenter = contextView.g;
        if (presenter != null) {
            presenter.n();
        }
    }
}
