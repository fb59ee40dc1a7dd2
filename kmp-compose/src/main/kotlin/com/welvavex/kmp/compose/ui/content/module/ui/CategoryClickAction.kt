/*
 * Binds one category group to a click callback, giving a no-argument action that forwards it.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

private class CategoryClickAction(
    private val categoryClick: (FilterCategoryGroup) -> Unit,
    private val categoryGroup: FilterCategoryGroup
) : () -> Unit {
    override operator fun invoke() {
            categoryClick(categoryGroup)
    }
}
