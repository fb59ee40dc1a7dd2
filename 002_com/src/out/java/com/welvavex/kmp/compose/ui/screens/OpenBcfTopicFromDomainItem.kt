/*
 * Pulls the bcf_topic_url value out of the domain item's JSON values and launches a coroutine on
 * the given scope to open it.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

private fun openBcfTopicFromDomainItem(viewModel: DomainItemViewModel, scope: CoroutineScope, localUriHandler: UriHandler) {
    // A null at any step, or a JSON null value, gives a null URL, which is still passed on.
    val openBcfTopicInWebAppUrl: String? =
        viewModel.domainItemData?.values_json?.valuesMap?.get("bcf_topic_url")?.jsonPrimitive?.contentOrNull
    scope.launch {
        openBcfTopicInWebAppOnDefault(openBcfTopicInWebAppUrl, localUriHandler)
    }
}
