package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.repository.appchooser.AppListDisplayItem
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Combines a list of applications with the synced counts of each application
 * and forwards the result to the UI state of ProjectListViewModel.
 */
internal class ProjectListApplicationsTransform(
    private val viewModel: ProjectListViewModel
) {
    /**
     * Retrieves the synced item count for a single
     * `applicationId`.
     *
     * 1. Attempts to fetch the synced count from the repository.
     * 2. Falls back to an empty map if no synced count is returned.
     *
     * @param applicationId The ID of the application for which
     *            to retrieve the synced count.
     * @return A [Flow] emitting a map of `applicationId` to the
     *             synced count.
     */
    private suspend fun getSyncedCountForApplication(
        applicationId: String
    ) = viewModel.repository.getSyncedDomainItemCountForApplicationId(
        applicationId = applicationId
    ) ?: flowOf(emptyMap())

    suspend fun transform(
        collector: FlowCollector<Unit>,
        applications: List<AppListDisplayItem>
    )  {
        // combine emits only after every per-application flow has emitted once; with no
        // applications a single empty map is emitted instead, so the handler still runs.
        val syncedCounts = if (applications.isEmpty()) flowOf(mutableMapOf<String, Int>()) else combine(
            applications
                .map {
                    getSyncedCountForApplication(it.appId)
                }
        ) { maps ->
            // Merge the per-application maps into a single map
            maps.toList().fold(mutableMapOf<String, Int>()) { acc, map ->
                acc.putAll(map)
                // Later maps overwrite earlier ones on duplicate keys, e.g. {a=1} then {a=3} gives
                // {a=3}.
                acc
            }
        }

        // flowOf emits the list once, so each new synced-count map reruns the handler with that
        // same list.
        val combos = combine(
            flowOf(applications),
            syncedCounts
        ) { applications, syncedCounts ->
            ProjectListCombineHandler(viewModel).handle(
                applications,
                syncedCounts
            )
        }
        // Suspends until both combined flows complete.
        collector.emitAll(combos)
    }
}
