package com.welvavex.kmp.compose.ui.content.map

// Data model for facility level information
data class FacilityLevelData(
    val id: String,
    val longName: String,
    val shortName: String,
    val levelNumber: Int,
    val verticalOrder: Int
)
