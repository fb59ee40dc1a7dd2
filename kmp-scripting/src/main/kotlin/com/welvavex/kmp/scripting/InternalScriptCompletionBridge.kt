package com.welvavex.kmp.scripting

import com.welvavex.kmp.util.info
import org.graalvm.polyglot.HostAccess

/**
 * Internal bridge to capture script completion from JavaScript.
 */
@Suppress("unused")
class InternalScriptCompletionBridge(private val onCompletion: () -> Unit) {
    /**
     * Called from JavaScript when the script finishes. It runs onCompletion on every call.
     */
    @HostAccess.Export
    fun scriptComplete() {
        info("Script completion event received from JavaScript")
        onCompletion()
    }
}
