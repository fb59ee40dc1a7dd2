/*
 * Decides where the login flow goes after a navigation request, emitting events on
 * NavigationListener.navigationFlow and updating the view model's UI state. Only the /app-chooser
 * route gets special handling. It starts analytics and fetches the user's applications. When
 * exactly one is returned, it skips the chooser and goes either to the single-app module detail or
 * through the child-application download. Every other route, and an app chooser with zero or
 * several applications, is forwarded unchanged.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.data.GlobalState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.update

internal class OnNavigateCoroutine(private val screen: String, private val viewModel: LoginViewModel) {
    suspend operator fun invoke() {
        if (screen == "/app-chooser") {
            viewModel.initAnalytics()
            // Throws IllegalArgumentException when no user id is stored, so credentials must be
            // filled before this route is requested.
            val userId = requireNotNull(viewModel.credentials.userId)
            val appsList =
                viewModel.appChooserRepository.getApplicationsList(userId)

            // A single available application skips the app chooser screen
            if (appsList.count() == 1) {
                val application = appsList.first()
                // A lone application qualifies for direct entry only if it has no children and its
                // id is not EB; otherwise the children of EB are fetched.
                if (!application.hasChildren && application.appId != "EB") {
                    // Stores the chosen app id globally and its id and title in the credentials
                    // before the navigation event is emitted.
                    GlobalState.currentApplicationId =
                        application.appId
                    viewModel.credentials.projectId = application.appId
                    viewModel.credentials.projectName = application.title
                    NavigationListener.navigationFlow.emit(
                        NavigationEvent.NavigateEvent(
                            "/module_detail/{isSingleApp}".replace("{isSingleApp}", "true")
                        )
                    )
                } else {
                    val childrenAppList =
                        viewModel.appChooserRepository.getChildApplications(
                            userId,
                            "EB"
                        )
                    if (childrenAppList.count() == 1) {
                        val application = childrenAppList.first()
                        // Shows the sign-in view in document-fetching mode with null progress
                        // while the download runs.
                        viewModel._uiState.update {
                            it.copy(
                                projectDocumentsDownloadRemainingTime = SharedRes.strings.fetching_project_documents.text(),
                                projectDocumentsFetchProgress = null,
                                currentView = LoginViewContentState.SignInView,
                                isFetchingProjectDocuments = true,
                                isLoading = false
                            )
                        }
                        val shouldOpenModule =
                            viewModel.downloadFilesAndFoldersCommand.execute(application)
                        // When the download command returns false, nothing is emitted and the user
                        // stays on the sign-in view.
                        if (shouldOpenModule) {
                            NavigationListener.navigationFlow.emit(
                                NavigationEvent.NavigateEvent(
                                    "/module_detail/{isSingleApp}".replace("{isSingleApp}", "true")
                                )
                            )

                        }
                    } else {
                        NavigationListener.navigationFlow.emit(
                            NavigationEvent.NavigateEvent(
                                "/projects-list"
                            )
                        )
                    }
                    // Runs after either child branch, clearing the fetching flag, resetting
                    // progress to 0 and setting the password field to the stored dev password.
                    val devPassword = viewModel._uiState.value.devPassword
                    val password =
                        if (devPassword.isEmpty()) "" else devPassword
                    viewModel._uiState.update {
                        it.copy(
                            password = password,
                            projectDocumentsFetchProgress = 0f,
                            currentView = LoginViewContentState.SignInView,
                            isFetchingProjectDocuments = false,
                            isLoading = false
                        )
                    }
                }
            } else {
                // Zero or several applications: stop loading and forward to the app chooser
                // itself.
                viewModel._uiState.update {
                    it.copy(
                        currentView = LoginViewContentState.SignInView,
                        isLoading = false
                    )
                }
                NavigationListener.navigationFlow.emit(
                    NavigationEvent.NavigateEvent(
                        screen
                    )
                )
            }
        } else {
            NavigationListener.navigationFlow.emit(
                NavigationEvent.NavigateEvent(
                    screen
                )
            )
        }
    }
}
