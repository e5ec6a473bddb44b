/*
 * Holds a success flag and a result string, defaulting to false and empty.
 */
package de.tallator.bibflirt.models

data class ModelResult(val success: Boolean = false,val result:String="")
