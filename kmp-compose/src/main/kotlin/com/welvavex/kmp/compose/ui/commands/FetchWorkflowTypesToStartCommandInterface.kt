/*
 * Declares two execute overloads, one for each app representation, each generic over a self-typed
 * ViewState yet taking no state argument, and each returning a Boolean.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.repository.appchooser.AppListDisplayItem
import tables.apps.Application

interface FetchWorkflowTypesToStartCommandInterface {
    interface ViewState<T : ViewState<T>> {
        fun update(): T
    }

    suspend fun <T : ViewState<T>> execute(app: AppListDisplayItem): Boolean
    suspend fun <T : ViewState<T>> execute(app: Application): Boolean
}
