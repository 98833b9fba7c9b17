/*
 * Gives MVP fragments a shared base: a subclass only names its layout, which onCreateView inflates
 * without attaching it to the container, and a main-thread handler is cleared once the view is
 * destroyed.
 */
package com.smart.utilitty.clean

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import moxy.MvpAppCompatFragment

abstract class BaseFragment : MvpAppCompatFragment() {
    @LayoutRes
    abstract fun getLayoutId(): Int

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(getLayoutId(), container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Passing null removes every pending callback and message on this handler, not just one
        // token.
        handler.removeCallbacksAndMessages(null)
    }

    open fun onBackPressed(): Boolean {
        return false
    }
}
