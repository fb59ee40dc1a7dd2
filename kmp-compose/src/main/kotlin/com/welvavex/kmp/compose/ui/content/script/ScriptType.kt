/*
 * Names three script kinds: pre-save, post-load and attribute-change.
 */
package com.welvavex.kmp.compose.ui.content.script

enum class ScriptType {
    PRESAVE,
    POSTLOAD,
    ON_ATTRIBUTE_CHANGED
}
