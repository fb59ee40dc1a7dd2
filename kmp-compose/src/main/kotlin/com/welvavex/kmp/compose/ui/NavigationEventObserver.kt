package com.welvavex.kmp.compose.ui

import com.welvavex.kmp.compose.ui.content.login.NavigationEvent
import com.welvavex.kmp.compose.ui.content.login.NavigationListener
import com.welvavex.kmp.util.info
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator

/**
 * @param navigator The Navigator object that this MainView uses to navigate between pages.
 *
 * This class will observe the NavigationListener.navigationFlow and will navigate to the correct screen
 * based on the received NavigationEvent.NavigateEvent's route. Once it has finished navigating,
 * it will call the NavigationEvent.NavigateEvent's completion handler
 */
class NavigationEventObserver(
    private val navigator: Navigator,
) {
    suspend operator fun invoke(){
        NavigationListener.navigationFlow.collect { event ->
            if (event is NavigationEvent.NavigateEvent) {
                info("MainView: NavigationEvent.NavigateEvent " + event.route)
                // Navigating to the login route is done as single top
                val singleTop = (event.route == "/login")
                navigator.navigate(event.route, NavOptions(singleTop))
                // Called only after navigate returns. If navigate throws, the completion is
                // skipped and collection of later events ends.
                event.completion.invoke()
            }
        }
    }
}
