/*
 * Holds one row of a bottom-sheet choice list, whose isChecked and additionalDisplayName can be
 * changed in place.
 */
package com.welvavex.kmp.compose.ui.common.bottomsheet

import com.welvavex.data.repository.domainitem.ValuesJson

data class BottomSheetChoiceListItemData(val displayName: String?,val value: Any?, var isChecked : Boolean = false,
                                         var additionalDisplayName:ValuesJson?=null)
