/*
 * Wraps a mutable Form whose location fields default to null, message and gender empty.
 */
package de.tallator.bibflirt.models

class ModelPostNote(val form:Form) {
    class Form {
        var city:String? = null
        var latitude:Double? = null
        var locationid:String? = null
        var longitude:Double? = null
        var type:String? = null
        var message:String = ""
        var gender:String = ""
    }
}
