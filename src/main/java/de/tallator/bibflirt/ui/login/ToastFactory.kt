package de.tallator.bibflirt.ui.login

/**
 * Lets this package use ToastFactory without importing it from app.core.
 */
typealias ToastFactory = app.core.ToastFactory
