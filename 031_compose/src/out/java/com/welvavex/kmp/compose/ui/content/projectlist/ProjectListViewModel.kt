package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Provides a centralized mechanism for accessing test tags of components within the project list tests.
 *
 * This static composition local ensures that all test-related identifiers for project list UI elements
 * are readily available and consistent throughout the application for testing purposes.
 */
val ProjectListTestTag =
    staticCompositionLocalOf { ProjectListTestTags() }
