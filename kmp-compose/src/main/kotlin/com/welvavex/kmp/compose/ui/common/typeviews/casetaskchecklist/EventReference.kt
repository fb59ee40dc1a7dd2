/*
 * Returns the view model's onEvent as a bound function reference.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

private fun eventReference(viewModel: TypeViewCaseTaskChecklistViewModel) = viewModel::onEvent
