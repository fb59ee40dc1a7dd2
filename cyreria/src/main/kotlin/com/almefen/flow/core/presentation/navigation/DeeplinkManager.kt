/*
 * Maps a URI to a Destination through the deep-link handler and holds it in a state flow until
 * consume clears it. Login callbacks and payment successes come from the handler's parsed data.
 * When the handler recognises nothing, only the URI's host is compared with the
 * permission-recovery link.
 */
package com.almefen.flow.core.presentation.navigation

import com.almefen.flow.core.domain.deeplinks.DeepLink
import com.almefen.flow.core.domain.deeplinks.DeepLinkData
import com.almefen.flow.core.domain.deeplinks.DeeplinkHandler
import com.almefen.flow.core.domain.utils.UriParser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Turns a deep-link URI (from the OS or from inside the app) into a destination and holds it until
 * the screen that shows it calls [consume].
 */
class DeeplinkManager(
    private val deeplinkHandler: DeeplinkHandler,
) {
    private val _event = MutableStateFlow<Destination?>(null)
    val event: StateFlow<Destination?> = _event.asStateFlow()

    fun handleUri(uri: String?) {
        // An unrecognised URI returns early and leaves any pending destination in place.
        _event.value = toDestination(uri) ?: return
    }

    fun consume() {
        _event.value = null
    }

    internal fun toDestination(uri: String?): Destination? =
        when (val data = deeplinkHandler.handleDeeplink(uri)) {
            is DeepLinkData.LoginCallback -> Destination.Root.Login(url = data.url)
            is DeepLinkData.PaymentSuccess -> Destination.Main.Subscription(
                paymentSessionId = data.sessionId,
                entryReason = SubscriptionEntryReason.PaymentCallback.name,
            )
            // A null URI, or one that fails to parse, gives no destination.
            null -> when (UriParser.parse(uri ?: return null)?.host) {
                DeepLink.PermissionRecovery.host -> Destination.Main.PermissionRecovery
                else -> null
            }
            else -> null
        }
}
