/*
 * Demo screen that hosts a modal bottom sheet able to show a coded-value choice list. Content
 * wraps everything in ScreenWrapper and creates two pieces of state, the content to display and a
 * shared flow of show requests, then passes both to BottomSheet. BottomSheet collects the flow,
 * opens the sheet when a true request arrives and content is set, and resets the content whenever
 * the sheet is hidden.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetLayout
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.CodedValueChoiceListView
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

object TypeViewCodedValueScreen {
    const val route = "/type-view-coded-value"
    const val title = "TypeView Coded Value"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {}
    ) {
        ScreenWrapper(
            modifier = modifier,
            title = "TypeView Coded Value",
            onBack = onBack
        ) {
            val currentBottomSheet = remember { mutableStateOf<BottomSheetContent?>(null) }
            // With replay = 1, a request emitted before the collector in BottomSheet starts is
            // still delivered once collection begins.
            val showBottomSheet = remember { MutableSharedFlow<Boolean>(replay = 1) }

            BottomSheet(
                currentBottomSheet = currentBottomSheet,
                showBottomSheet = showBottomSheet
            )
        }
    }

    /**
     * Bottom sheet wrapper containing the CodedValueChoiceListView.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    private fun BottomSheet(
        currentBottomSheet: MutableState<BottomSheetContent?>,
        showBottomSheet: MutableSharedFlow<Boolean>
    ) {
        val coroutineScope = rememberCoroutineScope()
        val bottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden)
        // Drop the shown content once the sheet is hidden
        if (!bottomSheetState.isVisible) {
            currentBottomSheet.value = null
        }
        // Keyed remember keeps the same lambda across recompositions; hide() is a suspending
        // animation, so it must be launched in the scope.
        val closeBottomSheet: () -> Unit = remember(coroutineScope, bottomSheetState) {
            {
                coroutineScope.launch { bottomSheetState.hide() }
            }
        }
        val showCodedValueChoiceView: (BottomSheetContent) -> Unit =
            remember(coroutineScope, currentBottomSheet, bottomSheetState) {
                { content: BottomSheetContent ->
                    coroutineScope.launch {
                        // Content is set before show() so the sheet opens with its body already
                        // chosen.
                        currentBottomSheet.value = content
                        bottomSheetState.show()
                    }
                }
            }

        // Collect bottom sheet requests
        LaunchedEffect(showBottomSheet) {
            // Collection lasts as long as the effect; false values are ignored, so this flow can
            // open the sheet but never close it.
            showBottomSheet.collect { show ->
                if (show) {
                    // With no content set, a true request does nothing.
                    currentBottomSheet.value?.let { content -> showCodedValueChoiceView(content) }
                }
            }
        }

        BottomSheetLayout(
            sheetState = bottomSheetState,
            sheetContent = {
                val content = currentBottomSheet.value
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Only CodedValueChoiceListContent has a view here; null or any other variant
                    // leaves the box empty.
                    when (content) {
                        is BottomSheetContent.CodedValueChoiceListContent -> {
                            // The selected value is discarded by the empty onValueSelected
                            // callback.
                            CodedValueChoiceListView(
                                currentScreen = content,
                                closeSheet = closeBottomSheet,
                                onValueSelected = { }
                            )
                        }
                        else -> {}
                    }
                }
            }
        )
    }
}
