package com.welvavex.kmp.compose.ui.common.typeviews

/**
 * Class for holding state of Type Views.
 */
abstract class BaseTypeViewState<T : BaseTypeDisplayItem> {
    /**
     * Pushes a new display item of the matching subtype into this state holder.
     */
    abstract fun updateUiState(displayItem: T)
}
