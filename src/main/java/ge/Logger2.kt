package ge

import logging.Logger

/** The app's logger under the name ge.Logger2 (Logger2.x(...), Logger2.tree, Logger2.instance). */
object Logger2 : Logger() {
    @JvmField val tree: Logger = this
    @JvmField val instance: Logger = this
}
