/*
 * Parsed deep link results: a login URL or optional payment session id.
 */
package com.almefen.flow.core.domain.deeplinks

sealed interface DeepLinkData {
    data class LoginCallback(val url: String): DeepLinkData
    data class PaymentSuccess(val sessionId: String?): DeepLinkData
}
