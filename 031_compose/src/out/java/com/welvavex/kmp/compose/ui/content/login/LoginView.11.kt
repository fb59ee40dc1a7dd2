/*
 * Builds the login screen body: the main login content, plus a responsive bottom sheet whose title
 * and body are chosen from the current LoginViewContentState (MFA setup, MFA validation or
 * agreements). Every user action is sent back as a LoginEvent through onLoginEvent. Sheet hiding
 * runs on the given coroutine scope, and visibility or reset events are sent only once the hide
 * call finishes. The file also picks the animated body for the organization, sign-in and account
 * states, moves and fades background layers by scroll position, and draws a rectangle with an
 * arched edge. rectangleArcScrollLayer divides by autoScrollMaxValue, which
 * updateAutoScrollMaxValue writes from layout.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.layout.LayoutCoordinates
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reads uiState.value inside composition, so any new LoginUIState recomposes both the content and
 * the sheet.
 */
@Composable
internal fun loginViewScaffoldContent(
    uiState: State<LoginUIState>,
    sheetState: SheetState,
    scope: CoroutineScope,
    onLoginEvent: (LoginEvent) -> Unit,
    onNavigate: (String) -> Unit,
    paddingValues: PaddingValues
) {
    // Login content is emitted before the sheet, so the sheet is layered over it.
    loginContent(uiState,onLoginEvent,onNavigate,scope)
    // The sheet exists only while showBottomSheet is true, which is why showSheet below is fixed
    // to true and closing it depends on the visibility event.
    if (uiState.value.showBottomSheet) {
        // States other than the three sheet states get an empty title.
        val title =
        when(uiState.value.loginViewContentState){
            LoginViewContentState.MfaSetupView -> text(SharedRes.strings.mfa_setup_title)
            LoginViewContentState.MfaValidationView -> text(SharedRes.strings.mfaTitle)
            LoginViewContentState.AgreementsView -> text(SharedRes.strings.agreements_title)
            else -> {
                ""
            }
        }
        ResponsiveBottomSheetDialog(
            showSheet = true,
            sheetState = sheetState,
            dialogTitle = title,
            onDismissRequest = {
                scope.launch {
                    sheetState.hide()
                }.invokeOnCompletion {
                    // invokeOnCompletion also runs if the hide coroutine is cancelled, so the
                    // visibility check keeps a false event from being sent while the sheet is
                    // still shown.
                    if (!sheetState.isVisible) {
                        onLoginEvent(LoginEvent.OnBottomSheetVisibilityChanged(false))
                    }
                }
            }
        ) { showBottomSheet ->
            when(uiState.value.loginViewContentState){
                // The setup variant passes the QR image built from qrCodeBase64. The validation
                // variant below has no image but may offer a resend option.
                LoginViewContentState.MfaSetupView -> MfaCodeEntryScreen(
                    loginMFAScreenData = (createMfaSetup(
                        editText = MFASetup(
                            text = uiState.value.errorMfaEnteredCode,
                            autoFillType = AutoFillType.OtpCode
                        ),
                        mfaType = uiState.value.mfaType,
                        loginAPIData = LoginModelData(
                            uiState.value.mfaPhoneNumber,
                            uiState.value.mfaEmailAddress
                        ),
                        imageFromRemote = MFASetupImage.MfaQrImage(
                            uiState.value.qrCodeBase64
                        ),
                        action = MFAVerify(
                            onClick = {
                                onLoginEvent(
                                    LoginEvent.OnMFAVerifyClicked(it)
                                )
                            },
                            onBottomSheetVisibilityChanged = {
                                if (!sheetState.isVisible) {
                                    // The visibility callback is forwarded only once the sheet is
                                    // already hidden. The same guard repeats in the validation
                                    // branch.
                                    onLoginEvent(
                                        LoginEvent.OnBottomSheetVisibilityChanged(it)
                                    )
                                }
                            },
                            keyboardNextClickAction = {
                                onLoginEvent(
                                    LoginEvent.OnMFAVerifyClicked(
                                        uiState.value.errorMfaEnteredCode
                                    )
                                )
                            }
                        )
                    ))
                )
                LoginViewContentState.MfaValidationView -> MfaCodeEntryScreen(
                    loginMFAScreenData = createMfaSetup(
                        editText = MFASetup(
                            text = uiState.value.errorMfaEnteredCode,
                            autoFillType = AutoFillType.OtpCode
                        ),
                        mfaType = uiState.value.mfaType,
                        loginAPIData = LoginModelData(
                            uiState.value.mfaPhoneNumber,
                            uiState.value.mfaEmailAddress
                        ),
                        action = MFAVerify(
                            onClick = {
                                onLoginEvent(
                                    LoginEvent.OnMFAVerifyClicked(it)
                                )
                            },
                            onBottomSheetVisibilityChanged = {
                                if (!sheetState.isVisible) {
                                    onLoginEvent(
                                        LoginEvent.OnBottomSheetVisibilityChanged(it)
                                    )
                                }
                            },
                            keyboardNextClickAction = {
                                onLoginEvent(
                                    LoginEvent.OnMFAVerifyClicked(uiState.value.errorMfaEnteredCode)
                                )
                            }
                        ),
                        loginOptionVisibility =  if (uiState.value.loginMethodValue.isPasswordLogin()) {
                            // The resend option is shown only when the current login method is a
                            // password login.
                            MFALoginOptionVisibility.Visible(
                                onClick = {
                                    onLoginEvent(
                                        LoginEvent.OnMFAResendClicked
                                    )
                                },
                                onBottomSheetVisibilityChanged = {
                                    if (!sheetState.isVisible) {
                                        onLoginEvent(
                                            LoginEvent.OnBottomSheetVisibilityChanged(it)
                                        )
                                    }
                                }
                            )
                        } else {
                            // For any other login method the resend row is hidden.
                            MFALoginOptionVisibility.Hidden
                        }
                    )
                )
                // Checkbox values and error flags come from the state, and each change goes back
                // as an event, so the view holds no checkbox state of its own.
                LoginViewContentState.AgreementsView -> AgreementScreenView(
                    agreementScreenData = AgreementScreenData(
                        terms = uiState.value.terms,
                        effectiveDate = uiState.value.effectiveDate,
                        legalLoginID = uiState.value.legalLoginID,
                        primaryCheckBode = AgreementScreenCheckbox(
                            isChecked = uiState.value.isPrimaryCheckBoxChecked,
                            isError = uiState.value.isPrimaryCheckError,
                            onCheckedChange = {
                                onLoginEvent(
                                    LoginEvent.OnPrimaryCheckBoxChange(
                                        it
                                    )
                                )
                            }
                        ),
                        secondaryCheckBode = AgreementScreenCheckbox(
                            isChecked = uiState.value.isSecondaryCheckBoxChecked,
                            isError = uiState.value.isSecondaryCheckError,
                            onCheckedChange = {
                                onLoginEvent(
                                    LoginEvent.OnSecondaryCheckBoxChange(
                                        it
                                    )
                                )
                            }
                        ),
                        disclosure = uiState.value.disclosureMessage
                    ),
                    agreementsAction = AgreementsAction(
                        onClick = {
                            onLoginEvent(LoginEvent.OnAgreementAcceptedClicked)
                        },
                        onBottomSheetVisibilityChanged = {
                            scope.launch {
                                sheetState.hide()
                            }.invokeOnCompletion {
                                // Unlike the dismiss handler, this reports false after the hide
                                // finishes without checking isVisible.
                                onLoginEvent(LoginEvent.OnBottomSheetVisibilityChanged(false))
                            }
                        },
                        onResetSectionView = {
                            scope.launch {
                                sheetState.hide()
                            }.invokeOnCompletion {
                                // The reset event is sent only after the sheet's hide call has
                                // finished.
                                onLoginEvent(LoginEvent.OnResetLoginViewSection)
                            }
                        }
                    )
                )
                else -> {}
            }
        }
    }
}

// Cross-fade between the login content states.
internal fun AnimatedContentTransitionScope<LoginViewContentState>.animatableContentTransform(): ContentTransform =
    fadeIn() togetherWith fadeOut()

/**
 * Picks the page body for the target state of an AnimatedContent.
 */
@Composable
internal fun AnimatedContentScope.animatableContentBody(
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (LoginEvent) -> Unit,
    uiStateValue: LoginUIState,
    targetState: LoginViewContentState
) {
    // MFA and agreements states render nothing here, because they appear in the bottom sheet.
    when (targetState) {
        LoginViewContentState.OrganizationView -> {
            OrganizationView(scope, scrollState, onLoginEvent, uiStateValue)
        }

        LoginViewContentState.SignInView -> {
            UserSignInView(scope, scrollState, onLoginEvent, uiStateValue)
        }

        LoginViewContentState.AccountsView -> {
            UserAccountSelectView()
        }

        else -> {}
    }
}

// Stores the laid out height as the maximum auto scroll value.
internal fun updateAutoScrollMaxValue(uiStateValue: LoginUIState, layoutCoordinates: LayoutCoordinates) {
    // Writes straight into the state object rather than through an event. For example, a height of
    // 500 px makes 500 the divisor used in rectangleArcScrollLayer.
    uiStateValue.autoScrollMaxValue = layoutCoordinates.size.height
}

// Fades the background out while it follows the scroll position.
internal fun GraphicsLayerScope.backgroundScrollLayer(scrollState: ScrollState) {
    // Alpha reaches zero halfway through the scroll range. With maxValue 1000, a value of 250
    // gives 1 - 0.5 = 0.5, and a value of 500 gives 0. Translating by the full scroll value keeps
    // the layer fixed on screen while the content scrolls.
    alpha = 1 - (scrollState.value.toFloat() / scrollState.maxValue * 2)
    translationY =  1f * scrollState.value
}

internal fun GraphicsLayerScope.leftBackgroundScrollLayer(scrollState: ScrollState) {
    // Moves left at half the scroll speed. A value of 200 shifts it by -100, and the right layer
    // by +100, so the two spread apart.
    translationX = -0.5f * scrollState.value
}

internal fun GraphicsLayerScope.rightBackgroundScrollLayer(scrollState: ScrollState) {
    translationX = 0.5f * scrollState.value
}

/**
 * Integer division drops the remainder, so 7 gives 3.
 */
internal fun halfOf(value: Int): Int = value / 2

internal fun GraphicsLayerScope.bottomBackgroundScrollLayer(scrollState: ScrollState) {
    // Moves down at half the scroll speed. A value of 300 gives a shift of 150.
    translationY = 0.5f * scrollState.value
}

internal fun GraphicsLayerScope.rectangleArcScrollLayer(scrollState: ScrollState, uiStateValue: LoginUIState) {
    // Fades five times faster relative to the stored height. With autoScrollMaxValue 500, a value
    // of 50 gives 1 - 0.1 * 5 = 0.5, and a value of 100 gives 0.
    alpha =
        (1
                - (scrollState.value
            .toFloat() / uiStateValue.autoScrollMaxValue) * 5)
}

// The Rectangle mask with the curve on the top part
@Composable
internal fun AnimatedVisibilityScope.rectangleArcCanvasContent(canvasColor: Color) {
    // The canvas fills the space it is given, so the shape scales with the container.
    Canvas(
        modifier = Modifier
            .fillMaxSize(),
        onDraw = {
            drawRectangleArc(canvasColor)
        })
}

/**
 * Draws a filled top half, then an oval twice as wide that is centred horizontally and just as
 * tall, all in one color.
 */
internal fun DrawScope.drawRectangleArc(canvasColor: Color) {
    val fullWidth = size.width
    val fullHeight = size.height
    // For width 400 and height 300, the oval spans x from -200 to 600 and y from 0 to 300.
    val adjustedWidth = 2 * fullWidth
    val adjustedPosition = -(fullWidth / 2)
    // The rectangle covers the top half, hiding the oval's upper half, which has the same color.
    drawRect(canvasColor, size = Size(fullWidth, fullHeight / 2))
    // Clipping to the draw bounds cuts off the parts of the oval wider than the canvas. Below
    // mid-height, the oval's lower half curves in to its lowest point at the horizontal centre.
    clipRect {
        drawOval(
            color = canvasColor,
            topLeft = Offset(adjustedPosition, 0f),
            size = Size(adjustedWidth, fullHeight)
        )
    }
}
