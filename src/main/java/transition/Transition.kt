package transition

import result.LoadResult

/**
 * Controls how a [LoadResult] is rendered to its target.
 */
fun interface Transition {

    /**
     * Render the result to the target.
     */
    fun transition()

    /** Creates [Transition]s. */
    fun interface Factory {

        /**
         * Create and return a new [Transition].
         */
        fun create(target: TransitionTarget, disposable: LoadResult): Transition

        // One shared factory; since factories compare by class, any InstantTransition.Factory
        // equals INSTANT.
        companion object {
            /** A [Factory] that creates [InstantTransition]s. */
            @JvmField val INSTANT: Factory = InstantTransition.Factory()
        }
    }
}
