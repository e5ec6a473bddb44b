/*
 * Holds only a list of flirt ids, which has no default value.
 */
package de.tallator.bibflirt.models

class ModelLikesPost(val flirt_ids: List<Int>)
