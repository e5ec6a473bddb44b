package app.listeners2

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of the phone login's terms screen (navigation action actionShowTerms): the url of
 * the page to show. NavArgsLazy builds it through fromBundle.
 */
class TermsViewModel(val url: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = TermsViewModel(bundle.getString("url").orEmpty())
    }
}
