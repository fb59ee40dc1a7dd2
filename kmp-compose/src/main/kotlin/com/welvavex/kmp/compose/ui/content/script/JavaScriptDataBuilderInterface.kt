/*
 * Contract for turning ScriptData into a JavaScript data declaration string.
 */
package com.welvavex.kmp.compose.ui.content.script

import com.welvavex.kmp.compose.ui.content.script.models.ScriptData

interface JavaScriptDataBuilderInterface {
    fun generateJavaScriptCode(scriptData: ScriptData): String
}
