/*
 * Turns attribute states into summary text and shows a paged editor for child attributes in a
 * modal bottom sheet. getSummaryTextForField looks up one attribute by column name and asks
 * TypeViewDisplayItemFactory for its display text, logging a warning and returning placeholder
 * text when either step fails. ChildAttributesEditorContainer opens the sheet and places
 * ChildAttributesEditorPages inside it. The pages are scenes in a nested NavHost, one per page
 * index, and their fields, titles and button labels come from config maps keyed by that index as a
 * string. The last page's button saves the values from the view model, applies the filter, resets
 * to page 1 and closes the sheet.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.TypeViewDisplayItemFactory
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.warn
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.path
import moe.tlaster.precompose.navigation.rememberNavigator
import moe.tlaster.precompose.navigation.transition.NavTransition

/**
 * The blank check comes before the title flag. With blankIfNoValue true and a value of " ", the
 * result is "" even when title is true. Otherwise title picks valueDisplayText and its absence
 * picks cardDisplayText. A column name that is not in displayItem gives "Field missing
 * <columnName>".
 */
private fun getSummaryTextForField(columnName: String, displayItem: Map<String, AttributeUiState>, title: Boolean, blankIfNoValue: Boolean = false, isUseMetric: Boolean = false): String {
	val firstAttributeUiState = displayItem[columnName]
	val displayText = if (firstAttributeUiState != null) {
		// The factory returns null for a display item it cannot build, and that case falls through
		// to the "Not supported" text.
		val firstAttributeDisplayItem: BaseTypeDisplayItem? = TypeViewDisplayItemFactory.CreateDisplayItem(firstAttributeUiState, isUseMetric)
		if (firstAttributeDisplayItem != null) {
			val valueDisplayText = firstAttributeDisplayItem.valueDisplayText
			if (blankIfNoValue && valueDisplayText.isBlank()) {
				""
			} else if (title) {
				firstAttributeDisplayItem.valueDisplayText
			} else {
				firstAttributeDisplayItem.cardDisplayText
			}
		} else {
			warn("TypeViewJsonComposable failed to create summary text for attribute columnName: [${firstAttributeUiState.columnName}] attribute type: [${firstAttributeUiState.fieldType}] attribute id: [${firstAttributeUiState.attributeDefinitionId}]")
			"Not supported ${firstAttributeUiState.columnName} ${firstAttributeUiState.fieldType}"
		}
	} else {
		warn("TypeViewJsonComposable failed to find attribute to create summary text for attribute columnName: [$columnName]")
		"Field missing $columnName"
	}
	return displayText
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ChildAttributesEditorContainer(viewModel: ChildAttributesViewModel, applyFilter: () -> Unit, attributeUiState: AttributeUiState, bottomSheetState: SheetState, onUiEvent: (AttributeEditorUiEvent) -> Unit, title: String, saveButtonState: MutableState<Boolean>, isCreate: Boolean, onSave: (Map<String, AttributeUiState>) -> Unit, onClose: () -> Unit) {
	// When paging is supported, dismissing the sheet sends this navigator back to page 1.
	// PopUpTo.First clears the back stack before onClose runs.
	val navigator = rememberNavigator("jsonPaging")

	ModalBottomSheet(
		onDismissRequest = {
			if (attributeUiState.config?.pagingSupported == true) {
				navigator.navigate("/paging/1", NavOptions(popUpTo = PopUpTo.First()))
			}
			onClose()
		},
		sheetState = bottomSheetState,
		dragHandle = {
			ModalSheetDragHandleWithTitle(title = title) { onClose() }
		},
		contentWindowInsets = { WindowInsets.statusBars },
	) {
		// The content height is capped at the sheet maximum minus the drawer handle height, so the
		// pages fit below the handle.
		Column(
			modifier = Modifier.heightIn(min = CoreSpecifications.modalBottomSheetContentHeightMin, max = CoreSpecifications.modalBottomSheetContentHeightMax - OmniComponentSpecifications.drawerHandleHeight)
		) {
			// attributeUiState.config must be non-null here. The !! throws otherwise.
			ChildAttributesEditorPages(
				attributeUiState.attributeDefinitionId.toString(),
				config = attributeUiState.config!!,
				saveButtonState = saveButtonState,
				onUiEvent = onUiEvent,
				applyFilter = applyFilter,
				viewModel = viewModel,
				isCreate = isCreate,
				onClose = onClose,
				navigator = navigator,
				onSave = onSave,
			)
		}
	}
}

@Composable
private fun ChildAttributesEditorPages(attributeDefinitionId: String, config: AttributeDefinitionData.Config, saveButtonState: MutableState<Boolean>, onUiEvent: (AttributeEditorUiEvent) -> Unit, applyFilter: () -> Unit, viewModel: ChildAttributesViewModel, isCreate: Boolean, onClose: () -> Unit, navigator: Navigator, onSave: (Map<String, AttributeUiState>) -> Unit) {
	val fields = config.pageFields
	val titles = config.pageTitle
	val buttonTitles = config.pageNextButtonTitle

	// If any of the three config maps is null, the sheet shows no pages.
	if (fields != null && titles != null && buttonTitles != null) {
		val nestedNavigator = rememberNavigator("jsonPaging")
		NavHost(navigator = nestedNavigator, initialRoute = "/paging/1") {
			scene(
				route = "/paging/{index}",
				navTransition = NavTransition(),
			) {
				// Pages are numbered from 1. A missing index falls back to 0, which normally has
				// no entry in the maps.
				val index = it.path<Int>("index") ?: 0

				Surface(modifier = Modifier.fillMaxSize()) {
					Column(modifier = Modifier.padding(top = CoreSpecifications.paddingSmall)) {
						// Maps are keyed by the index as text, so page 2 reads fields["2"].
						// Without an entry, no field list is drawn, but the button row below still
						// renders.
						val pageFieldList = fields["$index"]
						if (pageFieldList != null) {
							Column(
								modifier = Modifier
									.weight(1f, true)
							) {
								LazyColumn(modifier = Modifier.padding(horizontal = CoreSpecifications.paddingMedium)) {
									// Each entry is a field name, looked up in the view model's
									// angularFieldUiState. Item clicks are ignored.
									itemsIndexed(pageFieldList) { _, itemText ->
										// find and add composable for each item in the page
										val attributeUiState = viewModel.angularFieldUiState.get(itemText)
											TypeViewListItemComposable(
												attributeUiState,
												onClick = {
												},
											)
									}
								}
							}
						}
						// determine page buttons for next view, back and forward
						val buttonTitle = buttonTitles["$index"]
						Row(
							modifier = Modifier
								.fillMaxWidth()
								.padding(all = CoreSpecifications.paddingMedium),
							verticalAlignment = Alignment.CenterVertically,
							horizontalArrangement = Arrangement.spacedBy(8.dp, alignment = Alignment.CenterHorizontally),
						) {
							// Back appears only from page 2 onward. It replaces the stack with the
							// previous page instead of popping.
							if (index > 1) {
								Button(
									modifier = Modifier.weight(1f),
									enabled = index > 1,
									onClick = {
										nestedNavigator.navigate("/paging/${index - 1}", NavOptions(popUpTo = PopUpTo.First()))
									}
								) {
									Text("Back")
								}
							}
							// The forward or save button is shown only when this page has a
							// non-blank button title.
							if (!buttonTitle.isNullOrBlank()) {
								// The next step depends on whether the next index is a key in
								// fields. With pages "1".."3", page 2 moves to "/paging/3". Page 3
								// finds no "4", so it saves, treating values as changed when the
								// save button state is set or the sheet is creating.
								Button(
									modifier = Modifier.weight(1f),
									enabled = true,
									onClick = {
										val nextPage = "/paging/${index + 1}"
										if (fields.containsKey("${index + 1}")) {
											// forward to next page
											nestedNavigator.navigate(nextPage)
										} else {
											// save and close the bottom sheet
											val attributeValueList: Map<String, AttributeUiState> = viewModel.getAttributeUiStateMap(
												viewModel.angularFieldUiState,
												saveButtonState.value || isCreate
											)
											// onSave receives the collected map before applyFilter
											// runs. The navigator is reset to page 1 before
											// onClose, so the next opening starts at the first
											// page.
											onSave.invoke(attributeValueList)
											applyFilter()
											nestedNavigator.navigate("/paging/1", NavOptions(popUpTo = PopUpTo.First()))
											onClose()
										}
									}
								) {
									Text("$buttonTitle")
								}
							}
						}
					}
				}
				// Keyed on Unit, the effect runs once each time this page scene enters
				// composition. It sets the sheet title from titles[index], defaulting to "Forms".
				LaunchedEffect(Unit) {
					val title = titles["$index"] ?: "Forms"
					viewModel.setTitleId(title)
				}
			}
		}
	}
}
