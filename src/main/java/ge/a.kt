package ge

/** Timber's static log forest under the minified name ge.a.a (letters as in logging.TimberForest). */
class a {
    companion object a : logging.TimberForest()
}
