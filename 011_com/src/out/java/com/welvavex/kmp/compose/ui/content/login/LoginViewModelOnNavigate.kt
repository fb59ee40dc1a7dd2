/*
 * Handles a navigation request from the login view model. Any route other than the app chooser is
 * emitted unchanged on the shared navigation flow. For the app chooser, it loads the user's
 * applications. A single plain app opens module detail directly. A single app with children opens
 * either module detail, after workflow types and offline maps are fetched, or the projects list.
 * Several or no apps open the chooser. The child-app paths end by resetting the UI state to
 * sign-in.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.data.GlobalState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.update

internal class LoginViewModelOnNavigate(
    private val viewModel: LoginViewModel,
    private val screen: String
) {

    suspend operator fun invoke() {
        if (screen == "/app-chooser") {
            viewModel.initAnalytics()
            // Throws IllegalArgumentException when no user id is stored, so credentials must be
            // filled before this route is requested.
            val userId = requireNotNull(viewModel.credentials.userId)
            val appsList = viewModel.appChooserRepository.getApplicationsList(userId)

            // Zero or several apps fall to the else branch, which opens the chooser screen itself.
            if (appsList.size == 1) {
                if (appsList.first().hasChildren.or(appsList.first().appId == "EB")) {
                    // Check for child apps
                    val childrenAppList = viewModel.appChooserRepository.getChildApplications(
                        userId,
                        "EB"
                    )

                    // Exactly one child goes on to module detail; any other count opens the
                    // projects list.
                    if (childrenAppList.size == 1) {
                        val app = childrenAppList.first()
                        // A loading message is shown before each long step: workflow types first,
                        // then offline maps.
                        viewModel._uiState.update {
                            it.copy(
                                contentState = LoginViewContentState.SignInView,
                                waitForDefaultWorkflowTypes = true,
                                loadingMessage = text(SharedRes.strings.fetching_project_documents),
                                progress = null
                            )
                        }
                        viewModel.fetchWorkflowTypesToStartCommand.execute(app)
                        viewModel._uiState.update {
                            it.copy(
                                loadingMessage = text(SharedRes.strings.sync_downloading_offline_maps),
                                waitForDefaultWorkflowTypes = true,
                                progress = null
                            )
                        }
                        val success = viewModel.offlineMapDownloadCommand.execute(app.appId)
                        // When the download returns false, no navigation is emitted and execution
                        // still reaches the state reset below.
                        if (success) {
                            NavigationListener.navigationFlow.emit(
                                NavigationEvent.NavigateEvent(
                                    "/module_detail/{isSingleApp}".replace(
                                        "{isSingleApp}",
                                        "true"
                                    )
                                )
                            )
                        }
                    } else {
                        NavigationListener.navigationFlow.emit(NavigationEvent.NavigateEvent("/projects-list"))
                    }
                } else {
                    // Records the single app globally and in credentials before the module detail
                    // screen is opened.
                    GlobalState.currentApplicationId = appsList.first().appId
                    viewModel.credentials.projectId = appsList.first().appId
                    viewModel.credentials.projectName = appsList.first().title
                    // if user has exactly one app, do not go to app list screen
                    NavigationListener.navigationFlow.emit(
                        NavigationEvent.NavigateEvent(
                            "/module_detail/{isSingleApp}".replace(
                                "{isSingleApp}",
                                "true"
                            )
                        )
                    )
                    // Returning here skips the state reset at the end.
                    return
                }
            } else {
                // if user doesn't have exactly one app, take them to the app list screen
                viewModel._uiState.update { it.copy(contentState = LoginViewContentState.SignInView) }
                NavigationListener.navigationFlow.emit(NavigationEvent.NavigateEvent(screen))
                return
            }

            val pass = viewModel._uiState.value.devPassword.ifEmpty { "" }

            // Reached only on the child-app paths; shows sign-in again with progress at zero and
            // stops waiting for workflow types.
            viewModel._uiState.update {
                it.copy(
                    contentState = LoginViewContentState.SignInView,
                    credential = pass,
                    progress = 0f,
                    waitForDefaultWorkflowTypes = false
                )
            }
        } else {
            NavigationListener.navigationFlow.emit(NavigationEvent.NavigateEvent(screen))
        }
    }
}
