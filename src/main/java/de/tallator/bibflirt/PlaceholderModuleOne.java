/*
 * Empty final class used as the type of one of ActivityComponentImpl's constructor parameters.
 */
package de.tallator.bibflirt;

public final class PlaceholderModuleOne {
}
