package app.functions

/**
 * Ternary function interface for method calls with three parameters
 */
interface TernaryFunction<A, B, C, R> : Function<R> {
    /**
     * The operator form lets an instance be called as f(a, b, c).
     */
    operator fun invoke(first: A, second: B, third: C): R
}
