package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.core.UnitResult

// Result of a feature edit: the attribute state, the changed fields and the outcome.
class FeatureEditResult(val attributeUiState: AttributesUiState?,
                        val updatedFields: List<String>,
                        val unitResult: UnitResult)
