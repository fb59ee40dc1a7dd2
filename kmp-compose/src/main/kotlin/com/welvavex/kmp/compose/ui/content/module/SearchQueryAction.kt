package com.welvavex.kmp.compose.ui.content.module

/** Invokes [model.startSearchFlow] with the given query. */
class SearchQueryAction(private val model: ModuleViewModel) : suspend (String) -> Unit {
    override suspend operator fun invoke(query: String) {
        // Passes the query unchanged; empty or blank strings are not filtered.
        model.startSearchFlow(query)
    }
}
