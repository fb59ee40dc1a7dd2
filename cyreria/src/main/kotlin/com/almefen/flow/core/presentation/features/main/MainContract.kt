package com.almefen.flow.core.presentation.features.main

sealed interface MainEvent {
    data object Initialize : MainEvent
}

data class MainState(
    /** The name of the user's plan for the side rail; null until known. */
    val currentPlanName: String? = null,
    /** True while the first sync after opening the main screen runs. */
    val isSyncing: Boolean = false,
)
