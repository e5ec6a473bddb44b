package app.ui.base

import androidx.annotation.LayoutRes
import app.base.BaseFragment

/** A fragment that logs its lifecycle and tracks its paused state (see [BaseFragment]). */
abstract class LoggingFragment(@LayoutRes layout: Int = 0) : BaseFragment(layout)
