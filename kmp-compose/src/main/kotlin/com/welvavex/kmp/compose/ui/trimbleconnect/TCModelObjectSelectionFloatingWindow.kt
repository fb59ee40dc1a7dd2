/*
 * Draws a floating card pinned to the bottom of the screen that shows the product name and class
 * of the selected model object, taken from the view model's modelObjectDetails state. It can also
 * show a close button and always shows a take-action button. Clicking the card and clicking the
 * take-action button run the same path. That path reads the current details, Base64-encodes them
 * into a route with query parameters and hands the route to onNavigate. If any step of building
 * the route throws, an error snackbar is shown instead and no navigation happens.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.screens.SingleAction
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.trimbleconnect.api.models.ModelObjectDetails
import com.welvavex.trimbleconnect.api.models.encodeObjectToBase64

object TCModelObjectSelectionFloatingWindow {
    @Composable
    fun Content(
        viewModel: TC3DViewerWebViewViewModel,
        onNavigate: (String) -> Unit,
        onClose: (() -> Unit)?,
        snackBarDelegate: SnackbarDelegate
    ) {
        // BottomCenter places the card against the bottom edge, centred horizontally, inside the
        // 16.dp padded full-size box.
        val horizontalAlignment: Alignment =
            Alignment.BottomCenter

        Box(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 16.dp)
                .fillMaxSize(),
            contentAlignment = horizontalAlignment
        ) {
            // The clip comes before background and clickable, so both the fill and the click
            // ripple take the 8.dp rounded corners. The click handler reads
            // viewModel.modelObjectDetails.value when the click happens, not when the card was
            // composed, so it encodes whatever details are current.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(shape = RoundedCornerShape(8.dp))
                    .background(ModusTheme.colors.surfaceContainerLowest)
                    .clickable {
                        info("Clicked on object details Card")
                        navigateToModelAttributeScreen(
                            viewModel.modelObjectDetails.value,
                            snackBarDelegate, onNavigate
                        )
                    },
                contentAlignment = Alignment.TopStart
            ) {

                Column(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().align(Alignment.Start),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Center,
                        ) {
                            // Title
                            val productName: String =
                                viewModel.modelObjectDetails.value.objectDetails?.first()?.product?.name
                                    ?: ""
                            // Only the first entry of objectDetails is used for the title. A null
                            // list, product or name falls back to an empty string. Two lines with
                            // an ellipsis keep long product names from growing the card.
                            ModusText(
                                text = productName,
                                style = ModusTheme.typography.h4,
                                modifier = Modifier.kmpTestTag("TrimbleConnect3dModelObjectTitleTag"),
                                color = ModusTheme.colors.onSurface,
                                textAlign = TextAlign.Start,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2

                            )

                            Spacer(modifier = Modifier.height(4.dp))

                            // Sub title
                            val objectClass =
                                viewModel.modelObjectDetails.value.objectDetails?.first()?.objectClass
                                    ?: ""

                            // The subtitle uses the first entry's objectClass, with the same
                            // empty-string fallback as the title. It is limited to a single
                            // ellipsised line.
                            ModusText(
                                text = objectClass,
                                style = ModusTheme.typography.h5,
                                modifier = Modifier
                                    .kmpTestTag("TrimbleConnect3dModelObjectSubTitleTag"),
                                color = ModusTheme.colors.onSurfaceVariant,
                                textAlign = TextAlign.Start,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            Spacer(modifier = Modifier.height(4.dp))
                        }
                        //Close Button
                        if (onClose != null) {
                            // The weighted spacer takes up all the row width left after the title
                            // column, which pushes the close button to the right edge. When
                            // onClose is null, neither the spacer nor the button is composed, so
                            // the title column keeps its natural width.
                            Spacer(modifier = Modifier.weight(1f))
                            // The button is icon-only, with empty text. onClose is passed straight
                            // through as its click handler.
                            ModusButton(
                                text = "",
                                modifier = Modifier.kmpTestTag("closeButton"),
                                leftIcon = Icons.Default.Clear,
                                onClick = onClose,
                                style = ButtonStyle.ICON_ONLY,
                            )
                        }
                    }

                    Row (
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                    ){
                        // The weighted spacer fills the row, so the take-action button sits at the
                        // right end.
                        Spacer(modifier = Modifier.weight(1f))
                        // This runs the same navigation as clicking the whole card, so both entry
                        // points produce an identical route or an identical error snackbar.
                        SingleAction(
                            label = text(SharedRes.strings.take_action),
                            modifier = Modifier.clip(shape = RoundedCornerShape(100.dp)),
                            size = ButtonSize.X_SMALL,
                            onClick = {
                                info("Take Action clicked")
                                navigateToModelAttributeScreen(
                                    viewModel.modelObjectDetails.value,
                                    snackBarDelegate, onNavigate
                                )
                            },
                        )
                    }

                }
            }
        }
    }

    /**
     * Builds the attributes-screen route from the given details. The encoded object goes under
     * modelObjectDetails, and shouldShowCreateButton and shouldShow3DModelButton are both fixed to
     * "true". The route goes to onNavigate, or the user gets an error snackbar if building it
     * fails.
     */
    private fun navigateToModelAttributeScreen(
        objectDetails: ModelObjectDetails,
        snackBarDelegate: SnackbarDelegate,
        onNavigate: (String) -> Unit
    ) {
        // Null acts as the failure marker. It stays null unless every step inside the try block
        // finishes.
        var route: String? = null
        try {
            // A throw from this encoding call is caught below and shows the snackbar.
            val encodedObject = encodeObjectToBase64(objectDetails)
            // The query parameters are appended in a chain, each call working on the previous
            // result. Because the chain is inside the try block, a throw from any append is
            // handled the same way as an encoding failure.
            route = "/3d-model-attributes-screen"
                .addQueryParamToRoutePath(
                    "modelObjectDetails",
                    encodedObject
                )
                .addQueryParamToRoutePath(
                    "shouldShowCreateButton",
                    "true"
                )
                .addQueryParamToRoutePath(
                    "shouldShow3DModelButton",
                    "true"
                )
        } catch (ex: Exception) {
            // The log line includes the details' string form and the exception message.
            info("Error encoding object details $objectDetails : ${ex.message}")
            route = null
        }

        // Only a route built without exceptions reaches onNavigate. Any failure ends in the
        // snackbar branch instead.
        if (route != null) {
            info("Navigating to ModelAttributesScreen with route: $route")
            onNavigate(route)
        } else {
            // The snackbar uses the ERROR type with an icon, and its message comes from the shared
            // object_properties_json_parse_error string.
            snackBarDelegate.showSnackbar(
                message = text(SharedRes.strings.object_properties_json_parse_error),
                snackbarType = SnackbarType.ERROR,
                showIcon = true
            )
        }
    }
}
