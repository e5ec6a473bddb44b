package de.tallator.bibflirt.utils

import java.io.IOException

/** Thrown when no usable network is available. */
class NoNetworkException(message: String?) : IOException(message)
