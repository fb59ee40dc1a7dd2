package com.welvavex.kmp.compose.ui.content.module.ui

// Default key for list items: no explicit key
private val defaultItemKey: (Any?) -> Any? = { null }
