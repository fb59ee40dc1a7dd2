/*
 * Reports whether the held coroutine scope is still active, returning false once its job is
 * cancelled or completed.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.content.domainitem.ActionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class ScopeActiveCheck(private val scope: CoroutineScope) {
    fun check(actionState: ActionState): Boolean = scope.isActive
}
