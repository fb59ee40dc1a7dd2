/*
 * Decides what a save does once the PreSave script finishes. A successful or null result starts
 * the save in the view model's scope, while a failed result only logs the error. Each started save
 * runs as its own Deferred, and isBlocking chooses whether this call waits for it or returns at
 * once.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.coroutines.async
import moe.tlaster.precompose.viewmodel.viewModelScope

/** Handles the PreSave script outcome. */
internal class SaveEventPreSaveHandler(
    private val viewModel: DomainItemViewModel,
    private val status: String,
    private val syncToEbuilder: Boolean,
    private val silent: Boolean,
    private val runScriptsAndValidation: Boolean,
    private val isBlocking: Boolean,
    private val closeScreen: Boolean,
) {
    /**
     * A non-null result that is neither success nor fail matches no branch, so nothing is saved
     * and only the info line is logged.
     */
    suspend operator fun invoke(result: ScriptResult?) {
        info("DomainItemViewModel: PreSave script completed with result: $result")
        if (result?.isSuccess() == true) {
            val saveCompletion = viewModel.viewModelScope.async {
                SaveEventAfterScriptSuccess(
                    status,
                    viewModel,
                    syncToEbuilder,
                    silent,
                    runScriptsAndValidation,
                    isBlocking,
                    closeScreen,
                ).invoke(this)
            }
            // When blocking, await suspends until the save finishes and rethrows any exception it
            // threw. Otherwise invoke returns while the save keeps running in viewModelScope.
            if (isBlocking) {
                saveCompletion.await()
            }
        } else if (result?.isFail() == true) {
            errorLog("DomainItemViewModel: PreSave script failed: ${result.errorMessage}")
        } else if (result == null) {
            val saveCompletion = viewModel.viewModelScope.async {
                SaveEventAfterScriptNull(
                    status,
                    viewModel,
                    syncToEbuilder,
                    silent,
                    runScriptsAndValidation,
                    isBlocking,
                    closeScreen,
                ).invoke(this)
            }
            if (isBlocking) {
                saveCompletion.await()
            }
        }
    }
}
