/*
 * Wraps any Throwable as its cause so it can be reported as uncaught.
 */
package de.tallator.bibflirt.utils

class UncaughtException(wrappedException: Throwable): Throwable(wrappedException)
