package com.welvavex.kmp.ebuilder.api.models.workflow

import com.welvavex.kmp.ebuilder.api.deserializers.WorkflowInstanceStatusSerializer
import kotlinx.serialization.Serializable

/**
 * State of a workflow instance; travels as the decimal text of its ordinal (see
 * [WorkflowInstanceStatusSerializer]).
 */
@Serializable(with = WorkflowInstanceStatusSerializer::class)
enum class WorkflowInstanceStatus {
    DRAFT,
    ACTIVE,
    COMPLETED,
    CANCELLED;

    companion object {
        /**
         * Reads the ordinal text ("2") or the entry name ("Completed", any case); null otherwise.
         */
        fun fromString(value: String): WorkflowInstanceStatus? =
            value.trim().toIntOrNull()?.let { entries.getOrNull(it) }
                ?: entries.firstOrNull { it.name.equals(value.trim(), ignoreCase = true) }
    }
}
