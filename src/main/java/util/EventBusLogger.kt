package util

import logging.AppLog
import org.greenrobot.eventbus.Logger
import java.util.logging.Level

/** EventBus's log output, sent to the app log (warnings and worse as warnings, the rest as debug). */
class EventBusLogger : Logger {
    override fun log(level: Level, msg: String?) = log(level, msg, null)

    override fun log(level: Level, msg: String?, th: Throwable?) {
        if (level.intValue() >= Level.WARNING.intValue()) {
            AppLog.logger.warn(th, "%s", msg)
        } else {
            AppLog.logger.debug(th, "%s", msg)
        }
    }
}
