/*
 * Reports whether the coroutine scope given at construction is still active, through a suspending
 * check that callers invoke with an ActionState.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.content.domainitem.ActionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class ScopeActiveCheck(private val scope: CoroutineScope){
    suspend operator fun invoke(state: ActionState): Boolean {
        return scope.isActive
    }
}
