package com.welvavex.kmp.cityworks.api.models.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The request to search for data that is associated with a work order template.
 * @property woTemplateId The work order template id.
 * @property woTemplateIds The list of work order template ids.
 */
@Serializable
data class ByWorkOrderTemplateApiRequest(
    @SerialName("WOTemplateId")
    var woTemplateId: String? = null,
    @SerialName("WOTemplateIds")
    var woTemplateIds: List<String>? = null
)
