/*
 * Two top-bar tabs, each tagged with a string id.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

enum class TobBarTab(val id: String) {
    ACTIVITIES("1"),
    ASSETS("2")
}
