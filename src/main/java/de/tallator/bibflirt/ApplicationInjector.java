/*
 * Application injection hook, implemented by ApplicationComponentImpl with an empty body.
 */
package de.tallator.bibflirt;

public interface ApplicationInjector { void inject(); }
