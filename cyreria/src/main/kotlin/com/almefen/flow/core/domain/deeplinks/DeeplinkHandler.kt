package com.almefen.flow.core.domain.deeplinks

/**
 * The result is nullable, so callers must handle links that yield no data.
 */
interface DeeplinkHandler {
    /**
     * Parses the deeplink by the input String
     * The string is analyzed and parsed into an internal domain model that holds the data of the deeplink.
     */
    fun handleDeeplink(deeplink: String?): DeepLinkData?
}
