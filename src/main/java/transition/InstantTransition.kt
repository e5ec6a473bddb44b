/*
 * Transition that hands the result's drawable straight to the target with no animation, choosing
 * onSuccess or onFailure by result type. Its stateless Factory builds one per call.
 */
package transition

import result.LoadFailure
import result.LoadResult
import result.LoadSuccess

internal class InstantTransition(
    private val target: TransitionTarget,
    private val disposable: LoadResult,
) : Transition {

    override fun transition() {
        when (disposable) {
            is LoadSuccess -> target.onSuccess(disposable.drawable)
            is LoadFailure -> target.onFailure(disposable.drawable)
        }
    }

    class Factory : Transition.Factory {

        override fun create(
            target: TransitionTarget,
            disposable: LoadResult,
        ): Transition {
            return InstantTransition(target, disposable)
        }

        /**
         * Every Factory instance counts as equal because it holds no state, and hashCode keeps to
         * that by using only the class.
         */
        override fun equals(other: Any?) = other is Factory

        override fun hashCode() = javaClass.hashCode()
    }
}
