/*
 * Converts a loaded profile into a ModelHyperDejavu record, copying its fields and turning body
 * arts and picture paths into RealmLists.
 */
package de.tallator.bibflirt.models

import androidx.collection.valueIterator
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import logging.AppLog
import io.realm.RealmList

/**
 * The uri is the id after djv:, so id 42 gives djv:42. Pictures are taken in key order. Any
 * exception is logged and gives null instead of being thrown.
 */
fun ModelProfile.toHyperDejavu(): ModelHyperDejavu? =
    try {
        ModelHyperDejavu(
            uri = "djv:${id}",
            user_id = id,
            firstname = firstname,
            gender = gender,
            sizeincm = sizeincm,
            eyecolor = eyecolor,
            haircolor = haircolor,
            profile_picture = profilepicturepath,
            info = info,
            age = age,
            bodyarts = RealmList(*bodyarts.toTypedArray()),
            habitation = residence?.name,
            pictures = RealmList(*pictures.valueIterator().asSequence().map { it.path }.toList().toTypedArray())
        )
    }catch(ex:Exception){
        AppLog.logTree.logError(null, ex)

        null
    }
