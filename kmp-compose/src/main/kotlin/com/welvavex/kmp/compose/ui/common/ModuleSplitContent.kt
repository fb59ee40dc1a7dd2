package com.welvavex.kmp.compose.ui.common

// MapLegend - content to display map legend
sealed class ModuleSplitContent {
    /**
     * The class is sealed, so a when over these cases needs no else branch.
     */
    data object None : ModuleSplitContent()
    data object MapLegend : ModuleSplitContent()
    data object ActivityView : ModuleSplitContent()
}
