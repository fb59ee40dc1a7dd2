/*
 * Tracks quantities entered for a list of storeroom materials, checks each one against stock on
 * hand, and reports the results through state flows and two host callbacks. validate runs per
 * edit: it records a per-material error flag, posts a snackbar message on failure, and tells the
 * host whether saving is allowed. onFocusLost writes the parsed value and error flag into the
 * material list and forwards the whole list as a value-changed event.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.stockitems

import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.PreferenceType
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
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

class TypeViewStockItemListViewModel(
  private val originalDisplayItems: List<StoreroomMaterials>,
  val onUiEvent: (AttributeEditorUiEvent) -> Unit,
  val onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) : ViewModel(), KoinComponent {

    private val userPreferences: PrefUtilsInterface by inject(named(PreferenceType.USER))
    /**
     * Keyed by materialSid; true means the last validated text failed.
     */
    private val _errors = MutableStateFlow<Map<Long,Boolean>>(emptyMap())
    val errors = _errors.asStateFlow()

    private val _storeroomMaterials = MutableStateFlow(originalDisplayItems)
    val storeroomMaterials = _storeroomMaterials.asStateFlow()

    private val _snackbarMessage = MutableStateFlow<String?>(null)
    val snackbarMessage: StateFlow<String?> = _snackbarMessage.asStateFlow()

    /**
     * Read once at construction, so later preference changes are not seen by this instance.
     */
    private var allowNegativeStock = userPreferences.getBooleanPref("pk_negative_stock_storeroom_enabled", false)

    /**
     * This function validates the data entered by the user for the given [stockItem].
     * It updates the error state of the item and enables or disables the save button.
     */


    fun validate(stockItem: StoreroomMaterials, textValue: String) {
        // Items with a null materialSid are skipped entirely: no error flag, no snackbar and no
        // save event.
        stockItem.materialSid?.let { id ->
            val errorMessage = _validate(stockItem, textValue)
            if (errorMessage != null) {
                _errors.update { errors ->
                    errors.toMutableMap().apply {
                        put(id, true)
                    }.toMap()
                }
                _snackbarMessage.value = errorMessage
            } else {
                _errors.update { errors ->
                    errors.toMutableMap().apply {
                        put(id, false)
                    }.toMap()
                }
            }
            // Uses each item's isError from the list, which only onFocusLost sets, not the errors
            // map above.
            val hasAnyFieldWithOutError = storeroomMaterials.value.firstOrNull {
                it.materialSid != stockItem.materialSid && it.isError.not() && it.value != null
            } != null
            onUiEvent(
                AttributeEditorUiEvent.EnableSaveButtonEvent(
                    enableSave = hasAnyFieldWithOutError || (errorMessage==null && textValue.isNotEmpty())
                )
            )

        }

    }


    /**
     * Returns a message when input is invalid, else null. With stockOnHand 5.0 and negatives
     * disallowed, "7" or "abc" fails, "" passes, and "0" gets the zero-quantity message.
     */
    private fun _validate(stockItem: StoreroomMaterials, textValue: String): String? {
        val inputQuantity = textValue.toDoubleOrNull()
        // A missing stock count counts as 0.0, so any positive quantity fails unless negative
        // stock is allowed.
        val stockOnHand = stockItem.stockOnHand ?: 0.0

        if (textValue.isNotEmpty() && (inputQuantity == null || (allowNegativeStock == false && inputQuantity > stockOnHand))) {
            return text(SharedRes.strings.exceeds_storeroom_quantity)
        }
        // Checked even when negative stock is allowed, so zero is always rejected.
        if (inputQuantity == 0.0) {
            return text(SharedRes.strings.storeroom_zero_quantity)
        }

        return null
    }




    /**
     * This function is used when the user removes focus from the text field.
     * It updates the [storeroomMaterials] StateFlow with the new value.
     */


    fun onFocusLost(stockItem: StoreroomMaterials, textValue: String) {
        _storeroomMaterials.update { storeroomMaterials ->
            storeroomMaterials.map { storeroomMaterial ->
                if (storeroomMaterial.materialSid == stockItem.materialSid) {
                    // Empty or non-numeric text stores a null value; a null materialSid never
                    // marks an error.
                    storeroomMaterial.copy(
                        value = textValue.toDoubleOrNull(),
                        isError = stockItem.materialSid != null && _validate(storeroomMaterial, textValue) != null
                    )
                } else {
                    storeroomMaterial
                }
            }
        }
        // Reads the flow after the update, so the host receives the full list including this edit.
        onValueChanged(
            AttributeEditorUiEvent.ValueChangedEvent(
                attributeType = WorkorderAllAttributes.material_storeroom_stock.toString(),
                attributeValue = storeroomMaterials.value
            )
        )
    }

    fun onSnackbarDismiss() {
        _snackbarMessage.value = null
    }
}
