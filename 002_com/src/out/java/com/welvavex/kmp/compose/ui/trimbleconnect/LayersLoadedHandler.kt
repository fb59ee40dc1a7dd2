/*
 * Hands each web-page bridge message named LayersLoaded to the caller's callback as its raw params
 * string. The bridge's reply callback is never called.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import com.multiplatform.webview.jsbridge.IJsMessageHandler
import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator
import com.welvavex.kmp.util.debug

class LayersLoadedHandler(
    val onLayersLoaded: (String) -> Unit
) : IJsMessageHandler {
    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        debug("Alex: onLayersLoaded Message: $message")
        onLayersLoaded(message.params)
    }

    /**
     * The bridge routes messages to this handler by this exact name.
     */
    override fun methodName(): String = "LayersLoaded"
}
