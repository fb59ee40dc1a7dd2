/*
 * Reads the bcf_topic_url entry from the view model's item values and, if it is present, opens it
 * with the URI handler on the main dispatcher inside a launched coroutine.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

internal fun openBcfTopicFromValues(viewModel: DomainItemViewModel, scope: CoroutineScope,
                           localUriHandler: UriHandler) {
    // Read once at call time, before launching; a null anywhere in the chain, or a JSON null,
    // leaves this null so nothing opens.
    val openBcfTopicInWebAppUrl =
        viewModel.domainItemData?.values_json?.valuesMap?.get("bcf_topic_url")?.jsonPrimitive?.contentOrNull
    scope.launch {
        withContext(Dispatchers.Main) {
            openBcfTopicInWebAppUrl?.let {
                localUriHandler.openUri(openBcfTopicInWebAppUrl.toString())
            }
        }
    }
}
