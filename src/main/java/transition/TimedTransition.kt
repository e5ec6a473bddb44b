/*
 * Wraps the target's current drawable and the result's drawable in a TimedDrawable and passes it
 * to the target's success or failure callback. Factory decides for each result: failures and
 * results whose dataSource is 1 get an InstantTransition, and other successes get a
 * TimedTransition with the factory's duration and cross-fade flag. Both constructors reject
 * durations that are not positive.
 */
package transition

import drawable.TimedDrawable
import result.LoadFailure
import result.LoadResult
import result.LoadSuccess

/**
 * Sets a [TimedDrawable] that runs from the target's current drawable to the result's drawable.
 *
 * @param durationMillis The duration of the animation when running [transition].
 * @param isCrossFading Passed on to the [TimedDrawable].
 */
class TimedTransition internal constructor(
    private val target: TransitionTarget,
    private val disposable: LoadResult,
    private val durationMillis: Int,
    private val isCrossFading: Boolean,
) : Transition {

    init {
        // Checked again because callers inside the module can build this directly, not only
        // through Factory.
        require(durationMillis > 0) { "durationMillis must be > 0." }
    }

    override fun transition() {
        // The fifth argument is true unless the result is a success with a cached placeholder; a
        // LoadFailure, for example, always gives true.
        val drawable = TimedDrawable(
            target.drawable,
            disposable.drawable,
            disposable.request.scale,
            durationMillis,
            disposable !is LoadSuccess || !disposable.isPlaceholderCached,
            isCrossFading,
        )
        when (disposable) {
            is LoadSuccess -> target.onSuccess(drawable)
            is LoadFailure -> target.onFailure(drawable)
        }
    }

    class Factory @JvmOverloads constructor(
        private val durationMillis: Int = 100,
        private val isCrossFading: Boolean = false,
    ) : Transition.Factory {

        init {
            require(durationMillis > 0) { "durationMillis must be > 0." }
        }

        override fun create(
            target: TransitionTarget,
            disposable: LoadResult,
        ): Transition = when {
            disposable !is LoadSuccess -> InstantTransition(target, disposable)
            disposable.dataSource == 1 -> InstantTransition(target, disposable)
            else -> TimedTransition(
                target, disposable,
                durationMillis = durationMillis,
                isCrossFading = isCrossFading,
            )
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is Factory &&
                    durationMillis == other.durationMillis &&
                    isCrossFading == other.isCrossFading
        }

        /**
         * Uses the same two fields as equals; with the defaults 100 and false it is 31 * 100 +
         * 1237 = 4337.
         */
        override fun hashCode() = 31 * durationMillis + isCrossFading.hashCode()
    }
}
