/*
 * Invokes the supplied add-point callback once, always with the same fixed text argument.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

fun collectFeatureAddPoint(onAddPoint: (String) -> Unit) {
            onAddPoint("message")
        }
