package de.tallator.bibflirt.models

import androidx.collection.valueIterator
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import logging.AppLog
import io.realm.RealmList

/**
 * Any exception while copying is logged and yields null instead of propagating. Pictures follow
 * ascending key order.
 */
fun ModelProfile.toHyperDejavu(): ModelHyperDejavu? =
    try {
        ModelHyperDejavu(
            id = "djv:${id}",
            referenceId = id,
            name = firstname,
            gender = gender,
            sizeInCm = sizeincm,
            eyeColor = eyecolor,
            hairColor = haircolor,
            profilePicturePath = profilepicturepath,
            info = info,
            age = age,
            bodyArts = RealmList(*bodyarts.toTypedArray()),
            residence = residence?.name,
            pictures = RealmList(*pictures.valueIterator().asSequence().map { it.path }.toList().toTypedArray())
        )
    }catch(ex:Exception){
        AppLog.logTree.logError(null, ex)

        null
    }
