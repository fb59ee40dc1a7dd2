/*
 * Closed set of AppError cases for update failures; each case is a data object carrying no
 * details.
 */
package com.almefen.flow.core.domain.values

sealed class UpdateError : AppError {

    data object FailedToCheckForUpdates : UpdateError()

    data object MissingDownloadUrl : UpdateError()

    data object FailedToDownloadUpdate : UpdateError()

    data object FailedToInstallUpdate : UpdateError()
}
