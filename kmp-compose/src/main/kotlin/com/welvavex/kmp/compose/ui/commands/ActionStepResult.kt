/*
 * Pairs the next action status with an optional domain item result.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult

internal data class ActionStepResult(
    val nextStep: ExecuteActionStatus,
    val result: DomainItemResult?,
)
