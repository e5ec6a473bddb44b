package app.functions

/**
 * Seven-argument function interface; declares no method of its own
 */
interface SevenArgFunction<A, B, C, D, E, F, G, R> : Function<R>
