package com.almefen.flow.core.presentation.features.main

import com.almefen.flow.core.presentation.navigation.Destination

/**
 * [MainEffect] represents all one-shot events (side effects) for the
 * [MainViewModel].
 */
sealed interface MainEffect {
    /**
     * An effect that is dispatched when the user's monthly quota is exceeded.
     */
    data object MonthlyQuotaExceeded : MainEffect

    /**
     * An effect that is dispatched when a deeplink to a main destination
     * should be navigated to.
     */
    data class NavigateToDeeplink(val destination: Destination) : MainEffect
}
