package de.tallator.bibflirt.ui.common.swiperefresh

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Animation
import app.ui.refresh.ClearRefreshingListener
import app.ui.refresh.MoveToRefreshPositionAnimation
import app.ui.refresh.MoveToStartAnimation
import kotlin.math.max
import kotlin.math.min

/**
 * Pull-to-refresh container of the stream screens. Its content (the first child from the layout)
 * can be pulled down when it is scrolled to the top; the head view set with [setCustomHeadview]
 * shows above the pulled content and is told the state: 0 = pull down, 1 = release to refresh,
 * 2 = loading, 3 = idle. Releasing past the trigger distance, or [startRefresh], starts a refresh
 * and calls [OnRefreshListener.onSwipeRefresh]; [stopRefresh] ends it.
 */
class CustomSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    interface OnRefreshListener {
        fun onSwipeRefresh()
    }

    /** A view that follows the refresh state (the head view or one inside it). */
    interface RefreshHead {
        fun onStateChanged(currentState: State, lastState: State)
    }

    /** The refresh state and how far (px) the content is pulled down. */
    class State(var state: Int, var positionOffset: Int) {
        fun copy() = State(state, positionOffset)
    }

    /** Animation listener that only needs the end. */
    abstract class AnimationEndListener : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationRepeat(animation: Animation) {}
    }

    /** True while the content animates back to its start (RefreshEndListener clears it). */
    var isReturningToStart = false

    /** True while the content animates to the refresh position (ClearRefreshingListener clears it). */
    var isAnimatingRefresh = false

    /** True while the content returns after a refresh ended (CompletionListener clears it). */
    var isCompleting = false

    /** Run when the return after a refresh ends: the content rests exactly at its start. */
    val completionRunnable = Runnable { setTargetOffsetTopAndBottom(originalTop - offset, true) }

    /** How far (px) the finger pulls, half its way; OffsetResetListener zeroes it once the content is back. */
    var scrollOffset = 0f

    /** The content's top at rest, and while a refresh runs. */
    val originalTop = 0
    val refreshTop: Int get() = triggerDistance

    /** The content's top when its move animation starts (the animations move it from there). */
    var currentTop = 0

    /** The content: the first child that is not the head view. */
    val target: View? get() = contentView()

    private var listener: OnRefreshListener? = null
    private var headView: View? = null
    private var content: View? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var triggerDistance = dp(84)
    private var downY = 0f
    private var dragging = false
    private var offset = 0
    private val current = State(STATE_IDLE, 0)
    private var last = State(STATE_IDLE, 0)

    /** True while a refresh runs. */
    val isRefreshing: Boolean get() = current.state == STATE_LOADING

    fun setOnRefreshListener(listener: OnRefreshListener?) {
        this.listener = listener
    }

    /** The distance (dp) the content must be pulled to start a refresh. */
    fun setTriggerDistance(distanceDp: Int) {
        triggerDistance = dp(distanceDp)
    }

    fun setCustomHeadview(view: View) {
        headView?.let { removeView(it) }
        headView = view
        addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance))
    }

    /** Shows the loading state and asks the listener to refresh. */
    fun startRefresh() {
        // A refresh that is running is not started again (a listener that loads may call this).
        if (isRefreshing) return
        moveTo(triggerDistance)
        setState(STATE_LOADING)
        listener?.onSwipeRefresh()
    }

    /** Ends the refresh: the content moves back up. */
    fun stopRefresh() {
        if (current.state == STATE_IDLE && offset == 0) return
        setState(STATE_IDLE)
        returnToStart(afterRefresh = true)
    }

    private fun contentView(): View? {
        content?.let { if (it.parent === this) return it }
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== headView) {
                content = child
                return child
            }
        }
        return null
    }

    private fun canPull(): Boolean {
        val target = contentView() ?: return false
        return isEnabled && current.state != STATE_LOADING && !target.canScrollVertically(-1)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && canPull() && ev.y - downY > touchSlop) dragging = true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                return canPull()
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && canPull() && ev.y - downY > touchSlop) dragging = true
                if (dragging) {
                    // Half the finger's way, for a little resistance.
                    scrollOffset = max(0f, (ev.y - downY) / 2)
                    moveTo(min(scrollOffset.toInt(), triggerDistance * 2))
                    setState(if (offset >= triggerDistance) STATE_RELEASE else STATE_PULL)
                }
                return dragging
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!dragging) return false
                dragging = false
                if (current.state == STATE_RELEASE) {
                    animate(MoveToRefreshPositionAnimation(this), ClearRefreshingListener(this))
                    isAnimatingRefresh = true
                    setState(STATE_LOADING)
                    listener?.onSwipeRefresh()
                } else {
                    setState(STATE_IDLE)
                    returnToStart(afterRefresh = false)
                }
                return true
            }
        }
        return super.onTouchEvent(ev)
    }

    private fun setState(state: Int) {
        if (current.state == state && current.positionOffset == offset) return
        last = current.copy()
        current.state = state
        current.positionOffset = offset
        notifyHead()
    }

    private fun notifyHead() {
        val head = headView ?: return
        findHeads(head).forEach { it.onStateChanged(current, last) }
    }

    private fun findHeads(view: View): List<RefreshHead> {
        val heads = mutableListOf<RefreshHead>()
        if (view is RefreshHead) heads.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) heads.addAll(findHeads(view.getChildAt(i)))
        return heads
    }

    private fun moveTo(newOffset: Int) {
        cancelMove()
        setTargetOffsetTopAndBottom(newOffset - offset, true)
    }

    /** Moves the content (and the head above it) down by [offset] px; the content's top stays equal to the pulled distance. */
    fun setTargetOffsetTopAndBottom(offset: Int, requiresUpdate: Boolean) {
        contentView()?.offsetTopAndBottom(offset)
        headView?.offsetTopAndBottom(offset)
        this.offset += offset
        current.positionOffset = this.offset
        if (requiresUpdate) invalidate()
        notifyHead()
    }

    /** Animates the content back to its start; the end listeners clear the flags set here. */
    private fun returnToStart(afterRefresh: Boolean) {
        if (afterRefresh) {
            animate(MoveToStartAnimation(this), RefreshEndListener(this), OffsetResetListener(this), CompletionListener(this))
        } else {
            animate(MoveToStartAnimation(this), RefreshEndListener(this), OffsetResetListener(this))
        }
        isReturningToStart = true
        isCompleting = afterRefresh
    }

    /** Runs [animation] on the content from its present top; [endListeners] are told in order when it ends. */
    private fun animate(animation: Animation, vararg endListeners: AnimationEndListener) {
        cancelMove()
        val view = contentView() ?: return
        currentTop = offset
        animation.duration = 200
        animation.setAnimationListener(object : AnimationEndListener() {
            override fun onAnimationEnd(animation: Animation) = endListeners.forEach { it.onAnimationEnd(animation) }
        })
        view.startAnimation(animation)
    }

    /** Stops a running move of the content where it is; its end listeners are not called. */
    private fun cancelMove() {
        val view = contentView() ?: return
        view.animation?.setAnimationListener(null)
        view.clearAnimation()
        isReturningToStart = false
        isAnimatingRefresh = false
        isCompleting = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        val exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        contentView()?.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        headView?.measure(exactWidth, MeasureSpec.makeMeasureSpec(triggerDistance, MeasureSpec.EXACTLY))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        contentView()?.let { it.layout(0, offset, width, offset + it.measuredHeight) }
        headView?.let { it.layout(0, offset - it.measuredHeight, width, offset) }
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    companion object {
        const val STATE_PULL = 0
        const val STATE_RELEASE = 1
        const val STATE_LOADING = 2
        const val STATE_IDLE = 3
    }
}
