package de.tallator.bibflirt.ui.login

/**
 * Lets this package use ToastFactory without importing it from toasts.
 */
typealias ToastFactory = toasts.ToastFactory
