/*
 * Holds the editable quantities for a list of storeroom materials and checks each one against its
 * stock on hand. While a field is edited, validate records a per-material error flag, posts a
 * snackbar message and reports whether saving is allowed. onFocusLost then stores the parsed
 * quantity and error flag in storeroomMaterials and passes the whole list to onValueChanged. Both
 * paths share _validate, and the negative-stock preference is read once, at construction.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.stockitems

import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomMaterials
import com.welvavex.data.sync.cityworkssync.WorkorderAllAttributes
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import moe.tlaster.precompose.viewmodel.ViewModel

class TypeViewStockItemListViewModel(
    private val originalDisplayItems: List<StoreroomMaterials>,
    val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    val onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) : ViewModel() {

    /**
     * Keyed by materialSid; true marks a field whose last validate call failed.
     */
    private val _errors = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val errors = _errors.asStateFlow()

    private val _storeroomMaterials = MutableStateFlow(originalDisplayItems)
    val storeroomMaterials = _storeroomMaterials.asStateFlow()

    private val _snackbarMessage = MutableStateFlow<String?>(null)
    val snackbarMessage: StateFlow<String?> = _snackbarMessage.asStateFlow()
    private var allowNegativeStock: Boolean = UserPrefUtils.getBooleanPref("pk_negative_stock_storeroom_enabled", false)

    /**
     * Validates if the given value is valid and if not it handles snackbar messages and enables and disables
     * the saved button accordingly
     *
     * @param textValue the entered quantity
     */
    fun validate(stockItem: StoreroomMaterials, textValue: String ) {
        // Items without a materialSid are skipped entirely: they get no error flag and no
        // save-button event.
        stockItem.materialSid?.let { index->
            val errorMessage: String? = _validate(stockItem, textValue)
            errorMessage?.let { errorText->
                _errors.update { it.toMutableMap().also { it[index] = true }.toMap() }
                _snackbarMessage.value = errorText
            } ?: run {
                _errors.update { it.toMutableMap().also { it[index] = false }.toMap() }
            }

            // Reads the other items' stored isError and value, which only onFocusLost sets, not
            // the errors map.
            val hasAnyFieldWithOutError = storeroomMaterials.value.find { it.materialSid != stockItem.materialSid &&  it.isError.not() && it.value != null } != null

            // If no other item holds a valid value and this field is empty, save stays disabled
            // even though there is no error.
            val isSaveButtonEnabled = hasAnyFieldWithOutError || (errorMessage == null && textValue.isNotEmpty())
            onUiEvent(AttributeEditorUiEvent.EnableSaveButtonEvent(isSaveButtonEnabled))
        }
    }

    fun onFocusLost(stockItem: StoreroomMaterials, textValue: String ) {
        // Items without a materialSid still get the parsed value but always get isError false;
        // text that does not parse is stored as null.
        _storeroomMaterials.update { stockItems->
            stockItems.map { if (it.materialSid == stockItem.materialSid) it.copy( value = textValue.toDoubleOrNull(),
                isError = stockItem.materialSid != null && _validate(it, textValue) != null) else it }
        }
        onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(WorkorderAllAttributes.material_storeroom_stock.toString(), storeroomMaterials.value))
    }

    private fun _validate(stockItem: StoreroomMaterials, value: String ): String? {
        val valueRemaining = value.toDoubleOrNull()
        val stockValue = stockItem.stockOnHand?.toDouble() ?: 0.0
        var errorText: String? = null
        // With stock 5, "7" or "abc" fails as exceeding stock unless negative stock is allowed;
        // "0" reaches the zero check and an empty string passes. A missing stockOnHand counts as
        // 0.
        if (allowNegativeStock.not() && value.isNotEmpty() && ( valueRemaining == null || valueRemaining > stockValue)) {
            errorText =  text(SharedRes.strings.exceeds_storeroom_quantity)
        }else if(valueRemaining == 0.0){
            errorText = text(SharedRes.strings.storeroom_zero_quantity)
        }else{
            errorText = null
        }
        return errorText
    }

    fun onSnackbarDismiss() {
        // Resetting to null lets the same message be shown again later, because a StateFlow
        // ignores a value equal to its current one.
        _snackbarMessage.value = null
    }
}
