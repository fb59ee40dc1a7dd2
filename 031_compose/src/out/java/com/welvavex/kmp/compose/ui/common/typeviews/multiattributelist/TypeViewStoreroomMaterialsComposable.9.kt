/*
 * Builds a multi-page storeroom materials editor from the config's page map. The container sorts
 * the page keys by number and derives each page's title, next-button label, content type and
 * fields. It registers one navigation scene per key and starts on the first key. Each scene
 * renders StoreroomPage, which collects view-model state and events, keeps the shared save-button
 * state in step, and draws a top bar whose right text reads "Save" on the last page. While the
 * container is composed, a back listener maps the current back-stack position to a page key and
 * decides by content type whether to pop. resolvePageContent picks a page body from the content
 * type's string value.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.attributedefinition.PageContentType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import kotlinx.coroutines.flow.collectLatest
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.rememberNavigator

@Composable
fun StoreroomMaterialsEditorContainer(
    sessionKey: Int,
    viewModel: ChildAttributesViewModel,
    applyFilter: () -> Unit,
    config: AttributeDefinitionData.Config,
    bottomSheetState: SheetState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    firstPageTitle: String,
    saveButtonState: MutableState<Boolean>,
    isCreate: Boolean,
    onSave: (Any?) -> Unit,
    onClose: () -> Unit,
) {
    val pageContentMap = config.pageContentMap

    // Get sorted page keys
    val orderedKeys = remember(pageContentMap) {
        // Keys that don't parse as integers sort as 0, and sortedBy is stable, so "10", "2", "a"
        // becomes "a", "2", "10". A null map gives an empty list, so no scenes are built.
        pageContentMap?.keys?.sortedBy { it.toIntOrNull() ?: 0 } ?: listOf()
    }

    // Build page titles and next button titles maps
    val pageTitles = remember(pageContentMap) {
        // Holds each page's add/edit label pair, resolved later with getLabel(isCreate). The first
        // page ignores this and uses firstPageTitle instead.
        pageContentMap?.mapValues { (_, content) ->
            content.addEditLabels
        }
    }

    // Holds each page's next-button label pair, resolved with getLabel(isCreate) in each scene. A
    // missing entry gives an empty string.
    val pageNextButtonTitles = remember(pageContentMap) {
        pageContentMap?.mapValues { (_, content) ->
            content.nextButtonLabels
        }
    }

    // Build pageContentTypes map for quick lookup
    val pageContentTypes = remember(pageContentMap) {
        // Used both by the back listener and by each scene. When a key has no entry, the scene
        // falls back to a mode-based type and the listener takes its null branch.
        pageContentMap?.mapValues { (_, content) -> content.pageContentType }
    }

    // Create navigator
    val navigator = rememberNavigator()

    // Extract fields for each page from pageContentMap
    val pageFields = remember(pageContentMap) {
        // Null items are dropped, and a page without items gets an empty list. A null map gives an
        // empty map, so the lookup at scene build time falls back to an empty list.
        pageContentMap?.mapValues { (_, pageContent) ->
            pageContent.items?.values?.filterNotNull() ?: listOf()
        } ?: emptyMap()
    }

    // Equals the number of scenes when the map exists. It is compared with the 1-based pageIndex
    // to decide when the right button reads "Save".
    val totalPages = pageContentMap?.size ?: 1

    // Handle back button presses using provided pageContentType
    DisposableEffect(navigator, pageContentMap) {
        // The index is the position of the first back-stack entry whose route matches the current
        // one. It is used as an index into orderedKeys because forward navigation pushes pages in
        // key order: on the third page the stack holds three storeroom routes and the index is 2.
        // With no match the index is -1, the key is null, and the null branch runs.
        val listener: (MatkoBackEvent) -> Boolean = { event ->
            val currentRoute = navigator
                .currentEntry
                .value
                ?.route
                ?.route
            val index = navigator.backStack
                .value
                .indexOfFirst { backStackEntry -> backStackEntry.route.route == currentRoute }

            val currentPageKey = orderedKeys.getOrNull(index)
            val currentPageContentType = currentPageKey?.let { pageContentTypes?.get(it) }

            when (currentPageContentType) {
                // On the first page the listener returns false. On the second page in create mode
                // it pops and returns true. Any other page returns true without popping.
                PageContentType.DEFAULT -> {
                    // Handle DEFAULT page content type
                    when (index) {
                        0 -> false
                        1 if isCreate -> {
                            navigator.popBackStack()
                            true
                        }
                        else -> true
                    }
                }
                // Any page after the first pops one entry and returns true.
                PageContentType.EDIT -> {
                    // Handle EDIT page content type: return false on first page
                    when (index) {
                        0 -> false
                        else -> {
                            navigator.popBackStack()
                            true
                        }
                    }
                }
                // Reached when the key has no content type or the index falls outside orderedKeys.
                // Only the second page in create mode pops; every other case returns false.
                null -> {
                    // Fallback behavior if pageContentType is unknown
                    when (index) {
                        1 if isCreate -> {
                            navigator.popBackStack()
                            true
                        }
                        else -> false
                    }
                }
            }
        }
        // The listener is unregistered on dispose, so a change of navigator or pageContentMap
        // swaps it for a fresh one built from the current values.
        AppMatkoBackHandler.registerBackHandler(listener)
        onDispose {
            AppMatkoBackHandler.unregisterBackHandler(listener)
        }
    }

    // When there are no keys, the initial route becomes "/storeroom/1".
    val startPageKey = orderedKeys.firstOrNull() ?: "1"

    NavHost(
        navigator = navigator,
        initialRoute = "/storeroom/$startPageKey",
        builder = {
            // Dynamically create a route for each key in pageContentMap
            orderedKeys.forEachIndexed { index, pageKey ->
                scene("/storeroom/$pageKey") {
                    // 1-based, so the last of three pages has pageIndex 3 and matches totalPages.
                    val pageIndex = index + 1

                    // The first page uses firstPageTitle
                    val pageTitle =
                        if (index == 0) firstPageTitle else pageTitles?.get(pageKey)
                            ?.getLabel(isCreate) ?: ""

                    // Get next button title from nextButtonLabels
                    val nextButtonTitle = pageNextButtonTitles?.get(pageKey)
                        ?.getLabel(isCreate) ?: ""

                    // When the map has no content type for the key, editing uses EDIT and creating
                    // uses DEFAULT.
                    val pageContentType = pageContentTypes?.get(pageKey)
                        ?: if (!isCreate) PageContentType.EDIT else PageContentType.DEFAULT

                    StoreroomPage(
                        pageIndex = pageIndex,
                        totalPages = totalPages,
                        fields = pageFields[pageKey] ?: listOf(),
                        pageTitle = pageTitle,
                        nextButtonTitle = nextButtonTitle,
                        viewModel = viewModel,
                        saveButtonState = saveButtonState,
                        onUiEvent = onUiEvent,
                        onNextClicked = {
                            if (index < orderedKeys.lastIndex) {
                                // applyFilter runs before each forward move. On the last page the
                                // click does nothing, and saving goes through the text button
                                // instead.
                                applyFilter()
                                navigator.navigate("/storeroom/${orderedKeys[index + 1]}")
                            }
                        },
                        onPreviousClicked = {
                            if (index > 0) {
                                // Going back pops the stack to return to the earlier page.
                                navigator.popBackStack()
                            }
                        },
                        onCloseClicked = onClose,
                        onSaveClicked = onSave,
                        pageContent = resolvePageContent(pageContentType)
                    )
                }
            }
        }
    )
}

@Composable
fun StoreroomPage(
    pageIndex: Int,
    totalPages: Int,
    fields: List<Any?>?,
    pageTitle: String,
    nextButtonTitle: String,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onNextClicked: () -> Unit,
    onPreviousClicked: () -> Unit,
    onCloseClicked: () -> Unit,
    onSaveClicked: (Any?) -> Unit,
    pageContent: @Composable (PageContentParams) -> Unit
) {
    // The collected state is passed into the page body so field values re-render on change.
    val uiState by viewModel.uiState.collectAsState()

    // Collect UI events from the view model and handle them
    LaunchedEffect(Unit) {
        // Keyed on Unit, so each scene's StoreroomPage starts one collector for its lifetime.
        // Changes reported by attribute views are re-sent to onUiEvent as ValueChangedEvent, while
        // a ValueChangedEvent from the view model is written back through updateField.
        viewModel.uiEvent.collectLatest { event ->
            when (event) {
                is AttributeEditorUiEvent.OnItemChanged -> {
                }

                is AttributeEditorUiEvent.SaveButtonStateEvent -> {
                    // Writes the caller-owned state that enables the top bar's right text button.
                    saveButtonState.value = event.enabled
                }

                is AttributeEditorUiEvent.OnValidationError -> {
                }

                is AttributeEditorUiEvent.OnAttributeViewValueChanged -> {
                    onUiEvent(
                        AttributeEditorUiEvent.ValueChangedEvent(
                            columnName =
                                event.columnName,
                            value = event.value
                        )
                    )
                }

                is AttributeEditorUiEvent.ValueChangedEvent -> {
                    viewModel.updateField(event.columnName, event.value)
                }

                // Cancel, OnMSTRIdReady and Save are ignored here; the string results are
                // discarded.
                AttributeEditorUiEvent.Cancel -> ""
                AttributeEditorUiEvent.OnMSTRIdReady -> ""
                AttributeEditorUiEvent.Save -> ""
            }
        }
    }

    SystemStatusSetter(statusBarColor = colors.secondary, statusBarTheme = SystemBarTheme.LIGHT)

    // The topBar Column carries a semantics pagePrefix of the page number.
    Scaffold(containerColor = colors.secondary, topBar = {
        Column(modifier = Modifier.semantics { pagePrefix = "$pageIndex" }.fillMaxWidth()) {

            // For example, page 3 of 3 shows "Save" and page 2 of 3 shows the configured next
            // label.
            val rightButtonText = if (pageIndex >= totalPages) "Save" else nextButtonTitle

            // The back arrow shows from the second page on. The right icon moves forward, the
            // cross and left button close, and the text button saves when saveButtonState is true.
            MTTopBar(
                showNavigationIcon = true,
                showCrossIcon = true,
                showBackIcon = false,
                showTopBarTitle = true,
                topBarTitle = pageTitle,
                downloadButtonState = false,
                rightiButtonEnabledIcon = Res.drawable.icon_nav_forward,
                rightiButtonDisabledIcon = Res.drawable.icon_nav_forward,
                onLeftiButtonEnabledClicked = onCloseClicked,
                onLeftiButtonDisableClicked = onCloseClicked,
                onRightiButtonEnabledClicked = onNextClicked,
                onRightiButtonDisabledClicked = {},
                showPreviousIcon = pageIndex >= 2,
                backIconOnClickListener = onPreviousClicked,
                cancelIconText = (R.string.str_cancel),
                rightTextButtonEnabled = saveButtonState.value,
                rightTextButtonText = rightButtonText,
                rightTextButtonOnClick = onSaveClicked
            )
            // Shows a page-count banner only in debug builds.
            if (BuildConfig.DEBUG) {
                MTText(
                    text = "Page $pageIndex of $totalPages",
                    typography = MaterialTheme.typography.bodySmall,
                    color = White,
                    modifier = Modifier.fillMaxWidth()
                        .background(colors.primary)
                        .padding(4.dp),
                    textAlign = TextAlign.Center
                )
            }
        }
    }) { padding ->
        pageContent(
            PageContentParams(
                padding = padding,
                fields = fields ?: listOf(),
                viewModel = viewModel,
                uiState = uiState,
                onUiEvent = onUiEvent,
                onValueChanged = { viewModel.updateField(it.columnName, it.value) }
            )
        )
    }
}

/**
 * Matches on the type's string value: "SHOW_PAGE" gives a read-only view, "EDIT_PAGE" gives an
 * edit-mode EditPage, and any other value gives a create-mode EditPage. Each body is wrapped in a
 * Surface with scaffold padding and imePadding.
 */
private fun resolvePageContent(contentType: PageContentType): @Composable (PageContentParams) -> Unit {
    return when (contentType.value) {
        "SHOW_PAGE" -> { params: PageContentParams ->
            Surface(
                modifier = Modifier.padding(params.padding)
                    .padding(start = 12.dp, end = 12.dp, top = 16.dp, bottom = 0.dp)
                    .imePadding(),
                color = colors.surfaceContainer,
            ) {
                // Reads values from uiState.itemValue, using an empty map when it is null.
                ShowPage(
                    fields = params.fields,
                    valueMap = params.uiState.itemValue ?: mapOf(),
                    onUiEvent = { event ->
                        if (event is AttributeEditorUiEvent.ValueChangedEvent) {
                            // The value change is written to the view model before the event goes
                            // on to onUiEvent.
                            params.onValueChanged(event)
                        }
                        params.onUiEvent(event)
                    }
                )
            }
        }
        "EDIT_PAGE" -> { params: PageContentParams ->
            Surface(
                modifier = Modifier.padding(params.padding)
                    .padding(start = 12.dp, end = 12.dp, top = 0.dp, bottom = 0.dp)
                    .imePadding(),
                color = colors.surfaceContainer,
            ) {
                EditPage(
                    isCreateMode = false,
                    viewModel = params.viewModel,
                    uiState = params.uiState,
                    uiEvent = { event ->
                        if (event is AttributeEditorUiEvent.ValueChangedEvent) {
                            params.onValueChanged(event)
                        }
                        params.onUiEvent(event)
                    },
                    fields = params.fields,
                    topButtonsText = null,
                    onButtonClick = { _ -> }
                )
            }
        }
        else -> { params: PageContentParams ->
            Surface(
                modifier = Modifier.padding(params.padding)
                    .padding(start = 12.dp, end = 12.dp, top = 0.dp, bottom = 0.dp)
                    .imePadding(),
                color = colors.surfaceContainer,
            ) {
                // In create mode, events go only to onUiEvent and never directly to
                // onValueChanged.
                EditPage(
                    isCreateMode = true,
                    viewModel = params.viewModel,
                    uiState = params.uiState,
                    uiEvent = { event ->
                        params.onUiEvent(event)
                    },
                    fields = params.fields,
                    topButtonsText = null,
                    onButtonClick = { _ -> }
                )
            }
        }
    }
}
