/*
 * Marks the attachments sheet as visible in the shared flag first, then suspends while the sheet
 * state shows it.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

suspend fun attachmentsSheetOpen(attachmentsSheetState: SheetState, showAttachmentsSheetDelegate: MutableState<Boolean>) {
                    showAttachmentsSheetDelegate.value = true
                    attachmentsSheetState.show()
                }
