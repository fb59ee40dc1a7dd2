/*
 * Turns a raw deep link string into DeepLinkData: UriParser splits it, the host picks a DeepLink
 * entry, and that entry picks the result type.
 */
package com.almefen.flow.core.domain.deeplinks

import com.almefen.flow.core.domain.utils.UriParser

class DefaultDeeplinkHandler: DeeplinkHandler {

    override fun handleDeeplink(deeplink: String?): DeepLinkData? {
        val uri = deeplink ?: return null
        val data = UriParser.parse(uri)
            ?: return null
        // Unknown or null hosts match no entry and yield null; a missing session_id gives
        // PaymentSuccess(null).
        return when (DeepLink.by(data.host)) {
            DeepLink.LoginCallback -> {
                data.queryParams[TYPE_PARAM_KEY]
                DeepLinkData.LoginCallback(uri)
            }
            DeepLink.PaymentSuccess -> {
                DeepLinkData.PaymentSuccess(data.queryParams["session_id"])
            }
            else -> null
        }
    }
}
