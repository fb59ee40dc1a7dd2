/*
 * Default test tag strings used to find project list elements.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

data class ProjectListTestTags(
    val projectsCountExceededSnackbar: String = "projectsCountExceededSnackbar",
)
