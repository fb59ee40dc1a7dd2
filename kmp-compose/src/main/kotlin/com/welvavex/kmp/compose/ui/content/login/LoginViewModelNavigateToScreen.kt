/*
 * Routes the login flow once a screen is requested. Any route other than "/app-chooser" is emitted
 * to NavigationListener.navigationFlow at once. "/app-chooser" first starts analytics, then counts
 * the user's applications to decide whether the chooser can be skipped. A single app leads either
 * straight to "/module_detail/true" or, through the "EB" children, to "/projects-list" or to a
 * map-and-document download. _uiState is updated along the way, and resetDevPassword closes the
 * progress dialog at the end of the later branches.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.data.GlobalState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.update

internal suspend fun LoginViewModel.navigateToScreen(screen: String) {
    when (screen) {
        "/app-chooser" -> initAnalytics()
        else -> {
            NavigationListener.navigationFlow.emit(
                NavigationEvent.NavigateEvent(screen)
            )
            return
        }
    }

    // Exactly one application lets a screen be skipped; both the top-level and the child counts
    // are compared against it.
    val appsCountToSkipAppScreen = 1
    // A null userId throws here, so none of the later branches or navigation run.
    val userId = credentials.userId
        ?: throw IllegalArgumentException("Required value was null.")
    val appsList  = appChooserRepository.getApplicationsList(userId)

    // Zero apps or several apps, say 3, keep the chooser: the view goes back to sign-in and the
    // original route is emitted.
    if (appsList.size != appsCountToSkipAppScreen) {
        _uiState.update {
            it.copy(
                loginViewContentState = LoginViewContentState.SignInView,
                isCredentialsError = false
            )
        }
        NavigationListener.navigationFlow.emit(NavigationEvent.NavigateEvent(screen))
        return
    }

    // Navigate straight to the module if the only app has no children and is not EB.
    val projectId = appsList.first().appId
    // An app with children, or the "EB" app, falls through to the child lookup instead.
    // With one top-level app, the child applications listed are that app's children.
    val hasChildren = appChooserRepository.getChildApplications(userId, projectId).isNotEmpty()
    if (!hasChildren && projectId != "EB") {
        GlobalState.currentApplicationId = projectId
        credentials.projectId = projectId
        credentials.projectName = appsList.first().title
        // The placeholder is filled in, giving the route "/module_detail/true".
        NavigationListener.navigationFlow.emit(
            NavigationEvent.NavigateEvent(
                route = "/module_detail/{isSingleApp}".replace("{isSingleApp}", "true")
            )
        )
        return
    }

    val childrenAppList = appChooserRepository.getChildApplications(userId, "EB")

    // Zero or several "EB" children send the user to the projects list rather than downloading
    // anything.
    if (childrenAppList.size != appsCountToSkipAppScreen) {
        NavigationListener.navigationFlow.emit(
            NavigationEvent.NavigateEvent(
                "/projects-list"
            )
        )
        resetDevPassword()
        return
    }

    // Exactly one child app: download its offline maps and documents, then open the module.
    val zeroChildProject = childrenAppList.first()
    // The dialog shows an indeterminate progress bar, since percentComplete is null, while the
    // offline maps download.
    _uiState.update {
        it.copy(
            progressMessage = text(SharedRes.strings.sync_downloading_offline_maps),
            percentComplete = null,
            loginViewContentState = LoginViewContentState.SignInView,
            showProgressDialog = true,
            isCredentialsError = false
        )
    }
    offlineMapDownloadCommand.execute(zeroChildProject.appId)

    _uiState.update {
        it.copy(
            progressMessage = text(SharedRes.strings.fetching_project_documents),
            percentComplete = null,
            showProgressDialog = true,
            isCredentialsError = false
        )
    }

    // Navigation happens only when the document download returns true; resetDevPassword runs
    // either way and hides the dialog.
    if (downloadFilesAndFoldersCommand.execute(zeroChildProject)) {
        NavigationListener.navigationFlow.emit(
            NavigationEvent.NavigateEvent(
                route = "/module_detail/{isSingleApp}".replace("{isSingleApp}", "true")
            )
        )
    }
    resetDevPassword()
}

/**
 * Ends a flow by hiding the progress dialog, setting percentComplete to 0 and returning to
 * sign-in, while keeping the current devPassword.
 */
private fun LoginViewModel.resetDevPassword() {
    val resetPassword = _uiState.value.devPassword.ifEmpty { "" }
    _uiState.update {
        it.copy(
            devPassword = resetPassword,
            percentComplete = 0f,
            loginViewContentState = LoginViewContentState.SignInView,
            showProgressDialog = false,
            isCredentialsError = false
        )
    }
}
