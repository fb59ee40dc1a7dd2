package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeAction
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Rule
import org.junit.Test
import org.koin.core.parameter.parametersOf
import kotlin.test.assertTrue

/**
 * The module's barcode button on a desktop, which has no barcode scanner: once the camera is allowed in the prompt
 * the module view shows, the scan ends in the "barcode not available" notice.
 */
class ModuleBarcodeJobTest {
    @get:Rule
    val program = ProgramRule()

    @Test
    fun theBarcodeButtonEndsInTheNotAvailableNotice() = runBlocking {
        program.signIn("metro-water", "planner", "planner")
        val module = program.koin.get<ModuleViewModel> { parametersOf(null, false) }
        try {
            val notice = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { module.barcodeScanNotAvailableDialogAlert.first() } }
            module.raiseEvent(ModuleViewEvents.OnBarcodeScanClickedEvent(BarcodeAction.BARCODE))
            // The camera's permission is asked once per process (another test may have allowed it): "Allow" in the
            // prompt, as the module view's prompts do, then the button again.
            withTimeout(10_000) { while (!module.barcodeUiState.value.showPermissionRequestPrompt && !notice.isCompleted) delay(20) }
            val prompt = module.barcodeUiState.value
            if (prompt.showPermissionRequestPrompt) {
                module.barcodeDelegate.handleBarcodeEvent(prompt)?.let { module.updateBarcodeUiState(it) }
                module.raiseEvent(ModuleViewEvents.OnBarcodeScanClickedEvent(BarcodeAction.BARCODE))
            }
            assertTrue(notice.await())
        } finally {
            module.clear()
        }
    }
}
