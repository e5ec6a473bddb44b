/*
 * Declares an empty abstract Application subclass that adds no behavior.
 */
package de.tallator.bibflirt

import android.app.Application

abstract class BaseApplication : Application()
