/*
 * Passes each search string on to the view model's search flow.
 */
package com.welvavex.kmp.compose.ui.content.module

internal class SearchQueryLambda(private val viewModel: ModuleViewModel) :
  suspend (String) -> Unit {
  override suspend operator fun invoke(query: String) =
    viewModel.startSearchFlow(query)
}
