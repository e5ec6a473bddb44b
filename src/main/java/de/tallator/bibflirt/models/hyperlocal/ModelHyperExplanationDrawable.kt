package de.tallator.bibflirt.models.hyperlocal

import androidx.collection.arrayMapOf

import de.tallator.bibflirt.R

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import io.realm.annotations.Required

/**
 * A model that stores a placeholder used inside an explanation text.
 */
@RealmClass
open class ModelHyperExplanationDrawable(
    @PrimaryKey var id: Long = 0,
    /**
     * A placeholder as used inside the explanation text.
     */
    @Required
    var placeholder: String = ""
) : RealmModel {

    /**
     * Each key includes its square brackets, so a lookup must use the placeholder exactly as it
     * appears in the text. Two keys can map to the same drawable, as "[coin1]" and "[coin2]" both
     * do.
     */
    companion object {
        /**
         * A static map of placeholders to the drawables that replace them.
         */
        val drawableRes = arrayMapOf(
            "[wink]" to R.drawable.ic_explanation_wink,
            "[coin1]" to R.drawable.ic_explanation_coin,
            "[coin2]" to R.drawable.ic_explanation_coin,
            "[paper_plane]" to R.drawable.ic_explanation_paperplane
        )
    }
}
