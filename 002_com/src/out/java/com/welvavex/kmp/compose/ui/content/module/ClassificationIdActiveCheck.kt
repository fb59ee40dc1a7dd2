package com.welvavex.kmp.compose.ui.content.module

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Tells whether the given scope is still active when a classification id arrives.
 */
class ClassificationIdActiveCheck(private val scope: CoroutineScope) {
    /**
     * The id is ignored; only the scope's active state decides the result.
     */
    suspend operator fun invoke(classificationId: String): Boolean = scope.isActive
}
