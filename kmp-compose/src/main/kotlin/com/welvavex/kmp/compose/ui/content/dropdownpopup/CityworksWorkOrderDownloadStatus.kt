/*
 * Names four download states, with None kept apart from the three download steps.
 */
package com.welvavex.kmp.compose.ui.content.dropdownpopup

enum class CityworksWorkOrderDownloadStatus {
    Download,
    Downloading,
    Downloaded,
    None
}
