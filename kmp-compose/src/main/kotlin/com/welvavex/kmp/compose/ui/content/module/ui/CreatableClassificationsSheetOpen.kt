/*
 * Sets the creatable classifications sheet flag before suspending on the sheet state's show call,
 * so the flag is already true while the sheet opens.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

suspend fun creatableClassificationsSheetOpen(creatableClassificationSheetState: SheetState, showCreatableClassificationsSheetDelegate: MutableState<Boolean>) {
                        showCreatableClassificationsSheetDelegate.value = true
                        creatableClassificationSheetState.show()
                    }
