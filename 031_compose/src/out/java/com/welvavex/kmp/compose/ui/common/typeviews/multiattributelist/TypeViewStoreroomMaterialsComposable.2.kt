/*
 * Shows a paged storeroom materials editor inside a bottom sheet, with an inner navigator that
 * moves between numbered pages. In create mode the configured page fields are used as they are. In
 * edit mode mergePageFields folds every field into a single page "1". Each "/storeroom/{page}"
 * route looks up that page's content type and resolvePageContent turns it into a page composable.
 * That composable receives one PageContentParams bundle holding the navigator, the page data and
 * all the callbacks.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.attributedefinition.AddEditLabels
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.attributedefinition.PageContentType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.path
import moe.tlaster.precompose.navigation.rememberNavigator

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StoreroomMaterialsEditorContainer(
    sessionKey: Int,
    viewModel: ChildAttributesViewModel,
    applyFilter: () -> Unit,
    config: AttributeDefinitionData.Config?,
    bottomSheetState: SheetState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    firstPageTitle: String?,
    saveButtonState: MutableState<Boolean>,
    isCreate: Boolean,
    onSave: (Map<String, AttributeUiState>) -> Unit,
    onClose: () -> Unit
) {
    // In create mode, a null config or null pageFields returns before anything is shown. Edit mode
    // always produces page "1", even when config is null.
    val pageFields = if (isCreate) {
        config?.pageFields ?: return
    } else {
        mergePageFields(config?.pageFields)
    }
    val pageTitles = config?.pageTitle
    // Edit mode replaces the configured button titles with a single fixed entry keyed "Update
    // Materials", whatever the page keys are.
    val pageNextButtonTitles = if (!isCreate) mapOf("Update Materials" to AddEditLabels("Update Materials", "Update Materials")) else config?.pageNextButtonTitle
    val pageContentTypes = config?.pageContentType
    
    // Only numeric page keys count as pages, ordered by their numeric value
    val orderedKeys = pageFields.keys
        .filter { it.toIntOrNull() != null }
        .sortedBy { it.toInt() }
    // Keys "10", "2" and "x" give orderedKeys ["2", "10"] and totalPages 2, because the numeric
    // sort puts "10" after "2".
    val totalPages = orderedKeys.size
    
    val innerNavigator = rememberNavigator("storeroomPaging_$sessionKey")
    
    // Initial navigation
    LaunchedEffect(Unit) {
        // Popping to the first entry when opening page 1 leaves page 1 as the root of the inner
        // back stack.
        innerNavigator.navigate("/storeroom/1", NavOptions(popUpTo = PopUpTo.First()))
    }
    
    ResponsiveBottomSheetDialog(
        visible = true,
        sheetState = bottomSheetState,
        title = "",
        onDismiss = {
            onClose()
        }
    ) { _ ->
        NavHost(
            navigator = innerNavigator,
            initialRoute = "/storeroom/1"
        ) {
            scene(route = "/storeroom/{page}") { backStackEntry ->
                val pageKey = backStackEntry.path<String>("page") ?: return@scene
                // A page with no content type, or with DEFAULT, renders nothing, since
                // resolvePageContent returns null for DEFAULT.
                val pageContent = pageContentTypes?.get(pageKey)?.let { resolvePageContent(it) } ?: return@scene
                pageContent(
                    PageContentParams(
                        innerNavigator,
                        pageKey,
                        orderedKeys,
                        totalPages,
                        firstPageTitle,
                        pageTitles,
                        isCreate,
                        pageNextButtonTitles,
                        pageFields,
                        viewModel,
                        saveButtonState,
                        onUiEvent,
                        applyFilter,
                        onClose,
                        onSave
                    )
                )
            }
        }
    }
}

/**
 * Merges all page field lists from the storeroom config into a single page 1.
 */
fun mergePageFields(pageFields: Map<String, List<String>>?): Map<String, List<String>> {
    // The membership check drops duplicates and keeps first-seen order. {"1": [a, b], "2": [b, c]}
    // becomes {"1": [a, b, c]}, and null input gives {"1": []}.
    val merged = mutableListOf<String>()
    pageFields?.values?.forEach { fields ->
        fields.forEach { field ->
            if (field !in merged) merged.add(field)
        }
    }
    return mapOf("1" to merged)
}

/**
 * Maps each content type to the composable for its page. DEFAULT deliberately has no page.
 */
private fun resolvePageContent(contentType: PageContentType): (@Composable (PageContentParams) -> Unit)? {
    return when (contentType) {
        PageContentType.MATERIAL_EDITOR -> { params ->
            MaterialEditorPageContent(params)
        }
        PageContentType.CONFIRM_REVIEW -> { params ->
            ConfirmReviewPageContent(params)
        }
        PageContentType.EDIT -> { params ->
            EditPageContent(params)
        }
        PageContentType.DEFAULT -> null
    }
}
