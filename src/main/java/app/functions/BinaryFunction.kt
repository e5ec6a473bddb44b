package app.functions

/**
 * Binary function interface for method calls with two parameters
 */
interface BinaryFunction<A, B, R> : Function<R> {
    /**
     * The operator form lets an instance be called as f(a, b).
     */
    operator fun invoke(first: A, second: B): R
}
