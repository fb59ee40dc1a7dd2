/*
 * Passes each OnObjectsSelected bridge message's raw params string to the caller's callback and
 * never answers the page through the reply callback.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import com.multiplatform.webview.jsbridge.IJsMessageHandler
import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator
import com.welvavex.kmp.util.debug

class OnObjectsSelectedHandler(
    val onObjectsSelected: (String) -> Unit
) : IJsMessageHandler {
    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        debug("Alex: OnObjectsSelected Message: $message")
        onObjectsSelected(message.params)
    }

    /**
     * Incoming bridge messages must carry exactly this name to reach this handler.
     */
    override fun methodName(): String = "OnObjectsSelected"
}
