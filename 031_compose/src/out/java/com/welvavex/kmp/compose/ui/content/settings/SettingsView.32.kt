/*
 * Builds the pieces of a settings sub screen: a one-line title for the top app bar, a back button,
 * a bottom-aligned list header and the lazy list rows. SubViewTitleStyled and SubViewItems take
 * the same showTitleInTopAppBar flag, so given the same value the title appears in exactly one
 * place. The back button passes the current uiState to settingsBackEvent, and the last helper
 * closes the permission dialog through its MutableState.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * These strings let UI tests find the back button and the title.
 */
private const val KMP_TEST_TAG_SETTINGS_SUB_SCREEN_BACK_BUTTON = "subScreenBackButton"
private const val KMP_TEST_TAG_SETTINGS_SUB_SCREEN_TITLE = "subScreenTitle"

/**
 * The title stays on one unwrapped line, so a long title ends in an ellipsis.
 */
@Composable
private fun SubViewTitleText(title: String) = Text(
	text = title,
	modifier = Modifier.kmpTestTag(KMP_TEST_TAG_SETTINGS_SUB_SCREEN_TITLE),
	color = ModusTheme.colors.onSurface,
	overflow = TextOverflow.Ellipsis,
	softWrap = false,
	maxLines = 1
)

@Composable
private fun SubViewTitleStyled(showTitleInTopAppBar: Boolean, title: String) {
	// With false nothing is emitted, so the bar's title slot stays empty.
	when (showTitleInTopAppBar) {
		true -> ProvideTextStyle(value = ModusTheme.typography.h3) {
			SubViewTitleText(title = title)
		}
		false -> {}
	}
}

// The back event is sent from a background coroutine rather than the UI thread.
@Composable
private fun SubViewBackButton(
	onSettingsEvent: (SettingsEvent) -> Unit,
	uiState: State<SettingsUiState>
) {
	// remember is keyed on onSettingsEvent and uiState, so the click lambda is rebuilt only when
	// one of them changes.
	IconButton(modifier = Modifier.kmpTestTag(KMP_TEST_TAG_SETTINGS_SUB_SCREEN_BACK_BUTTON), onClick = remember(onSettingsEvent, uiState) { { CoroutineScope(context = Dispatchers.Default).launch { settingsBackEvent(onSettingsEvent, uiState) } } }) { backIcon() }
}

@Composable
private fun SubViewItemHeader(title: String) {
	// The 62 dp height, bottom alignment and 8 dp bottom padding put the header text near the
	// row's lower edge.
	Row(modifier = Modifier
		.fillMaxWidth()
		.height(62.dp)
		.padding(start = 16.dp, top = 0.dp, end = 4.dp, bottom = 8.dp), verticalAlignment = Alignment.Bottom) {
		Text(text = title, color = ModusTheme.colors.onSurface, style = ModusTheme.typography.h3)
	}
}

private fun LazyListScope.SubViewItems(
	showTitleInTopAppBar: Boolean,
	items: List<SettingsSubItem>,
	title: String
) {
	// The title is shown as a list header only when the top app bar does not show it.
	if (!showTitleInTopAppBar) { item { SubViewItemHeader(title = title) } }
	// Rows are keyed by id, so ids must be unique within items. Each item's Content gets the lazy
	// item scope and the whole list.
	items(items = items, key = { it.id }) { item -> with(receiver = item) { Content(this@items, items) } }
	// The footer is always the last row, even when items is empty.
	item { ContentFooterImpl() }
}

/**
 * Setting false recomposes whatever reads this state, which hides the dialog.
 */
private fun hidePermissionMoreInfo(
	showPermissionMoreInfoDialog: MutableState<Boolean>,
	it: String
) { showPermissionMoreInfoDialog.value = false }
