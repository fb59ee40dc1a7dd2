/*
 * Shows a 3D viewer page inside a WebView. The page is bundled HTML loaded under a fixed base URL.
 * While the page loads, a spinner is shown. After the first load that finishes without errors, a
 * script is injected that calls the page's window.loadViewerFromKotlin with the access token,
 * project and view ids. In a one-time effect the WebView settings are applied and two bridge
 * handlers are registered; these forward raw strings from the page to onLayersLoaded and
 * onObjectsSelected.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.multiplatform.webview.jsbridge.WebViewJsBridge
import com.multiplatform.webview.jsbridge.rememberWebViewJsBridge
import com.multiplatform.webview.util.KLogSeverity
import com.multiplatform.webview.web.LoadingState
import com.multiplatform.webview.web.WebView
import com.multiplatform.webview.web.WebViewState
import com.multiplatform.webview.web.rememberWebViewNavigator
import com.multiplatform.webview.web.rememberWebViewStateWithHTMLData
import com.welvavex.kmp.util.debug
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.getAsString
import com.welvavex.trimbleconnect.api.WelvavexConnectApi

/**
 * accessToken and projectId may be null. toJsStringContent renders null as the text null, so the
 * page receives "null" rather than an empty value.
 */
@Composable
fun WelvavexConnect3DViewerWebView(accessToken: String? = WelvavexConnectApi.ACCESS_TOKEN,
                                  projectId: String? = "your-project-id",
                                  viewId: String, onLayersLoaded: (layerseRaw: String) -> Unit = {}, onObjectsSelected: (objectsRaw: String) -> Unit = {}) {

    // This flag is remembered across recompositions. Without it, every recomposition while the
    // state stays Finished would inject another delayed call.
    var jsExecutedOnce by remember { mutableStateOf(false) }
    val htmlContent:String = getAsString(SharedRes.files.welvavexConnect3DViewer_html)
    // The base URL gives the inline HTML an origin, which relative URLs and same-origin requests
    // on the page resolve against.
    val webViewState = rememberWebViewStateWithHTMLData(
        data = htmlContent,
        baseUrl = "https://web.connect.welvavex.com", mimeType = "text/html"
    )
    val webNavigator = rememberWebViewNavigator()
    // The bridge shares the navigator, so page messages and evaluateJavaScript target the same
    // WebView.
    val webviewJsBridge = rememberWebViewJsBridge(navigator = webNavigator)

    // This runs once when the composable enters composition. Callbacks passed in later
    // recompositions are not registered again.
    LaunchedEffect(Unit) {
        initWebView(webViewState)
        initJsBridge(webviewJsBridge, onLayersLoaded, onObjectsSelected)
    }

    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {

        val loadingState = webViewState.loadingState

        // Initializing and Loading both show the spinner. The WebView below is still composed, so
        // loading continues.
        if (loadingState is LoadingState.Loading || loadingState is LoadingState.Initializing) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            debug("webViewState.loadingState --> Loading")
        } else if (loadingState is LoadingState.Finished) {
            debug("webViewState.loadingState --> Finished")
            // With errors present nothing is injected and jsExecutedOnce stays false, so a later
            // clean Finished state can still inject.
            if (!webViewState.errorsForCurrentRequest.isEmpty()) {
                debug("webViewState.errorsForCurrentRequest --> ${webViewState.errorsForCurrentRequest}")
                //TODO SHOW ERROR IU ??
            } else {
                debug("webViewState.loadingState --> Initializing")

                if (!jsExecutedOnce) {
                    jsExecutedOnce = true
                    // If lastLoadedUrl is null, the errors are cleared. The flag is already true,
                    // so no injection is attempted again.
                    webViewState.lastLoadedUrl?.let {
                        debug("webViewState.lastLoadedUrl --> $it")
                        // The call is delayed 5000 ms and guarded by an existence check. Each
                        // value is escaped first, e.g. a"b becomes a\"b inside the literal.
                        val loadViewerScript = """
                                    setTimeout(function() {
                                        if (window.loadViewerFromKotlin) {
                                            console.log("Executing loadViewerFromKotlin from WebView...");
                                            window.loadViewerFromKotlin("${toJsStringContent(accessToken)}", "${toJsStringContent(projectId)}", "${toJsStringContent(viewId)}");
                                        } else {
                                            console.error("loadViewerFromKotlin function not found.");
                                        }
                                    }, 5000);  // Ensure the function is available
                                    """.trimIndent()

                        // The null callback means the script's result is ignored.
                        webNavigator.evaluateJavaScript(loadViewerScript, null)
                    } ?: run {
                        // if there's nothing to load, possibly need load error
                        // page: add custom html, or use try/catch, or check
                        // LoadingState.Error
                        webViewState.errorsForCurrentRequest.clear()
                    }
                }
            }
        }

        debug("showWebView.value --> true")
        // The WebView is composed in every loading state, not only after Finished.
        Box(modifier = Modifier.fillMaxSize()) {
            WebView(
                state = webViewState, modifier = Modifier.fillMaxSize(), captureBackPresses = false,
                navigator = webNavigator, webViewJsBridge = webviewJsBridge
            )
        }
    }

}

// Escapes a value so it can be placed inside a double-quoted JavaScript string literal.
private fun toJsStringContent(value: String?): String =
    value.toString()
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")

/**
 * JavaScript must be enabled for both the injected script and the bridge. The androidWebSettings
 * block only takes effect on Android.
 */
fun initWebView(webViewState: WebViewState): Unit {
    webViewState.webSettings.apply {
        zoomLevel = 1.0
        isJavaScriptEnabled = true
        logSeverity = KLogSeverity.Debug
        allowFileAccessFromFileURLs = true
        allowUniversalAccessFromFileURLs = true
        androidWebSettings.apply {
            isAlgorithmicDarkeningAllowed = true
            safeBrowsingEnabled = true
            allowFileAccess = true
        }
    }
}

/**
 * Each handler wraps one callback, which receives the page's payload as a raw string.
 */
fun initJsBridge(webViewJsBridge: WebViewJsBridge, onLayersLoaded: (String) -> Unit, onObjectsSelected: (String) -> Unit): Unit{
    webViewJsBridge.register(LayersLoadedHandler(onLayersLoaded))
    webViewJsBridge.register(OnObjectsSelectedHandler(onObjectsSelected))
}
