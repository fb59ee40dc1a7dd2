/*
 * Serializable request carrying required caObjectId and taskId, with endPoint and startPoint
 * defaulting to null so callers may omit them.
 */
package com.welvavex.kmp.cityworks.api.models.pll.casetask

import kotlinx.serialization.Serializable

@Serializable
data class CaseTaskAddApiRequest(
    var caObjectId: Long,
    var endPoint: Long? = null,
    var startPoint: Long? = null,
    var taskId: Long,
)
