/*
 * Shows the user's stored notes from Realm, sorted by sort_index, in a HyperRecyclerView with
 * pull-to-refresh, an empty-state view and divider lines. When the view is created, the notes are
 * counted by status into @State counters. On every start, and after a delete click, the fragment
 * sets the list state and runs MyFlirtsLoader in its view lifecycle scope. syncLikes sends the IDs
 * of a loaded response to the votes endpoint, applies a like transaction to each matching item,
 * re-queries Realm asynchronously and recounts the statuses from the response. A header click only
 * checks the note and location and logs the distance.
 */
package de.tallator.bibflirt.ui.notes.my

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import app.base.BaseFragment
import com.evernote.android.state.State
import app.async.ExceptionHandlers.reportingHandler as DefaultExceptionHandler
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentMyflirtsBinding
import de.tallator.bibflirt.models.ModelLikesPost
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirts
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsItem
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.common.HyperRecyclerView
import de.tallator.bibflirt.ui.common.MyLinearLayoutManager
import de.tallator.bibflirt.ui.common.swiperefresh.SimpleRefreshHead
import de.tallator.bibflirt.utils.FatalException
import de.tallator.bibflirt.utils.FragmentViewBindingDelegate
import app.ui.hyper.DividerDecoration
import api.Locations
import app.core.PriceFormatter
import app.core.RealmHolder
import app.core.getViewLifecycleScope
import io.realm.Realm
import io.realm.RealmResults
import kotlinx.coroutines.launch
import logging.AppLog
import app.notes.FlirtIdMatcher
import app.notes.HeaderScrollListener
import app.notes.MyFlirtsLoader
import mynotes.RefreshListener
import storage.SaveFlirtsTransaction
import transactions.ItemLikeTransaction

class MyNotesFragment : BaseFragment(R.layout.fragment_myflirts), MyNotesAdapter.HeaderClickListener, MyNotesAdapter.DeleteClickListener {

    val binding: FragmentMyflirtsBinding by FragmentViewBindingDelegate(this, FragmentMyflirtsBinding::bind)

    @State
    var mapWidth = 0
    @State
    var mapHeight = 0
    @State
    var loveNotesPending = 0
    @State
    var loveNotesPublished = 0
    @State
    var loveNotesDenied = 0
    @State
    var loveNotesDeleted = 0

    lateinit var layoutManager: MyLinearLayoutManager
    private lateinit var realm: Realm
    /**
     * Assigned by a synchronous query in onViewCreated and replaced by an asynchronous query in
     * syncLikes.
     */
    private var flirtItems: RealmResults<ModelMyFlirtsItem>? = null
    /**
     * Held only so that onDestroyView can remove the scroll listeners, and set to null afterwards.
     */
    private var recyclerView: HyperRecyclerView? = null
    /**
     * Unlike onStart, this passes false to setMyFlirtsState before reloading.
     */
    override fun onDeleteClicked() {
        binding.recyclerView.setMyFlirtsState(false)
        getViewLifecycleScope(this).launch(DefaultExceptionHandler) {
            MyFlirtsLoader(this@MyNotesFragment).run()
        }
    }

    override fun onHeaderClicked(header: View, item: ModelMyFlirtsItem, mapView: ImageView) {
        if (item.note == null) {
            AppLog.error(null, FatalException("item note is null"))
            return
        }

        if (item.location == null) {
            AppLog.error(null, FatalException("item location is null"))
            return
        }

        // Both fields were checked above, so the !! cannot fail. The distance is logged only for
        // "generalgps" notes with a distance that is nonzero and below 10000: 2500.0 is logged,
        // while 0.0 and 12000.0 are not.
        if ("generalgps" == item.note!!.type && item.location!!.currentDistance != 0.0 && item.location!!.currentDistance < 10000.0) {
            AppLog.debug("dist%s", item.location!!.currentDistance)
        }
    }

    override fun onDestroyView() {
        // This removes HeaderScrollListener, which holds a reference to this fragment.
        recyclerView?.clearOnScrollListeners()
        recyclerView = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so the list reloads each time the screen becomes visible again.
        binding.recyclerView.setMyFlirtsState(true)
        getViewLifecycleScope(this).launch(DefaultExceptionHandler) {
            MyFlirtsLoader(this@MyNotesFragment).run()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        realm = RealmHolder.realm
        mapWidth = PriceFormatter.getScreenWidth()
        // Integer arithmetic gives three quarters of the width, rounded down: a width of 1080
        // gives 810, and 1081 also gives 810.
        mapHeight = mapWidth * 3 / 4
        binding.recyclerView.setPaddingRelative(0, 0, 0, 0)
        // Throws ClassCastException if the fragment's root view is not a ViewGroup.
        binding.srl.setCustomHeadview(SimpleRefreshHead(view as ViewGroup))
        binding.srl.setTriggerDistance(90)
        binding.srl.setOnRefreshListener(RefreshListener(this@MyNotesFragment))
        recyclerView = binding.recyclerView
        val currentLocation = Locations.getLastLocation()
        // findAll blocks until the results are ready, so the counting loop below sees every stored
        // item.
        flirtItems = realm.where(ModelMyFlirtsItem::class.java).sort("sort_index").findAll()
        // Count the stored notes per status
        loveNotesPending = 0
        loveNotesPublished = 0
        loveNotesDenied = 0
        // The !! cannot fail, because the field was assigned just above.
        for (flirtItem in flirtItems!!) {
            // Notes with a null note or any other status are not counted. These @State counters
            // are reset above and then added to here.
            when (flirtItem.note?.status) {
                "Pending" -> loveNotesPending++
                "Posted" -> loveNotesPublished++
                "Denied" -> loveNotesDenied++
                else -> {}
            }
        }

        // Set Adapter
        val adapter = MyNotesAdapter(
                this,
                activity!!,
                this,
                this,
                realm,
                flirtItems!!,
                currentLocation)
        // The fragment is passed for several of the adapter's parameters, because it implements
        // both its header and delete click listeners.
        binding.recyclerView.adapter = adapter

        // Set LayoutManager
        layoutManager = MyLinearLayoutManager(context!!)
        binding.recyclerView.layoutManager = layoutManager

        val hyperRecyclerView = binding.recyclerView
        hyperRecyclerView.emptyView = binding.flirtsEmptyView
        hyperRecyclerView.emptyTitleView = binding.flirtsEmptyTitle
        hyperRecyclerView.emptyTextView = binding.flirtsEmptySubTitle
        hyperRecyclerView.emptyButton = null
        hyperRecyclerView.emptyIconView = binding.loadingAnimationIv

        // Called only after all the empty-state views are assigned, so the update can use them.
        hyperRecyclerView.updateEmptyView()

        binding.recyclerView.addOnScrollListener(HeaderScrollListener(this@MyNotesFragment))

        binding.recyclerView.addItemDecoration(
            DividerDecoration(
                AppCompatResources.getDrawable(context!!, R.drawable.stream_divider)!!,
            ),
        )
    }

    companion object {
        suspend fun syncLikes(fragment: MyNotesFragment, flirts: ModelMyFlirts) {
            // Throws NullPointerException if the response has no data.
            val responseItems = flirts.data!!
            val flirtIds = responseItems.map { item -> item.id }
            val response = MyRetrofit.getApi().postFlirtVotes(1, ModelLikesPost(flirtIds))


            // Retrofit returns a null body for an unsuccessful response, and in that case nothing
            // below runs, including the recount.
            response.body()?.let { likes ->
                likes.likes.forEach { likedItem ->
                    val item = responseItems.asSequence().filter(FlirtIdMatcher(likedItem)).firstOrNull()
                    item?.let {
                        de.tallator.bibflirt.R(ItemLikeTransaction(6, it, likedItem))
                    }
                }

                // findAllAsync returns at once and fills in its results later, unlike the
                // synchronous query in onViewCreated.
                fragment.flirtItems = fragment.realm.where(ModelMyFlirtsItem::class.java).sort("sort_index").findAllAsync()
                val data = flirts.data!!
                // The counters are reset and recounted from the response.
                fragment.loveNotesPending = 0
                fragment.loveNotesPublished = 0
                fragment.loveNotesDenied = 0
                // The counts come from the response data, not from the Realm query above.
                data.forEach { flirt ->
                    when (flirt.note?.status) {
                        "Pending" -> fragment.loveNotesPending++
                        "Posted" -> fragment.loveNotesPublished++
                        "Denied" -> fragment.loveNotesDenied++
                        else -> {}
                    }
                }

                de.tallator.bibflirt.R(SaveFlirtsTransaction(3, fragment, data))
            }
        }
    }
}
