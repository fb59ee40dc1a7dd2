package com.almefen.flow.core.presentation.navigation

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.toRoute

/** The tabs of the notes screen. */
enum class NotesTab { QUICK, MEETING }

/** Which part of the subscription screen opens first. */
enum class SubscriptionView { Plans, Cancel, Billing }

/** Why the subscription screen was opened (changes its headline). */
enum class SubscriptionEntryReason { QuotaExceeded, MeetingLimit, Upgrade, PaymentCallback }

/**
 * On mobile, these destinations cover the whole screen above the main content; any other entry
 * gives null.
 */
fun NavBackStackEntry?.toFullscreenOverlayDestination(): Destination.Main? {
    val destination = this?.destination ?: return null
    return when {
        destination.hasRoute<Destination.Main.Subscription>() -> toRoute<Destination.Main.Subscription>()
        destination.hasRoute<Destination.Main.PermissionRecovery>() -> Destination.Main.PermissionRecovery
        destination.hasRoute<Destination.Main.WarmSession>() -> Destination.Main.WarmSession
        destination.hasRoute<Destination.Main.Help>() -> Destination.Main.Help
        else -> null
    }
}
