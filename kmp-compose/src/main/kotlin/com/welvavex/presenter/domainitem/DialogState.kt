package com.welvavex.presenter.domainitem

import kotlinx.coroutines.CoroutineScope

/**
 * What a dialog shows and, once closed, which action closed it ([performedAction]). The handler
 * reads its [tag] and [extraArgs].
 */
data class DialogState(
    val tag: DialogTag = DialogTag.DEFAULT,
    val dialogType: DialogType = DialogType.TEXT_INFO_CONTENT,
    val dialogTitle: String? = null,
    val dialogBackButtonTitle: String? = null,
    val textContent: String? = null,
    val listContent: List<DialogListContentItem>? = null,
    val positiveButtonText: String? = null,
    val negativeButtonText: String? = null,
    val neutralButtonText: String? = null,
    val isCancellable: Boolean = true,
    val extraArgs: MutableMap<ExtraArgKey, Any?> = mutableMapOf(),
    val performedAction: DialogAction? = null,
    /** Called by a list dialog with the row picked (and the dialog's [extraArgs]); the caller handles it in [CoroutineScope]. */
    val onItemSelected: ((item: DialogListContentItem?, extraArgs: MutableMap<ExtraArgKey, Any?>?, scope: CoroutineScope) -> Unit)? = null,
    /** Called when the dialog is closed without a choice. */
    val onCancelled: (() -> Unit)? = null,
)

/** One row of a list dialog; [itemId] is what a selection hands back. */
data class DialogListContentItem(
    val itemId: String? = null,
    val itemName: String? = null,
    val description: String? = null,
    val childCounts: Int = 0,
    val showDrillDownArrow: Boolean = false,
    val isSearchable: Boolean = false,
    val isItemSelected: Boolean = false,
    val itemFlag: Long = 0L,
)
