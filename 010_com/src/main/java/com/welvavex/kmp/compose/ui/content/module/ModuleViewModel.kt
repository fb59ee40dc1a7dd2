package com.welvavex.kmp.compose.ui.content.module

/**
 * Top-level, so it is readable without a ModuleViewModel instance.
 */
const val workflowsInCourtLimitToDisableSync = 10
