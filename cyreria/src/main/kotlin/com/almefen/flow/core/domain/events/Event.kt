package com.almefen.flow.core.domain.events

import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.entity.ThemeMode

/**
 * Anything sent over the [EventBus]. Other layers add their own event types.
 */
interface Event

data object UserLoggedIn : Event

data object UserLoggedOut : Event

data object SubscriptionChanged : Event

data object AudioDevicesChanged : Event

/** The settings on this machine were saved as [config]. */
data class LocalConfigUpdated(val config: LocalConfig) : Event

data object OnboardingPermissionsGranted : Event

data object StartOnboardingTest : Event

data object FinishOnboardingTest : Event

/**
 * Events raised by domain logic for the whole program.
 */
sealed interface DomainEvent : Event {
    data class ChangeTheme(val mode: ThemeMode) : DomainEvent

    data class CommandFailed(val command: String, val reason: String? = null) : DomainEvent
}
