/*
 * Lists three task status values: START, STOP and COMPLETE.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.tasks

enum class TaskStatus {
    START,
    STOP,
    COMPLETE
}
