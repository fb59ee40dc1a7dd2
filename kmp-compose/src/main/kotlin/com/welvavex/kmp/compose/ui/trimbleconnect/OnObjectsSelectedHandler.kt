/*
 * Bridges the web view's JavaScript to Kotlin: a message sent for the method name
 * OnObjectsSelected is logged, then its params string is passed unchanged to onObjectsSelected,
 * while the navigator and reply callback go unused.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import com.multiplatform.webview.jsbridge.IJsMessageHandler
import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator
import com.welvavex.kmp.util.debug

class OnObjectsSelectedHandler(
    val onObjectsSelected: (message: String) -> Unit
) : IJsMessageHandler {
    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        debug("OnObjectsSelected Message: $message")
        onObjectsSelected(message.params)
    }

    override fun methodName(): String {
        return "OnObjectsSelected"
    }
}
