/*
 * Reports whether the injected scope is still active, ignoring the action state passed in.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.content.domainitem.ActionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class ActiveCheckAction(
    private val scope: CoroutineScope,
) {

    suspend operator fun invoke(actionState: ActionState): Boolean =
        scope.isActive
}
