/*
 * Holds an inspection add-entity request as a kotlinx-serializable data class whose mutable
 * properties are all nullable and default to null.
 */
package com.welvavex.kmp.cityworks.api.models.inspection

import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntityBase
import kotlinx.serialization.Serializable

@Serializable
data class AddEntityApiRequest(
    var entity: WorkOrderEntityBase? = null,
    var entityType: String? = null,
    var entityUid: String? = null,
    var facility_Id: String? = null,
    var inspectionId: Int? = null,
    var level_Id: String? = null,
    var updateXY: Boolean? = null
)
