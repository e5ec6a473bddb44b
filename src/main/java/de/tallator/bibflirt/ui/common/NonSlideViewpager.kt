package de.tallator.bibflirt.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NonSlideViewpager : ViewPager {

    // return true if we handled movement on viewpager manually
    // return false if we pass touch events to containing fragment
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Never intercepts, so child views receive every touch.
        return false
    }

    // return true if we handled movement on viewpager manually
    // return false if we pass touch events to containing fragment
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning false consumes nothing, so swiping never changes the page; pages change only
        // from code.
        return false
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
}
