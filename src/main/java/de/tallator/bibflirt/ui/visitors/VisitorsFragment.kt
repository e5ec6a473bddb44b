/*
 * Shows the visitor list in a three-column staggered grid with pull-to-refresh and acts as the
 * view for VisitorsPresenter. The presenter is started in onViewCreated after the adapter exists,
 * and its results come back through showVisitors and updateVisitor, which change the adapter's
 * list in place. Leaving the page, either by being hidden through setUserVisibleHint or by view
 * destruction, marks new visitors as seen. A successful result for request code 732 makes the
 * presenter send a reveal request for its pending user.
 */
package de.tallator.bibflirt.ui.visitors

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentVisitorsBinding
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor
import de.tallator.bibflirt.ui.base.BaseMvpFragment
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.utils.viewBinding
import java.util.Collections

class VisitorsFragment : BaseMvpFragment<VisitorsView, VisitorsPresenter>(R.layout.fragment_visitors), VisitorsView,
  MainActivity.ScrollToTopListener {

  val binding by viewBinding(FragmentVisitorsBinding::bind)
  private lateinit var visitorsAdapter: VisitorsAdapter

  /**
   * Animates back to the first tile, while scrollToTop below jumps there at once; both skip the
   * work while the fragment is detached.
   */
  override fun smoothScrollToTop() {
    if (isAdded) {
      binding.recyclerView.smoothScrollToPosition(0)
    }
  }

  override fun openActivityForResult(activityClass: Class<out Activity>, requestCode: Int) {
    startActivityForResult(Intent(context, activityClass), requestCode)
  }

  /**
   * Clears the adapter's list and fills it again from the given list, which is also changed, so
   * the caller must pass a mutable list it does not reuse.
   */
  override fun showVisitors(visitors: MutableList<ModelRealmVisitor>) {
    visitorsAdapter.visitors.clear()
    visitorsAdapter.firstItemHidden = false
    // With [A, B, C] the adapter gets [B, A, C]. Because firstItemHidden is reset above, only a
    // single visitor ends up hidden.
    if (visitors.size > 1) {
      Collections.swap(visitors, 0, 1)
    } else if (visitors.size == 1) {
      // A single visitor is shown twice
      visitorsAdapter.firstItemHidden = true
      // The caller's list grows to two entries of the same object, and the adapter is told through
      // firstItemHidden, which hides the first of the two.
      visitors.add(visitors[0])
    }
    visitorsAdapter.visitors.addAll(visitors)
    visitorsAdapter.notifyDataSetChanged()
    // The refresh spinner is only stopped while the fragment is attached, because the binding
    // needs the view.
    if (isAdded) {
      binding.srl.isRefreshing = false
    }
  }

  override fun setVisitorClickListener(visitorClickListener: VisitorsAdapter.OnVisitorClickListener) {
    visitorsAdapter.clickListener = visitorClickListener
  }

  override fun createPresenter(): VisitorsPresenter {
    return VisitorsPresenter()
  }

  /**
   * Only the first entry whose user_id matches is swapped for the new object, at the same index,
   * and only that row is rebound; the break stops the scan there.
   */
  override fun updateVisitor(visitor: ModelRealmVisitor) {
    val items = visitorsAdapter.visitors
    val size = items.size
    for (i in 0 until size) {
      if (items[i].user_id == visitor.user_id) {
        items.removeAt(i)
        items.add(i, visitor)
        visitorsAdapter.notifyItemChanged(i)
        break
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // 732 is the request code the presenter uses when it opens InviteFriendsVisitorActivity.
    if (Activity.RESULT_OK == resultCode && 732 == requestCode) {
      // Requested via InviteFriendsVisitorActivity
      presenter.makeRevealedRequest(null)
    }
  }

  override fun onDestroyView() {
    // Save that we saw new visitors
    presenter.markNewVisitorsSeen()

    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Three vertical columns.
    binding.recyclerView.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
    visitorsAdapter =
        VisitorsAdapter(activity!!)
    binding.recyclerView.adapter = visitorsAdapter
    binding.srl.setOnRefreshListener { presenter.requestVisitors() }

    // This must run after the adapter is set, because initDefault can reach
    // setVisitorClickListener and showVisitors, which use the lateinit visitorsAdapter.
    presenter.initDefault(this, view.context)
  }

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    // This hint can arrive before the view or presenter exists, and in that case nothing is done.
    if ((presenter == null || view == null)) return
    presenter?.run {
      if (isVisibleToUser) {
        requestVisitors()
      } else if (isResumed) {
        markNewVisitorsSeen()
        if (isAdded) {
          binding.recyclerView.scrollToPosition(0)
        }
      }
    }
  }

  override fun scrollToTop() {
    if (isAdded) {
      binding.recyclerView.scrollToPosition(0)
    }
  }
}
