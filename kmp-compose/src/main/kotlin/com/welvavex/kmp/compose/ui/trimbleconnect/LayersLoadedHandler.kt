/*
 * Passes the params of a LayersLoaded JavaScript message from the web view to a Kotlin callback,
 * after logging the message.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import com.multiplatform.webview.jsbridge.IJsMessageHandler
import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator
import com.welvavex.kmp.util.debug

class LayersLoadedHandler(
    val onLayersLoaded: (String) -> Unit
) : IJsMessageHandler {

    override fun methodName() = "LayersLoaded"

    override fun handle(
        message: JsMessage,
        navigator: WebViewNavigator?,
        callback: (String) -> Unit
    ) {
        debug("onLayersLoaded Message: $message")
        // The reply callback is never called, so the page gets no response.
        onLayersLoaded(message.params)
    }
}
