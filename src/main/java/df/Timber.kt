package df

/** Timber's static calls under the minified name df.Timber (letters as in logging.TimberForest). */
object Timber : logging.TimberForest()
