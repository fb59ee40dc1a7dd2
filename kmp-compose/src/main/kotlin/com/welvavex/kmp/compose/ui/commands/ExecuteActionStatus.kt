/*
 * Named states for the progress and outcome of running an action.
 */
package com.welvavex.kmp.compose.ui.commands

enum class ExecuteActionStatus {
    STARTED,
    DOMAIN_ITEM_CREATED,
    DOMAIN_ITEM_STATUS_UPDATED,
    FINISHED,
    ABORTED,
    REQUIRES_INTERNET,
    CANCELLED
}
