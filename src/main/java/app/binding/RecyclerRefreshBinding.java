/*
 * Holds a CoordinatorLayout root with a RecyclerView and a SwipeRefreshLayout, and returns the
 * root from getRoot.
 */
package app.binding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import layoutbinding.LayoutBinding;

public final class RecyclerRefreshBinding implements LayoutBinding {

    public final CoordinatorLayout rootView;

    public final RecyclerView recyclerView;

    public final SwipeRefreshLayout refreshLayout;

    public RecyclerRefreshBinding(CoordinatorLayout rootView, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;

    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
