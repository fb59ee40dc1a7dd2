/*
 * Runs the supplied back callback once and does no other work.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

fun detailHeaderBack(onBack: () -> Unit) {
                onBack()
            }
