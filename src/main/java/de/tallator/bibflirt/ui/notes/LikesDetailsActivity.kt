/*
 * Shows the users who liked a note, plus an extra last row for the current user's own like, which
 * can be withdrawn. Launcher packs the votes, uri, noteId, ownLike and reload flags into an intent
 * and starts the screen for a result. onCreate reads them back, builds VotesAdapter and, when
 * reload is set, calls loadLikes in the lifecycle scope. Withdrawing the own like removes its row
 * at once, then posts to the server and either reports RESULT_OK with a LikeChangeEvent or puts
 * the row back. VoteDiffCallback compares vote lists by user_id, then by name and picture.
 */
package de.tallator.bibflirt.ui.notes

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.async.ExceptionHandlers
import app.base.BaseActivity
import de.tallator.bibflirt.databinding.CellLikesDetailsBinding
import de.tallator.bibflirt.databinding.ActivityLikesDetailsBinding as CoordinatorToolbarBinding
import app.core.AppContextHolder
import app.core.BaseUrlProvider
import app.core.DebouncedClickListener2
import app.core.ToastFactory
import app.core.toArrayList
import app.event.ImageLoaders
import app.event.LikeChangeEvent
import logging.AppLog
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.result
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.Vote
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.dm.DirectMessageActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity
import io.realm.RealmList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.internal.EMPTY_REQUEST
import org.greenrobot.eventbus.EventBus

class LikesDetailsActivity : BaseActivity() {

    /**
     * Inflated on first access; setContentView in onCreate is that first access, so the views
     * exist before any listener is set.
     */
    val binding by lazy { CoordinatorToolbarBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.titleTv.setText(R.string.activity_likes_title)
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
        val reload = intent.getBooleanExtra("reload", false)
        val ownLike = intent.getBooleanExtra("ownLike", false)
        // Throws if the extra is absent; Launcher.startActivity always puts it.
        val uri = intent.getStringExtra("uri")!!
        // API 33 and above use the typed overload; older versions fall back to the deprecated
        // untyped one.
        val list: ArrayList<Vote>? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableArrayListExtra("votes", Vote::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableArrayListExtra("votes")
            }
        // Falls back to 0 when the caller gave no noteId.
        val noteId = intent.getIntExtra("noteId", DEFAULT_NOTE_ID)
        // Without a vote list the screen cannot be built, so it shows a generic error toast and
        // closes before any adapter is set.
        if (list == null) {
            // Should not be null
            AppLog.tree.warn("Shouldn't be null. Check manufacturer.")
            val text = AppContextHolder.application.resources.getText(R.string.misc_error)
            ToastFactory.makeToast(Toast.LENGTH_SHORT, text).show()
            finish()
            return
        }
        AppLog.tree.debug("onCreate $list")

        binding.contentLikesDetails.recyclerView.adapter = VotesAdapter(uri, list, ownLike, profile)
        binding.contentLikesDetails.recyclerView.layoutManager = LinearLayoutManager(this)
        // loadLikes runs in the activity's lifecycle scope, so it is cancelled when the activity
        // is destroyed; failures go to the reporting handler.
        if (reload) {
            lifecycleScope.launch(ExceptionHandlers.reportingHandler) {
                loadLikes(noteId)
            }
        }
    }

    /**
     * Positions 0 until votes.size are votes; when ownLike is true, one extra row at position
     * votes.size is the user's own profile. ownLike changes as the own like is withdrawn or
     * restored, and getItemCount follows it.
     */
    inner class VotesAdapter(
        private val uri: String,
        var votes: List<Vote>,
        private var ownLike: Boolean,
        private val profile: ModelProfile,
    ) : RecyclerView.Adapter<VotesAdapter.LikeViewHolder>() {

        /**
         * Listeners are attached once per holder, so each click reads the row's current
         * bindingAdapterPosition rather than the one it was bound with.
         */
        inner class LikeViewHolder(val binding: CellLikesDetailsBinding) : RecyclerView.ViewHolder(binding.root) {
            init {
                sequenceOf(binding.picture, binding.nameTv).forEach {
                    it.setOnClickListener(DebouncedClickListener2 {
                        val position = bindingAdapterPosition
                        // Skips NO_POSITION (-1) and the own row: with 3 votes the own row is
                        // position 3, and 3 > 3 is false, so no profile opens.
                        if (votes.size > position && position != RecyclerView.NO_POSITION) {

                            val vote = votes[position]
                            // The cache key of a successfully loaded picture is passed on; it is
                            // null if the image has not finished loading or failed.
                            startActivity(OtherProfileActivity.createIntent(
                                context = this@LikesDetailsActivity,
                                profileId = vote.user_id,
                                from = "Likes",
                                source = "like",
                                memCacheKey = (binding.picture.result as? SuccessResult)
                                    ?.memoryCacheKey
                            ))
                        }
                    })
                }
                binding.dmBtn.setOnClickListener(DebouncedClickListener2 {
                    // getOrNull returns null for the own row and for NO_POSITION, so those clicks
                    // do nothing.
                    votes.getOrNull(bindingAdapterPosition)?.let {
                        startActivity(
                            DirectMessageActivity.IntentFactory.createIntent(
                                context = this@LikesDetailsActivity,
                                dejavuUri = "djv:${it.user_id}"
                            )
                        )
                    }
                })
                // Only visible on the own row, so position is the last index here.
                binding.neutralizeBtn.setOnClickListener(DebouncedClickListener2 {
                    val position = bindingAdapterPosition
                    // The own like's row is removed before the server answers. If the request
                    // fails or reports no success, the flag is set back and the row inserted again.
                    ownLike = false
                    // position is captured before the coroutine so a rollback inserts the row at
                    // the same place.
                    notifyItemRemoved(position)
                    lifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
                        val request = EMPTY_REQUEST
                        // Any exception from the call becomes null and is handled as a failed
                        // request below.
                        val response = try {
                            MyRetrofit.api.postVoteNeutralize(uri, request)
                        } catch (e: Exception) {
                            null
                        }
                        if (response?.body()?.success == true) {

                            // The caller started this screen with RC_VOTE, so RESULT_OK reaches it
                            // once the activity finishes.
                            setResult(Activity.RESULT_OK)
                            EventBus.getDefault().post(LikeChangeEvent(uri))
                        } else {
                            ownLike = true
                            notifyItemInserted(position)
                        }
                    }
                })
            }
        }

        override fun getItemCount(): Int {
            AppLog.tree.debug("getItemCount ${votes.size} $ownLike")
            // For example, 3 votes with ownLike gives 4 rows; after withdrawing, 3.
            return votes.size + (if (ownLike) 1 else 0)
        }

        override fun onBindViewHolder(holder: LikeViewHolder, position: Int) {
            AppLog.tree.debug("onBindViewHolder $position")
            // A vote row unless this is the last row while ownLike holds: with 3 votes and
            // ownLike, itemCount is 4, so position 3 is the own row.
            if (!ownLike || position + 1 != itemCount) {
                holder.binding.nameTv.text = votes[position].first_name
                val picture = holder.binding.picture
                val url = BaseUrlProvider.parseUrl(votes[position].profile_picture)
                val imageLoader = ImageLoaders.get(picture.context)
                val request = ImageRequest.Builder(picture.context)
                    .data(url)
                    .target(picture)
                    .size(300)
                    .build()
                // The request targets this holder's view, so Coil replaces any earlier request for
                // the same view.
                imageLoader.enqueue(request)
                // Visibilities are set on every bind because holders are recycled between vote
                // rows and the own row.
                holder.binding.neutralizeBtn.visibility = View.GONE
                holder.binding.dmBtn.visibility = View.VISIBLE
            } else {
                holder.binding.nameTv.text = profile.firstname
                // With no picture path no image request is made.
                profile.profilepicturepath?.let {
                    val picture = holder.binding.picture
                    val url = BaseUrlProvider.parseUrl(it)
                    val imageLoader = ImageLoaders.get(picture.context)
                    val request = ImageRequest.Builder(picture.context)
                        .data(url)
                        .target(picture)
                        .size(300)
                        .build()
                    imageLoader.enqueue(request)
                }
                holder.binding.neutralizeBtn.visibility = View.VISIBLE
                holder.binding.dmBtn.visibility = View.GONE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LikeViewHolder {
            // Not attached to the parent here; RecyclerView adds the view itself.
            return LikeViewHolder(CellLikesDetailsBinding.inflate(layoutInflater, parent, false))
        }
    }

    class VoteDiffCallback(
        private val oldList: List<Vote>,
        private val newList: List<Vote>
    ) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Two entries count as the same row when they belong to the same user.
            return oldList[oldItemPosition].user_id == newList[newItemPosition].user_id
        }

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Only name and picture are compared, the two fields a vote row displays.
            return oldList[oldItemPosition].first_name == newList[newItemPosition].first_name &&
                    oldList[oldItemPosition].profile_picture == newList[newItemPosition].profile_picture
        }
    }

    companion object {

        private const val DEFAULT_NOTE_ID = 0

        /**
         * Request code under which the caller receives this screen's result.
         */
        private const val RC_VOTE = 9347

        /** Launcher.startActivity under the names the click handlers of the note rows use. */
        fun start(activity: FragmentActivity, uri: String, noteId: Int, votes: RealmList<Vote>, ownLike: Boolean, reload: Boolean) =
            Launcher.startActivity(activity, uri, noteId, votes, ownLike, reload)
        /**
         * Same call as start under another name.
         */
        fun showDetails(activity: FragmentActivity, uri: String, noteId: Int, votes: RealmList<Vote>, ownLike: Boolean, reload: Boolean) =
            Launcher.startActivity(activity, uri, noteId, votes, ownLike, reload)
    }

    /**
     * Builds the intent whose extra keys onCreate reads; the keys must stay in step on both sides.
     */
    object Launcher {

        fun start(activity: FragmentActivity, uri: String, noteId: Int, votes: RealmList<Vote>, ownLike: Boolean, reload: Boolean) =
            startActivity(activity, uri, noteId, votes, ownLike, reload)

        /**
         * The RealmList is copied into an ArrayList because the intent stores parcelable lists as
         * ArrayList.
         */
        fun startActivity(activity: FragmentActivity, uri: String, noteId: Int, votes: RealmList<Vote>, ownLike: Boolean, reload: Boolean) {
            AppLog.tree.debug("startActivity ${votes.size}, uri $uri, noteId $noteId")
            activity.startActivityForResult(Intent(activity, LikesDetailsActivity::class.java).apply {
                putParcelableArrayListExtra("votes", votes.toArrayList())
                putExtra("uri", uri)
                putExtra("ownLike", ownLike)
                putExtra("reload", reload)
                putExtra("noteId", noteId)
            }, RC_VOTE)
        }

    }
}
