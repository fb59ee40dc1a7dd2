/*
 * Holds the UI state for a domain item screen and reacts to its events. Typed weather-location
 * queries are debounced: each call records the text at once, cancels the pending search job and
 * starts a new one, which queries the repository only if the text is still current after the
 * delay. Screen events are turned into analytics calls. Attachment events first look up a content
 * type on the view model scope. A tolerance alert is written into the dialog state held in
 * _domainItemUiState, and each of its buttons ends by resetting that state through
 * dismissAlertDialog.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.text.AnnotatedString
import com.welvavex.data.repository.weather.WeatherRepositoryInterface
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Both state flows can be passed in, and fresh defaults are created otherwise. The default
 * dismissAlertDialog closes over the _domainItemUiState given here, so it clears the same flow the
 * view model writes to.
 */
class DomainItemViewModel(
    private val analytics: AnalyticsInterface,
    private val scriptHelper: ScriptHelperInterface,
    internal val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val weatherRepository: WeatherRepositoryInterface,

    private val _weatherInformationState: MutableStateFlow<WeatherInformationState> = MutableStateFlow(
        WeatherInformationState()
    ),

    private val debounceTimeMillis: Long,

    internal val _domainItemUiState: MutableStateFlow<DomainItemUiState> = MutableStateFlow(
        DomainItemUiState()
    ),
    private val dismissAlertDialog: () -> Unit = { _domainItemUiState.update { oldState ->
        oldState.copy(alertDialogUiState = AlertDialogUiState())
    } },
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    // Only the latest search job is kept. It is replaced on each getWeatherLocations call and
    // cancelled by clearWeatherLocationSearch.
    private var searchJob: Job? = null

    /**
     * Debounces weather location searches.
     * Waits for user to stop typing before making the API call.
     */
    fun getWeatherLocations(searchText: String) {
        // The text is recorded before the delay so the later check can spot a newer keystroke.
        // Typing "Lo" and then "Lon" within the debounce window cancels the first job, and even if
        // it ran on, "Lo" would no longer match the current search text.
        _weatherInformationState.update { it.copy(searchText = searchText) }
        // Cancel previous search job
        searchJob?.cancel()

        // Start new debounced search
        searchJob = viewModelScope.launch {
            // Wait for debounce period
            delay(debounceTimeMillis)

            // Check if this search is still relevant (search text hasn't changed)
            if (searchText != weatherInformationState.value.searchText) return@launch

            // Make the API call
            val locations = try {
                weatherRepository.getWeatherLocationSearch(searchText = searchText)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a job cancelled by a newer search or a clear
                // stops here. Otherwise the generic handler would catch it and write an empty
                // list.
                throw e
            } catch (e: Exception) {
                errorLog("Error fetching weather locations: ${e.message}", e)
                // A failed lookup yields an empty list, so earlier results are replaced rather
                // than kept.
                emptyList()
            }

            // Update UI state with results
            _weatherInformationState.update {
                it.copy(
                    weatherLocations = locations,
                )
            }
        }
    }

    /**
     * Clears the locations and the search text from the WeatherInformationState.
     */
    fun clearWeatherLocationSearch() {
        // Any debounced search still waiting or awaiting the repository is cancelled so it cannot
        // repopulate the cleared list.
        searchJob?.cancel()
        // The list and the text are reset in one update, leaving no query for a later result to
        // match.
        _weatherInformationState.update { it.copy(weatherLocations = emptyList(), searchText = null) }
    }

    fun trackAnalyticDomainItemEvent(event: DomainItemEvents) {
        // Only the listed events are tracked. Every other DomainItemEvents value, and every
        // comment event other than SaveComment, is ignored.
        when (event) {
            is DomainItemEvents.OnSaveAsLocalDraftEvent ->
                analytics.trackEvent(ProductArea.ActivityDetails,
                    ProductFeature.SaveLocalDraft,
                    SubFeature.None,
                    emptyMap())
            is DomainItemEvents.AddCommentsFormEvent -> {
                when (event.commentsEvent) {
                    is CommentsEvents.SaveComment -> {
                        analytics.trackEvent(ProductArea.ActivityDetails,
                            ProductFeature.AddComments,
                            SubFeature.None,
                            emptyMap())
                    }

                    else -> {}
                }
            }
            is DomainItemEvents.OnAdvanceLocateEvent ->
                analytics.trackEvent(ProductArea.ActivityDetails,
                    ProductFeature.QuickActions,
                    SubFeature.Locate,
                    emptyMap())
            is DomainItemEvents.OnOpenInWeb ->
                analytics.trackEvent(ProductArea.ActivityDetails,
                    ProductFeature.QuickActions,
                    SubFeature.OpenInWebApp,
                    emptyMap())
            is DomainItemEvents.OnOpenDisplayGroupNavigationEvent -> {
                    // The navigation events use the two-argument trackEvent form, with no
                    // sub-feature or properties.
                    analytics.trackEvent(ProductArea.ActivityDetails,
                        ProductFeature.Navigation)
            }
            is DomainItemEvents.OnBackDisplayGroupNavigationEvent -> {
                analytics.trackEvent(ProductArea.ActivityDetails,
                    ProductFeature.BackPage)
            }
            is DomainItemEvents.OnNextDisplayGroupNavigationEvent -> {
                analytics.trackEvent(ProductArea.ActivityDetails,
                    ProductFeature.NextPage)
            }
            is DomainItemEvents.AttachDocument -> {
                // The content type is looked up inside a coroutine, so the analytics event is sent
                // after this method has returned.
                viewModelScope.launch {
                    val contentType = fileDependenciesHelper.fileStorage.getContentTypeForAttachment(event.filePath)
                    val subfeature: SubFeature = SubFeature.AddAttachment
                    // An attachment started from a quick action counts under QuickActions, and any
                    // other attachment counts under Attachments. Both use AddAttachment as the
                    // sub-feature.
                    val feature = if (event.fromQuickAction) {
                        ProductFeature.QuickActions
                    } else {
                        ProductFeature.Attachments
                    }
                    // If the file storage gives back an empty content type, the event's extension
                    // is reported instead. The action's analytics sub-feature name goes in as
                    // attachmentType.
                    analytics.trackEvent(
                        ProductArea.ActivityDetails,
                        feature,
                        subfeature,
                        mapOf("attachmentType" to event.action.toAnalyticsSubFeature().name,
                            "contentType" to contentType.ifEmpty { event.extension }),
                    )
                }
            }
            else -> {}
        }
    }


    override fun onCleared() {
        info("DomainItemViewModel.onCleared()")
        // Removes the listener from the external process manager, if one is active, when the view
        // model is cleared.
        scriptHelper.getExternalProcessManager().removeWachsListenerIfActive()
    }

    private fun identifyFeaturesHelper(event: IdentifyFeatureUIEvents) {
        onIdentifyFeatureResultsUIEvent(event)
    }

    private fun updateToleranceAttributeUiState(
        forceCollectAllowed: Boolean,
        annotatedMessage: AnnotatedString,
        onForceContinue: () -> Unit
    ) {
        // With forceCollectAllowed true, confirming runs onForceContinue and then closes the
        // dialog. With false, confirming only closes it, matching the discard-and-retry label.
        val confirmButtonCallback = if (forceCollectAllowed) {
            {
                onForceContinue()
                dismissAlertDialog()
            }
        } else {
            {
                dismissAlertDialog()
            }
        }

        // Cancelling closes the dialog in both cases and never calls onForceContinue.
        val cancelButtonCallback = if (forceCollectAllowed) {
            {
                dismissAlertDialog()
            }
        } else {
            {
                dismissAlertDialog()
            }
        }

        // The title and both button texts switch on forceCollectAllowed. The annotated message is
        // shown as given.
        val alertDialogUiState = AlertDialogUiState(
            title = if (forceCollectAllowed) text(SharedRes.strings.tilt_tolerance_allow_force_collect_title)
            else text(SharedRes.strings.tilt_tolerance_unable_to_collect_title),
            rich = annotatedMessage,
            positiveButtonText = if (forceCollectAllowed) text(SharedRes.strings.tilt_tolerance_collect_anyway)
            else text(SharedRes.strings.tilt_tolerance_discard_and_retry),
            negativeButtonText = if (forceCollectAllowed) text(SharedRes.strings.tilt_tolerance_discard)
            else "",
            onTapPositive = confirmButtonCallback,
            onTapNegative = cancelButtonCallback,
        )

        // Only the alert dialog part of the UI state is replaced, and copy keeps the other fields.
        _domainItemUiState.update { oldState ->
            oldState.copy(
                alertDialogUiState = alertDialogUiState
            )
        }
    }
}
