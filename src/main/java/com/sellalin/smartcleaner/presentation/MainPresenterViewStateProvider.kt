/*
 * Supplies a CleanerViewState as the view state Moxy uses for MainPresenter's view commands.
 */
package com.sellalin.smartcleaner.presentation

import com.smart.utilitty.clean.CleanerViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `MainPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView>? {
        return CleanerViewState()
    }
}
