/*
 * Shows a bottom sheet where the user picks one community from a searchable list, held in the
 * activity-scoped view model. Each emission of viewModel.communities gets a header placeholder put
 * in front and is pushed into the adapter through DiffUtil. Typing in the search field filters
 * that same list by name prefix and diffs again. A row tap stores its id in the adapter's
 * selectedId, which the confirm and close buttons both read to find the chosen community. The view
 * model's dismissEvent closes the sheet.
 */
package community

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.view.isVisible
import androidx.core.view.updatePaddingRelative
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.whenStarted
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.CellCommunityHeaderBinding
import de.tallator.bibflirt.databinding.CellCommunityItemBinding
import de.tallator.bibflirt.databinding.CommunityChooserBottomSheetBinding
import de.tallator.bibflirt.models.ModelCommunity
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.utils.viewBinding
import api.Subscription
import app.analytics2.Analytics
import app.core.AppContextHolder
import helpers.onClick
import app.core.viewLifecycleScope
import app.coroutines.collectFlow
import app.dialogs.ConfirmCommunityDialog
import kotlinx.coroutines.launch

class CommunityChooserBottomSheet : BottomSheetDialogFragment(R.layout.community_chooser_bottom_sheet) {

  private val binding by viewBinding(CommunityChooserBottomSheetBinding::bind)

  val viewModel by activityViewModels<CommunityViewModel>()

  /**
   * Full unfiltered list with the header placeholder at index 0; search filters start from here,
   * while the adapter may hold a subset.
   */
  private var communities = listOf<ModelCommunity>()
  private val adapter = CommunityAdapter()

  lateinit var profile: ModelProfile

  /**
   * Evaluated once when the fragment is constructed, so a subscription change while the sheet is
   * alive is not reflected in the logged event.
   */
  val boostType = if (Subscription.isSubscribed()) "boost" else "freemium"

  init {
    // Back presses and outside taps cannot dismiss the sheet; it closes through dismissEvent or
    // the dialogs' callbacks.
    isCancelable = false
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED

    binding.recyclerView.adapter = adapter

    binding.closeBtn.onClick {
      // Null when no row matches selectedId, as before any row has been tapped.
      val community = communities.firstOrNull { it.id == adapter.selectedId }

      MaterialDialog(requireContext()).show {

        title(R.string.community_discard_title)
        message(R.string.community_discard_body)
        positiveButton(R.string.community_discard) {
          // A selected community's id is stored before the cancel callback runs, so the choice is
          // kept even when discarding.
          if (community != null) {
            viewModel.storeChosenCommunityId(community.id)
          }
          CommunityChosenCancelled(this@CommunityChooserBottomSheet, it, community)(it)
        }
        negativeButton(click = CommunityChosenContinue(this@CommunityChooserBottomSheet, this, community))
      }
    }

    binding.confirmBtn.onClick {
      // The non-null assertion relies on a row having been tapped; in this code only the row click
      // handler enables the confirm button.
      val community = communities.firstOrNull { it.id == adapter.selectedId }!!

      val hostActivity = activity!!
      val builder = ConfirmCommunityDialog.Builder(hostActivity)
      builder.community = community
      builder.onConfirm = CommunityChosenConfirm(this@CommunityChooserBottomSheet, builder, community)
      builder.onCancel = CommunityChosenCancelInitiated(this@CommunityChooserBottomSheet, builder, community)

      // The dialog fragment is built by hand: the builder's community goes into the arguments
      // under "extra_community" and its callbacks are copied onto the fragment.
      val confirmDialog = ConfirmCommunityDialog()
      val args = Bundle()
      args.putParcelable("extra_community", builder.community)
      confirmDialog.onConfirm = builder.onConfirm
      confirmDialog.onCancel = builder.onCancel
      confirmDialog.onDismiss = builder.onDismiss
      confirmDialog.arguments = args
      confirmDialog.show(hostActivity.supportFragmentManager, hostActivity.javaClass.name)

      // profile is lateinit, so it must be assigned before confirm is tapped or this line throws;
      // a null country name is logged as "".
      Analytics.setUserProperty(profile.age,"age")
      Analytics.setUserProperty(profile.gender,"gender")
      Analytics.setUserProperty(profile.country.name ?: "","country")
      Analytics.logEvent(
        context,
        "community_chosen",
        "boost_type" to boostType,
        "community" to community.id
      )
    }

    binding.searchEt.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(editable: Editable?) {
        val filter = editable.toString().trim()
        // Case-insensitive prefix match against the full list, so clearing the field restores
        // every entry.
        val filtered = communities.filter { it.community_name.startsWith(filter, ignoreCase = true) }
        // The diff is computed against the adapter's current list before it is replaced, so only
        // changed rows animate.
        val diffResult =
          DiffUtil.calculateDiff(CommunityDiffCallback(adapter.communities, filtered))
        adapter.communities = filtered
        diffResult.dispatchUpdatesTo(adapter)
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    viewLifecycleScope.launch {
      whenStarted {

        collectFlow(viewModel.communities) {
          // The first entry is a placeholder that is shown as the list header
          val headeredList = it.toMutableList()
          // The id "-1" is what getItemViewType maps to the header view type 0.
          headeredList.add(
            0,
            ModelCommunity(
              "-1",
              "",
              "",
              false
            )
          )
          communities = headeredList

          // Pads the list by the helper view's current height so the first rows are not drawn
          // under it.
          binding.recyclerView.updatePaddingRelative(top = binding.backgroundHelper.height)
          val diffResult =
            DiffUtil.calculateDiff(CommunityDiffCallback(adapter.communities, communities))
          adapter.communities = communities
          diffResult.dispatchUpdatesTo(adapter)

          // Reassigned on every emission, after the adapter has received the new list.
          binding.recyclerView.layoutManager = LinearLayoutManager(context)
        }

        collectFlow(viewModel.dismissEvent) {
          if (it) dismiss()
        }
      }
    }

  }

  /**
   * selectedId is shared with the sheet's buttons and is the single record of the current choice.
   */
  inner class CommunityAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var communities = listOf<ModelCommunity>()
    var selectedId = ""

    init {
      // Stable ids come from the id string's hashCode, so two ids with equal hashes would share an
      // item id.
      setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
      return communities[position].id.hashCode().toLong()
    }

    override fun getItemCount(): Int {
      return communities.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

      // View type 0 is the header; it gets no data in onBindViewHolder.
      if (viewType == 0)
        return HeaderViewHolder(
          CellCommunityHeaderBinding.bind(
            layoutInflater.inflate(
              R.layout.cell_community_header,
              parent,
              false
            )
          )
        )

      val view = layoutInflater.inflate(
        R.layout.cell_community_item,
        parent,
        false
      )
      val binding = CellCommunityItemBinding.bind(view)

      return CommunityViewHolder(binding)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      if (holder is CommunityViewHolder) {
        val community = communities[position]
        holder.binding.nameTv.text = community.community_name
        holder.binding.picture.load(community.flag) {
          crossfade(0)
        }

        // The checkmark is recomputed on each bind, so notifyItemChanged is what moves it between
        // rows.
        holder.binding.check.isVisible = selectedId == community.id
      }
    }

    override fun getItemViewType(position: Int): Int {
      return if (communities[position].id == "-1") 0 else 1
    }

    inner class HeaderViewHolder(binding: CellCommunityHeaderBinding) : RecyclerView.ViewHolder(binding.root)

    inner class CommunityViewHolder(val binding: CellCommunityItemBinding) :
      RecyclerView.ViewHolder(binding.root) {
      init {
        binding.root.onClick {
          val oldSelectedId = selectedId
          selectedId = communities[bindingAdapterPosition].id
          // The previous selection is looked up in the adapter's possibly filtered list so its
          // checkmark can be cleared.
          val oldCommunityPos = communities.indexOfFirst { it.id == oldSelectedId }
          notifyItemChanged(oldCommunityPos)
          notifyItemChanged(bindingAdapterPosition)

          val sheetBinding = this@CommunityChooserBottomSheet.binding
          // This looks in the sheet's full list rather than the adapter's, so the header area
          // shows the choice whatever the filter.
          val community = this@CommunityChooserBottomSheet.communities.first { it.id == selectedId }
          sheetBinding.picture.load(community.flag)
          sheetBinding.nameTv.text = community.community_name

          sheetBinding.confirmBtn.isEnabled = true

          // Hides the keyboard opened by the search field once a choice is made.
          val imm =
            AppContextHolder.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
          imm.hideSoftInputFromWindow(sheetBinding.searchEt.windowToken, 0)
        }
      }
    }
  }

  /**
   * Rows are matched by community id.
   */
  class CommunityDiffCallback(
    private val oldList: List<ModelCommunity>,
    private val newList: List<ModelCommunity>
  ) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
      return oldList.size
    }

    override fun getNewListSize(): Int {
      return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
      return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
      // Matching rows always count as unchanged, so a new name or flag under an existing id is not
      // redrawn by the diff.
      return true
    }
  }
}
