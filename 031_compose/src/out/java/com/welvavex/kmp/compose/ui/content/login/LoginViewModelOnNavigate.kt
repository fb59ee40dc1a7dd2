/*
 * Picks the screen to open after login. Any route other than "/app-chooser" is just emitted on
 * NavigationListener.navigationFlow. For the chooser, the user's applications are loaded. One
 * plain app becomes the current project and opens module detail directly. One app that has
 * children or has id "EB" leads to its child applications, where a single child gets its workflow
 * types and offline maps prepared before module detail opens. Branches that do not return end by
 * resetting the sign-in UI state.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.data.GlobalState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.update

/**
 * Handles navigation after login; skips the app chooser when the user has only one app.
 */
internal suspend fun LoginViewModel.handleOnNavigate(
    routeToNavigate: String
) {
    val appsCountToSkipAppScreen = 1
    if (routeToNavigate == "/app-chooser") {
        initAnalytics()
        // requireNotNull throws if no user id is stored, so the chooser path needs signed-in
        // credentials.
        val userId = requireNotNull(credentials.userId)
        val appList = appChooserRepository.getApplicationsList(userId)
        // Only an exact count of one skips the chooser; zero or several apps take the else branch
        // and open the chooser route unchanged.
        if (appList.size == appsCountToSkipAppScreen) {
            if (appList.first().hasChildren || appList.first().appId == "EB") {
                val appsList = appChooserRepository.getChildApplications(userId, "EB")
                // Any child count other than one sends the user to the projects list instead.
                if (appsList.size == appsCountToSkipAppScreen) {
                    val app = appsList.first()
                    _uiState.update {
                        it.copy(
                            loadingMessage = text(SharedRes.strings.fetching_project_documents),
                            progress = null,
                            contentState = LoginViewContentState.SignInView,
                            isLoading = true,
                            showError = false
                        )
                    }
                    fetchWorkflowTypesToStartCommand.execute(app)
                    _uiState.update {
                        it.copy(
                            loadingMessage = text(SharedRes.strings.sync_downloading_offline_maps),
                            progress = null,
                            isLoading = true,
                            showError = false
                        )
                    }
                    // A false result emits no navigation and falls through to the state reset
                    // below.
                    if (offlineMapDownloadCommand.execute(app.appId)) {
                        NavigationListener.navigationFlow.emit(
                            NavigationEvent.NavigateEvent(
                                "/module_detail/{isSingleApp}".replace("{isSingleApp}", "true")
                            )
                        )
                    }
                } else {
                    NavigationListener.navigationFlow.emit(NavigationEvent.NavigateEvent("/projects-list"))
                }
            } else {
                // The single app is recorded as current application and project before navigating.
                GlobalState.setCurrentApplicationId(appList.first().appId)
                credentials.setProjectId(appList.first().appId)
                credentials.setProjectName(appList.first().title)
                NavigationListener.navigationFlow.emit(
                    NavigationEvent.NavigateEvent(
                        "/module_detail/{isSingleApp}".replace("{isSingleApp}", "true")
                    )
                )
                return
            }
        } else {
            _uiState.update {
                it.copy(contentState = LoginViewContentState.SignInView, showError = false)
            }
            NavigationListener.navigationFlow.emit(NavigationEvent.NavigateEvent(routeToNavigate))
            return
        }
        // Reached after the child-application branch; it turns loading off, zeroes progress and
        // returns content to the sign-in view.
        val devPassword: String = _uiState.value.devPassword
        _uiState.update {
            it.copy(
                contentState = LoginViewContentState.SignInView,
                devPassword = devPassword.ifEmpty {
                    ""
                },
                progress = 0f,
                isLoading = false,
                showError = false
            )
        }
    } else
        NavigationListener.navigationFlow.emit(NavigationEvent.NavigateEvent(routeToNavigate))
}
