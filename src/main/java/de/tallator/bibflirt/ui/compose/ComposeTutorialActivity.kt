/*
 * Shows a full-screen tutorial that appears over a floating action button and lets the user choose
 * between the reconnect and socialize compose screens. Launcher stores the button's centre and two
 * spacing flags in the intent. onCreate reads them to set the close button's bottom margin and, on
 * a fresh start, to reveal the screen in a circle starting from that centre. The button group
 * slides up with animation on the first three launches and jumps straight into place after that.
 * The launch count is kept in the "compose_tutorial" preferences. Both choice buttons finish the
 * tutorial before starting their screen.
 */
package de.tallator.bibflirt.ui.compose

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity as e_2
import app.base.BaseActivity
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import app.core.DebouncedClickListener
import databinding.TutorialBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.utils.dpToPx
import logging.AppLog
import androidx.viewbinding.ViewBindings as ViewLookup
import kotlin.math.max

class ComposeTutorialActivity : BaseActivity() {

    val binding by lazy(TutorialBindingFactory(this))

    /**
     * Holds the number of launches before this one, read in onCreate; the layout listener compares
     * it with 3.
     */
    var launchCount = 0

    object Launcher {
        /**
         * @param spaceForBottomBar true if bottom fab should not overlap bottombar, false if overlap is okay
         * @param spaceForSnackbar true if bottom fab should not overlap snackbar, false if overlap is okay
         */
        fun launch(activity: BaseActivity, button: ExtendedFloatingActionButton,
                   spaceForBottomBar: Boolean, spaceForSnackbar: Boolean) {
            val intent = Intent(activity, ComposeTutorialActivity::class.java).apply {
                // collect some info
                val origButtonCx = button.x + button.width / 2
                val origButtonCy = button.y + button.height / 2

                val fabCx: Int = origButtonCx.toInt()
                val fabCy: Int = origButtonCy.toInt()

                // pack all the info
                putExtra("extra_fab_cx_pos", fabCx)
                putExtra("extra_fab_cy_pos", fabCy)
                putExtra("fab_with_bottom_bar", spaceForBottomBar)
                putExtra("fab_with_snack", spaceForSnackbar)
            }
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same no-motion animation is used for enter and exit, so the circular reveal is the
        // only visible opening effect.
        overridePendingTransition(R.anim.do_not_move, R.anim.do_not_move)
        setContentView(binding.root)

        // Leave room for the snackbar
        if (intent.getBooleanExtra("fab_with_snack", false)) {
            with(binding.closeBtn) {
                val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin += 56.dpToPx().toInt()
                setLayoutParams(layoutParams)
            }
        }

        // The reveal and the button slide run only on a fresh start; after recreation the root is
        // shown as laid out, with no animation.
        if (savedInstanceState == null) {
            // INVISIBLE rather than GONE, so the root is still measured and laid out, which gives
            // the sizes the listener needs.
            binding.root.visibility = View.INVISIBLE

            val observer = binding.root.viewTreeObserver
            if (observer.isAlive) {

                observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // A global layout listener fires on every layout pass, so it is removed at
                        // once to run only a single time. It fires after onCreate has returned, so
                        // launchCount has been loaded by then.
                        binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // The radius is the longer side of the root; on a 1080×2280 root it is
                        // 2280f.
                        val finalRadius = max(binding.root.width,
                                binding.root.height).toFloat()

                        // capture the X and Y positions of the View from which the circular animation
                        // is to originate, we've passed these via the intent
                        val cx = intent.getIntExtra("extra_fab_cx_pos", 0)
                        // Missing extras default to 0, which makes the reveal start at the root's
                        // top-left corner.
                        val cy = intent.getIntExtra("extra_fab_cy_pos", 0)


                        // create the animator for this view (the start radius is zero)
                        val animator = ViewAnimationUtils.createCircularReveal(
                                binding.root,
                                cx,
                                cy,
                                0f,
                                finalRadius
                        )
                        animator.duration = 500L

                        binding.root.visibility = View.VISIBLE
                        animator.start()

                        if (launchCount < 3) {
                            // The lift is half of (buttonsLl height + shareBtn height + 32dp). For
                            // example, at 3× density, 400 + 120 + 96 = 616 gives a shift of 308px
                            // up. Both views move by the same amount, so they stay aligned with
                            // each other.
                            val finalPosition = (binding.buttonsLl.height + binding.shareBtn.height + 32.dpToPx()) /
                                    2

                            // The 500ms start delay equals the reveal's duration, so the slide
                            // begins just as the reveal finishes.
                            binding.shareBtn.animate()
                                .translationY(-finalPosition)
                                .setDuration(1000)
                                .setInterpolator(AccelerateDecelerateInterpolator())
                                .startDelay = 500L

                            // Along with the slide, buttonsLl fades in to full opacity over the
                            // same 1000ms.
                            binding.buttonsLl.animate()
                                .translationY(-finalPosition)
                                .alpha(1f)
                                .setDuration(1000)
                                .setInterpolator(AccelerateDecelerateInterpolator())
                                .setStartDelay(500L)

                        } else {
                            // From the fourth launch on, the same offset and full opacity are
                            // applied at once, with no animation.
                            val finalPosition = (binding.buttonsLl.height + binding.shareBtn.height +
                                    32.dpToPx()) / 2
                            AppLog.d("moveInCenter() ${binding.buttonsLl.height} " +
                                            "${binding.shareBtn.height} $finalPosition")
                            binding.shareBtn.translationY = -finalPosition.toFloat()
                            binding.buttonsLl.translationY = -finalPosition.toFloat()
                            binding.buttonsLl.alpha = 1f
                        }
                    }
                })
            }
        }

        // Leave room for the bottom bar
        with(binding.closeBtn) {
            // Every launch adds a margin here: 72dp when the button must clear a bottom bar, and
            // 16dp otherwise.
            val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
            if (intent.getBooleanExtra("fab_with_bottom_bar", false))
                layoutParams.bottomMargin += 72.dpToPx().toInt()
            else
                layoutParams.bottomMargin += 16.dpToPx().toInt()
            setLayoutParams(layoutParams)
        }

        // The stored count is read before being written back as count + 1. The first launch reads
        // 0 and stores 1; the fourth reads 3 and gets the instant layout. apply() writes the value
        // in the background.
        val editor = getSharedPreferences("compose_tutorial", Context.MODE_PRIVATE).edit()
        val preferences = getSharedPreferences("compose_tutorial", Context.MODE_PRIVATE)
        launchCount = preferences.getInt("launched_compose", 0)
        editor.putInt("launched_compose", launchCount + 1)
        editor.apply()

        binding.closeBtn.setOnClickListener(DebouncedClickListener { finish() })
        binding.reconnectBtn.setOnClickListener(DebouncedClickListener {
            // The tutorial is finished before the next screen starts, so going back from that
            // screen does not return here.
            finish()
            startActivity(Intent(this@ComposeTutorialActivity, ComposeReconnectActivity::class.java))
        })
        binding.socializeBtn.setOnClickListener(DebouncedClickListener {
            finish()
            startActivity(Intent(this@ComposeTutorialActivity, ComposeSocializeActivity::class.java))
        })
    }

    /**
     * Inflates the tutorial layout and binds its views.
     */
    class TutorialBindingFactory(private val activity: e_2):
        Function0<TutorialBinding> {
        /**
         * Uses the same lookup pattern as ComposeBaseBindingFactory: id names the first missing
         * view in the exception, and the root must be a RelativeLayout.
         */
        override fun invoke(): TutorialBinding {
            val view = activity.layoutInflater.inflate(R.layout.activity_compose_tutorial, null, false)
            var id = R.id.buttonsLl
            val buttonsLl = ViewLookup.findChildViewById(view, R.id.buttonsLl) as LinearLayout?
            if (buttonsLl != null) {
                id = R.id.closeBtn
                val closeBtn = ViewLookup.findChildViewById(view, R.id.closeBtn) as ImageView?
                if (closeBtn != null) {
                    id = R.id.reconnectBtn
                    val reconnectBtn = ViewLookup.findChildViewById(view, R.id.reconnectBtn) as LinearLayout?
                    if (reconnectBtn != null) {
                        id = R.id.shareBtn
                        val shareBtn = ViewLookup.findChildViewById(view, R.id.shareBtn) as TextView?
                        if (shareBtn != null) {
                            id = R.id.socializeBtn
                            val socializeBtn = ViewLookup.findChildViewById(view, R.id.socializeBtn) as LinearLayout?
                            if (socializeBtn != null) {
                                return TutorialBinding(view as RelativeLayout, buttonsLl, closeBtn,
                                    reconnectBtn, shareBtn, socializeBtn)
                            }
                        }
                    }
                }
            }
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
    }
}
