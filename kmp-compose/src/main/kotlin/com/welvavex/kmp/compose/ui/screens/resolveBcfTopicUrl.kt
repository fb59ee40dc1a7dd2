/*
 * Reads the item's topic link from its stored values and opens it in a coroutine launched on the
 * given scope.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

internal fun resolveBcfTopicUrl(
    viewModel: DomainItemViewModel,
    scope: CoroutineScope,
    uriHandler: UriHandler
) {
    // A missing item, values map or key, or a JSON null value, gives a null link, and then nothing
    // opens.
    val openBcfTopicInWebAppUrl = viewModel.domainItemData?.values_json?.valuesMap?.get(
        "bcf_topic_url"
    )?.jsonPrimitive?.contentOrNull
    scope.launch {
        openBcfTopicOnDefaultDispatcher(
            url = openBcfTopicInWebAppUrl,
            uriHandler = uriHandler
        )
    }
}
