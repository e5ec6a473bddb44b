package app.functions

/**
 * Six-argument function interface; declares no method of its own
 */
interface SixArgFunction<A, B, C, D, E, F, R> : Function<R>
