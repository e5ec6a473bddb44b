package z.a

/** Timber's static log forest under the minified name z.a.a.d (letters as in logging.TimberForest). */
class a {
    companion object d : logging.TimberForest()
}
