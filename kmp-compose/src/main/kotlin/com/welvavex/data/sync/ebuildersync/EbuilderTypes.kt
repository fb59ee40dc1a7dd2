package com.welvavex.data.sync.ebuildersync

/** e-Builder record kinds that are not workflows of their own. */
enum class DPDDomainItemClassification(val domainItemClassificationString: String) {
    WORKFLOW_COMMENTS("WorkflowComments"),
}

/** e-Builder configuration choices offered on the screens. */
sealed class EBuilderConfigRepository {
    /**
     * Where a project search looks: the records already on the device, or (loaded on demand) the
     * server.
     */
    enum class SearchInFilter(val id: String, val isLoadOnDemand: Boolean) {
        LOCAL("0", false),
        SERVER("1", true);

        companion object {
            /** The filter with [id]; an unknown id gives [LOCAL]. */
            fun fromId(id: String): SearchInFilter = entries.firstOrNull { it.id == id } ?: LOCAL
        }
    }
}
