/*
 * Builds the login screen in Compose: a scaffold with a snackbar host, a layered animated
 * background, and a scrolling column whose middle part swaps between organisation entry,
 * credential or single sign-on entry, and account selection as uiState.loginViewContentState
 * changes. Data flows one way. Composables read the current LoginUIState snapshot and report user
 * actions as LoginEvent values through onLoginEvent. Text fields keep local buffers that
 * LaunchedEffect blocks re-sync from the state. One ScrollState, created in LoginContent, drives
 * the background images, the canvas, the bar fades and the focus auto-scroll, and
 * autoScrollMaxValue, written from a layout callback, serves as both the scroll target and the
 * fade scale. MFA and agreement steps appear in a bottom sheet on compact widths and in a dialog
 * that cannot be dismissed on wider windows.
 */
@file:OptIn(androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi::class)

package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarHost
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.UpgradeDialog
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.kmp.compose.ui.content.login.LoginViewContentState
import kotlinx.coroutines.CoroutineScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.size
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.ui.content.login.LocalLoginViewTestTag
import com.welvavex.shared.resources.text
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.saveable.rememberSaveable
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import androidx.compose.material3.SnackbarDuration
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.material3.OutlinedTextField
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.filled.Settings
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.theme.ModusTheme
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.foundation.layout.ColumnScope
import com.welvavex.kmp.compose.ui.content.login.AgreementsView
import com.welvavex.kmp.compose.ui.content.login.MFAVerificationView
import com.welvavex.kmp.compose.ui.content.login.MfaSetupView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.ui.draw.alpha
import com.welvavex.kmp.compose.theme.LocalLoginViewColors
import com.welvavex.kmp.compose.ui.content.ShowLoadingDialog
import com.welvavex.kmp.compose.ui.content.ShowProgressDialog
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.theme.getLoginViewColors
import com.welvavex.kmp.compose.ui.content.login.LoginViewTestTags
import kotlin.math.min
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import com.welvavex.kmp.compose.modus.ModusIcons
import com.welvavex.kmp.compose.modus.ModusText
import dev.icerock.moko.resources.StringResource
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.welvavex.kmp.util.info
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusState
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.icons.filled.ArrowDropDown
import com.welvavex.kmp.compose.ui.GenericDropDownMenu

/**
 * Entry composable. It owns the scaffold state and the coroutine scope used for snackbars and
 * focus-driven scrolling, decides between the phone and tablet layouts, and hands everything to
 * loginViewPaddingContent. onNavigate receives plain route strings.
 */
@Composable
fun LoginView(
    uiState: State<LoginUIState>,
    onLoginEvent: (LoginEvent) -> Unit = {},
    onNavigate: (navigableState: String) -> Unit = {},
) {

    val scaffoldState: ScaffoldState = rememberScaffoldState()
    val scope = rememberCoroutineScope()
    // Any width class wider than Compact counts as a tablet, which shows MFA and agreement steps
    // in a dialog instead of a bottom sheet.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact

    // Runs on every recomposition, so the snackbar shown or dismissed follows the current
    // snackbarState.
    ShowPrompt(snackbarState = uiState.value.snackbarState, scaffoldState = scaffoldState, scope)

    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Only the initial value comes from sheetState; after that the effect below writes it from
    // showBottomSheet, and LoginContent reads it to show the tablet dialog.
    val showDialog = remember { mutableStateOf(sheetState.isVisible) }

    // Keep the dialog visibility in sync with the bottom sheet flag of the UI state
    LaunchedEffect(uiState.value.showBottomSheet) {
        showDialog.value = uiState.value.showBottomSheet
    }

    // The upgrade dialog is composed over the scaffold while the flag is set; both of its actions
    // only send events, so it closes when the state clears showAppUpgradeDialog.
    if (uiState.value.showAppUpgradeDialog) {
        val appUpdateInfo = uiState.value.dialogArgs
        val onDismiss = { onLoginEvent(LoginEvent.OnDismissUpgrade) }
        val onPositiveAction = { onLoginEvent(LoginEvent.OnUpgrade) }
        UpgradeDialog(
            appUpdateInfo,
            onDismiss,
            onPositiveAction,
        )
    }

    // Snackbars in this scaffold get 10dp of padding, and the content slot's padding value is
    // passed on to loginViewPaddingContent.
    Scaffold(scaffoldState = scaffoldState, snackbarHost = {
        SnackbarHost(scaffoldState.snackbarHostState) { data ->
            Snackbar(snackbarData = data, modifier = Modifier.padding(10.dp))
        }
    }) {
        loginViewPaddingContent(isTablet, uiState, onLoginEvent, onNavigate, scope, showDialog, it)
    }
}

/**
 * Crossfades the middle form when loginViewContentState changes. Every fade lasts 50 ms, and the
 * outgoing form also slides out of the 311dp-wide container: to the left when the target is
 * OrganizationView or SignInView, and to the right for any other target. Because + binds tighter
 * than the infix togetherWith, the slide belongs to the exit transition, not the enter one.
 */
@Composable
private fun AnimatableContentView(
    scope: CoroutineScope,
    scrollState: ScrollState,
    uiStateValue: LoginUIState,
    onLoginEvent: (LoginEvent) -> Unit
) {

    AnimatedContent(
        targetState = uiStateValue.loginViewContentState,
        modifier = Modifier
            .padding(horizontal = 32.dp)
            .width(311.dp),
        transitionSpec = {
            if (this.targetState == LoginViewContentState.OrganizationView || this.targetState == LoginViewContentState.SignInView) {
                fadeIn(animationSpec = tween(50)) togetherWith
                        fadeOut(animationSpec = tween(durationMillis = 50)) + slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.Left,
                    animationSpec = tween(durationMillis = 50)
                )
            } else {
                fadeIn(animationSpec = tween(50)) togetherWith
                        fadeOut(animationSpec = tween(durationMillis = 50)) + slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.Right,
                    animationSpec = tween(durationMillis = 50)
                )
            }
        },
        contentAlignment = Alignment.BottomCenter
    ) { targetState ->

        animatedContentBody(scope, scrollState, onLoginEvent, uiStateValue, targetState)
    }
}

// Lays out the login background images and animates their entrance.
@Composable
private fun BackgroundAnimatableImages(
    scrollState: ScrollState,
    showInitialAnimation: MutableState<Boolean>,
    fieldWorksImageHeight: Float,
    uiStateValue: LoginUIState
) {
    // The box is 45 percent of the screen height, e.g. 360dp when screenMaxHeight is 800dp. Its
    // measured pixel height is stored as autoScrollMaxValue on every layout pass, so focusing a
    // field scrolls exactly past this image area.
    Box(
        modifier = Modifier
            .onGloballyPositioned { layoutCoordinates ->
                updateAutoScrollMaxValue(uiStateValue, layoutCoordinates)
            }
            .fillMaxWidth()
            .height(uiStateValue.screenMaxHeight * 0.45f)
            .graphicsLayer {
                // Translates down by the scroll distance so the box stays in place on screen,
                // while fading twice as fast as the scroll range; see scrollAlphaAndTranslation.
                scrollAlphaAndTranslation(scrollState, this)
            },
        contentAlignment = Alignment.BottomCenter
    ) {
        // The first element slides in horizontally with the library's default offset, over 600 ms
        // after a 100 ms delay; while scrolling it drifts left at half the scroll speed.
        AnimatedVisibility(
            visible = showInitialAnimation.value,
            modifier = Modifier
                .widthIn(max = 550.dp)
                .heightIn(max = 388.dp)
                .padding(bottom = 25.dp)
                .align(Alignment.BottomCenter)
                .graphicsLayer {
                    shiftLeftWithScroll(scrollState, this)
                },
            enter = slideInHorizontally(
                animationSpec = tween(durationMillis = 600, delayMillis = 100)
            ),
            exit = slideOutHorizontally() + fadeOut()
        ) {
            //Suppressing Android string literal linting as this is a non-translatable asset name
            //noinspection AndroidLintNonTranslatableStrings
            Image(
                painter = painterResource(imageResource = SharedRes.images.login_fw_element1),
                contentDescription = "login_fw_element1",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.Fit,
            )
        }

        // The second element enters from one full width to the right and leaves to the left by 1.4
        // times its width, e.g. a 500px image ends 700px left of its place; while scrolling it
        // drifts right.
        AnimatedVisibility(
            visible = showInitialAnimation.value,
            modifier = Modifier
                .widthIn(max = 541.dp)
                .heightIn(max = 314.dp)
                .padding(bottom = 25.dp)
                .align(Alignment.BottomCenter)
                .graphicsLayer {
                    shiftRightWithScroll(scrollState, this)
                },
            enter = slideInHorizontally(
                animationSpec = tween(durationMillis = 600, delayMillis = 100),
                // Slides in from right to left.
                initialOffsetX = { it }
            ),
            exit = slideOutHorizontally(
                // Slides out to the left.
                targetOffsetX = { (-it * 1.4f).toInt() }
            ) + fadeOut(),
        ) {
            //Suppressing Android string literal linting as this is a non-translatable asset name
            //noinspection AndroidLintNonTranslatableStrings
            Image(
                painter = painterResource(imageResource = SharedRes.images.login_fw_element2),
                contentDescription = "login_fw_element2",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillBounds,
            )
        }

        // The group image is composed only after showInitialAnimation turns true, so its height
        // animation starts from the first frame in which it appears.
        if (showInitialAnimation.value) {
            Box(
                modifier = Modifier
                    .widthIn(230.dp, 370.dp)
                    .heightIn(170.dp, 297.dp)
                    .align(Alignment.BottomCenter)
                    .graphicsLayer {
                        // Moves down at half the scroll speed, on top of the parent box's own
                        // translation.
                        shiftDownWithScroll(scrollState, this)
                    }
            ) {
                // Its height is the animated fraction fieldWorksImageHeight of the box (0 at
                // first, then 0.75 or 0.9). animateContentSize adds a 600 ms resize that waits 300
                // ms, so the group grows after the side elements begin to slide.
                Image(
                    painter = painterResource(imageResource = SharedRes.images.login_bg_group),
                    contentDescription = "login_bg_group",
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(fieldWorksImageHeight)
                        .animateContentSize(
                            animationSpec = tween(600, 300)
                        ),
                    alignment = Alignment.BottomCenter,
                )
            }
        }
    }
}

/**
 * Duration of the canvas slide-in from the top.
 */
private const val ANIMATION_DURATION_IN_MILLIS = 500

// Animated canvas filling the upper part of the login screen; the remaining space is left empty.
@Composable
private fun RectangeArcCanvas(
    scrollState: ScrollState,
    showInitialAnimation: MutableState<Boolean>,
    canvasColor: Color,
    uiStateValue: LoginUIState,
) {
    Column(modifier = Modifier.wrapContentSize()) {
        // The canvas gets 56 percent of the column weight and the spacer below it the other 44;
        // the canvas slides in vertically once showInitialAnimation flips to true.
        AnimatedVisibility(
            visible = showInitialAnimation.value,
            modifier = Modifier
                .fillMaxSize()
                .heightIn(min = uiStateValue.screenMaxHeight)
                .weight(0.56f)
                .graphicsLayer {
                    // Fade the canvas out as the content scrolls up.
                    val maxHeightPx = uiStateValue.screenMaxHeight.toPx()
                    // Guards against dividing by zero before screenMaxHeight is known. For
                    // example, a 1600px height and a 400px scroll give alpha 0.75, and scrolling
                    // past the full height clamps the alpha to 0.
                    alpha = if (maxHeightPx > 0f) {
                        1f - (scrollState.value / maxHeightPx).coerceIn(0f, 1f)
                    } else {
                        1f
                    }
                },
            enter = slideInVertically(animationSpec = tween(ANIMATION_DURATION_IN_MILLIS)),
        ) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // The rectangle's bottom edge lies on the centre line of a half-ellipse. For a
                // 400px-tall canvas the arc band is 100px and the rectangle 350px; the ellipse
                // spans 300 to 400px, and its lower half fills 350 to 400px, which rounds the
                // bottom.
                val arcHeight = size.height / 4f
                drawRect(
                    color = canvasColor,
                    size = Size(size.width, size.height - arcHeight / 2f),
                )
                // Angles 0 to 180 sweep clockwise from the right edge through the bottom, so only
                // the lower half is drawn, and useCenter closes it into a filled shape.
                drawArc(
                    color = canvasColor,
                    startAngle = 0f,
                    sweepAngle = 180f,
                    useCenter = true,
                    topLeft = Offset(0f, size.height - arcHeight),
                    size = Size(size.width, arcHeight),
                )
            }
        }
        Spacer(modifier = Modifier.weight(0.44f))
    }
}

// Shows the organisation name field with its history list and the next button.
@Composable
fun OrganizationView(
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (LoginEvent) -> Unit,
    uiStateValue: LoginUIState
) {
    val organizationPlaceholder = text(SharedRes.strings.organization)

    // Kept as a resource and resolved to text only when the prompt is built.
    val orgValidationError = SharedRes.strings.login_org_validation_empty_error
    // Local copy of the organisation name. It changes on every keystroke and is overwritten by the
    // effect below whenever uiStateValue.orgName changes.
    val organisationText = remember { mutableStateOf(uiStateValue.orgName) }
    val orgNameHistory = uiStateValue.orgNameHistory
    // The history list starts open only if a name is already filled in.
    val isOrgNameHistoryShown = remember {
        mutableStateOf(organisationText.value.isNotEmpty())
    }
    LaunchedEffect(uiStateValue.orgName) {
        organisationText.value = uiStateValue.orgName
    }
    Column(
        modifier = Modifier.padding(top = 100.dp),
        verticalArrangement =
        Arrangement.spacedBy(18.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        OneMobileLogoView()

        val softwareKeyboardController = LocalSoftwareKeyboardController.current
        val focusManager = LocalFocusManager.current
        // Created once on first composition, so the field receives the same instance on every
        // recomposition; it reads the latest uiStateValue when called.
        val latestUiState by rememberUpdatedState(uiStateValue)
        val onValueChanged = remember {
            mutableStateOf<(String) -> Unit>({ text ->
                organisationOnValueChanged(latestUiState, scope, organisationText, onLoginEvent)(text)
            })
        }
        // Also created once and holds the first uiStateValue.
        val onFocusChanged = remember {
            mutableStateOf<(Boolean) -> Unit>({ focused: Boolean ->
                organisationOnFocusChanged(focused, scope, scrollState, uiStateValue, isOrgNameHistoryShown)
            })
        }
        // Reads organisationText.value when called, so the remembered lambda always submits what
        // is currently typed.
        val onImeActionDone = remember {
            mutableStateOf<() -> Unit>({
                onOrganizationSubmitAction(scope, scrollState, onLoginEvent, orgValidationError, organisationText.value)
            })
        }
        // Per-keystroke handler: it opens the history list and sends UpdateOrgEvent for each
        // change, as organisationOnValueChanging shows.
        val onValueChanging = remember {
            mutableStateOf(organisationOnValueChanging(scope, isOrgNameHistoryShown, organisationText, onLoginEvent))
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The field shows its error state only while an error-type snackbar prompt is up, e.g.
            // after submitting an empty name.
            LoginTextField(
                textValue = organisationText.value,
                placeholderText = organizationPlaceholder,
                onValueChanged = onValueChanged.value,
                onFocusChanged = onFocusChanged.value,
                onImeActionDone = onImeActionDone.value,
                onValueChanging = onValueChanging.value,
                testTag = LocalLoginViewTestTag.current.orgField,
                isError = uiStateValue.snackbarState.showPrompt &&
                        uiStateValue.snackbarState.type == SnackbarType.ERROR
            )
            // The history card appears only when the flag is set and at least one stored name
            // exists; a null list and an empty list both hide it.
            if (isOrgNameHistoryShown.value && !orgNameHistory.isNullOrEmpty()) {
                ModusCard(
                    content = {
                        organizationItemsColumn(
                            orgNameHistory,
                            organisationText,
                            onValueChanged,
                            isOrgNameHistoryShown,
                            onLoginEvent
                        )
                    },
                    onClick = {},
                    testTag = "OrgNameHistory",
                )
            }
        }

        // The button path clears focus and hides the keyboard before validating. On the keyboard
        // Done path, LoginTextField does those steps itself.
        LoginViewTextButton(
            {
                organizationSubmitAction(
                    focusManager,
                    softwareKeyboardController,
                    organisationText,
                    scope,
                    scrollState,
                    onLoginEvent,
                    orgValidationError
                )
            },
            text(SharedRes.strings.next),
            LocalLoginViewTestTag.current.nextButton,
        )

        // The space below the form scales with the screen: a screenMaxHeight of 800dp gives 800 /
        // 2.5 + 52 = 372dp. It is used as both the width and the height of the spacer, which
        // leaves room for the form to scroll up above the background images.
        val bottomPadding = (uiStateValue.screenMaxHeight.value.roundToInt() / 2.5).dp + 52.dp
        Spacer(
            Modifier.size(
                bottomPadding
            )
        )
    }
}

/**
 * Credential step. Below the logo it shows either one button per single sign-on provider, or the
 * username and password fields with a visibility toggle and a sign-in button. Typing is kept in
 * local states. Validation and submission go through userSignInOnSignInAction, and credential
 * errors are raised or cleared with ShowCredentialsError events.
 */
@Composable
fun UserSignInView(
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: ((LoginEvent) -> Unit),
    uiStateValue: LoginUIState
) {
    val credentialsValidationError = SharedRes.strings.login_validation_error
    val usernamePlaceholderText = SharedRes.strings.username.text()
    val passwordPlaceholderText = SharedRes.strings.password.text()

    Column(
        modifier = Modifier.padding(top = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(
            space = 20.dp,
            alignment = Alignment.CenterVertically
        )
    ) {
        OneMobileLogoView()

        // A non-empty SSO list replaces the credential fields entirely; a null or empty list falls
        // back to username and password.
        if (!uiStateValue.ssoModelData.isNullOrEmpty()) {
            ssoSignInView(uiStateValue = uiStateValue, onLoginEvent)
        } else {
            val keyboardController = LocalSoftwareKeyboardController.current
            val focusManager = LocalFocusManager.current

            // Local buffers seeded from the state and re-synced by the two effects below whenever
            // the state values change.
            val username = remember {
                mutableStateOf(uiStateValue.username)
            }
            val password = remember {
                mutableStateOf(uiStateValue.password)
            }
            // Saved across recreation. True masks the text, because LoginTextField applies
            // PasswordVisualTransformation for true, and in that case the toggle shows the
            // visibility-off icon.
            val isPasswordVisible = rememberSaveable {
                mutableStateOf(true)
            }

            LaunchedEffect(key1 = uiStateValue.username) {
                username.value = uiStateValue.username
            }
            LaunchedEffect(key1 = uiStateValue.password) {
                password.value = uiStateValue.password
            }

            // Empties the password buffer when this branch enters composition and again when it
            // leaves.
            DisposableEffect(Unit) {
                password.value = ""
                onDispose {
                    password.value = ""
                }
            }

            val latestUiState by rememberUpdatedState(uiStateValue)
            // Username commit handler. It updates only the local buffer and, while a credentials
            // error is shown, clears that error; it sends no credentials update of its own. It
            // reads latestUiState, so the check uses the current state.
            val onValueChanged by remember {
                mutableStateOf<(String) -> Unit>({ value: String ->
                    run {
                        with(latestUiState) {
                            if (!ssoModelData.isNullOrEmpty()) return@run
                            username.value = value
                            if (isCredentialsError) {
                                scope.launch {
                                    onLoginEvent(LoginEvent.ShowCredentialsError(false))
                                }
                            }
                        }
                    }
                })
            }

            // Unlike the value handler, this lambda reads the uiStateValue captured at first
            // composition. When the field gains focus, it scrolls to that object's
            // autoScrollMaxValue and dismisses any prompt.
            val onFocusChanged by remember {
                mutableStateOf<(Boolean) -> Unit>({ focus: Boolean ->
                    run {
                        with(uiStateValue) {
                            if (!ssoModelData.isNullOrEmpty()) return@run
                            onUsernameFocusChanged(scope, scrollState, uiStateValue, onLoginEvent, focus)
                        }
                    }
                })
            }
            // Done on the username field validates and submits, using both buffers as they are at
            // call time.
            val imeAction by remember {
                mutableStateOf<() -> Unit>({
                    onUsernameImeSignIn(username, password, scope, onLoginEvent, credentialsValidationError)
                })
            }
            LoginTextField(
                textValue = username.value,
                placeholderText = usernamePlaceholderText,
                onValueChanged = onValueChanged,
                onFocusChanged = onFocusChanged,
                onImeActionDone = imeAction,
                isError = uiStateValue.isCredentialsError,
                testTag = LocalLoginViewTestTag.current.username
            ) // username field

            // Password commit handler. Outside an error state it only updates the buffer. While a
            // credentials error is shown, it keeps the error on if the username is still empty and
            // otherwise clears it, then sends both values. For example, an empty username with a
            // typed password keeps the error on.
            val passwordValueChanged by remember {
                mutableStateOf<(String) -> Unit>({ value: String ->
                    run {
                        with(latestUiState) {
                            if (!ssoModelData.isNullOrEmpty()) return@run
                            password.value = value
                            if (isCredentialsError) {
                                if (username.value.isEmpty()) {
                                    onLoginEvent(LoginEvent.ShowCredentialsError(true))
                                } else if (password.value.isNotEmpty() && password.value.length < 2) {
                                    onLoginEvent(LoginEvent.ShowCredentialsError(false))
                                } else {
                                    onLoginEvent(LoginEvent.ShowCredentialsError(false))
                                }
                                onLoginEvent(LoginEvent.UpdateUsernamePasswordEvent(username.value, password.value))
                            }
                        }
                    }
                })
            }
            // Reads the first-composition uiStateValue and scrolls to its autoScrollMaxValue when
            // the field gains focus.
            val passwordFocusChanged by remember {
                mutableStateOf<(Boolean) -> Unit>({ focus: Boolean ->
                    run {
                        with(uiStateValue) {
                            if (!ssoModelData.isNullOrEmpty()) return@run
                            autoScrollOnFocusChange(scope, scrollState, uiStateValue, focus)
                        }
                    }
                })
            }
            // Keyed on the values it captures. The buffers it reads are stable state instances, so
            // sign-in sees the current typing.
            val imeActionDone: () -> Unit =
                remember(scope, onLoginEvent, credentialsValidationError) {
                    {
                        onSignInClicked(username, password, scope, onLoginEvent, credentialsValidationError)
                    }
                }
            // A 311dp row holds a 249dp password field and a 54dp toggle; SpaceBetween puts the
            // remaining 8dp between them.
            Row(
                modifier = Modifier
                    .width(311.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                LoginTextField(
                    Modifier.width(249.dp), // password field
                    textValue = password.value,
                    placeholderText = passwordPlaceholderText,
                    onValueChanged = passwordValueChanged,
                    onFocusChanged = passwordFocusChanged,
                    onImeActionDone = imeActionDone,
                    isPasswordVisible = isPasswordVisible.value,
                    isError = uiStateValue.isCredentialsError,
                    testTag = LocalLoginViewTestTag.current.password
                )

                // Flips the masking flag. Keying remember on the state instance keeps the same
                // click lambda across recompositions.
                ModusButton(
                    text = SharedRes.strings.scan.text(), // password visibility toggle
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(54.dp),
                    leadingIcon = if (isPasswordVisible.value) {
                        SharedRes.images.ic_visibility_off
                    } else {
                        SharedRes.images.ic_visibility_on
                    },
                    size = ButtonSize.LARGE,
                    style = ButtonStyle.OUTLINE_TERTIARY,
                    onClick = remember(isPasswordVisible) {
                        {
                            isPasswordVisible.value = !isPasswordVisible.value
                        }
                    }
                )
            }
            // Button sign-in: clears focus and hides the keyboard before validating, and reads the
            // buffers at click time.
            val signInKeyAction: () -> Unit =
                remember(
                    focusManager,
                    keyboardController,
                    scope,
                    onLoginEvent,
                    credentialsValidationError
                ) {
                    {
                        onKeyboardSignIn(focusManager, keyboardController, username, password, scope, onLoginEvent, credentialsValidationError)
                    }
                }

            LoginViewTextButton(signInKeyAction, SharedRes.strings.sign_in.text(), testTag = LocalLoginViewTestTag.current.signInButton) // sign in bttn
        }
        // Same scaling as the organisation step, without the extra 52dp: an 800dp height gives
        // 320dp.
        val bottomPadding = (uiStateValue.screenMaxHeight.value.roundToInt() / 2.5).dp
        Spacer(Modifier.size(bottomPadding))
    }
}

/**
 * Shows the prompt through the snackbar provider only when showPrompt is set and the message has
 * visible text. Any other state, including a blank or null message, dismisses the current snackbar
 * of the scaffold's host. A missing type falls back to INFO, and the Indefinite duration keeps the
 * snackbar up until it is dismissed or the state clears.
 */
@Composable
private fun ShowPrompt(
    snackbarState: SnackbarState,
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
) {
    val message = snackbarState.message
    when {
        (snackbarState.showPrompt && !message.isNullOrBlank()) ->
            LocalSnackbarProvider.current.showSnackbar(
                message = message,
                actionLabel = SharedRes.strings.dismiss.text(),
                snackbarType = snackbarState.type ?: SnackbarType.INFO,
                showIcon = true,
                duration = SnackbarDuration.Indefinite
            )
        else -> {
            scope.launch {
                scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            }
        }
    }
}

/**
 * Scrolls only when a field gains focus; losing focus leaves the position unchanged. Callers pass
 * autoScrollMaxValue, the height of the background image area, so the form moves to the top of the
 * viewport.
 */
private fun autoScrollInputViews(
    isFocused: Boolean,
    scope: CoroutineScope,
    scrollState: ScrollState,
    scrollToValue: Int,
) {
    if (isFocused) {
        scope.launch {
            scrollState.animateScrollTo(scrollToValue)
        }
    }
}

/**
 * Animates back to the top. It runs before the organisation is submitted, so the next step starts
 * unscrolled.
 */
private fun resetScrollPosition(
    scope: CoroutineScope,
    scrollState: ScrollState,
) {
    scope.launch {
        scrollState.animateScrollTo(0)
    }
}

/**
 * Full-width button, 48 to 52dp tall, with a test tag. The caller's modifier comes first in the
 * chain, ahead of these sizes.
 */
@Composable
private fun LoginViewTextButton(
    onClick: () -> Unit,
    buttonText: String,
    testTag: String,
    modifier: Modifier = Modifier,
) {
    ModusButton(
        buttonText,
        modifier
            .fillMaxWidth()
            .heightIn(48.dp, 52.dp)
            .kmpTestTag(testTag),
        onClick = onClick
    )
}

/**
 * Single-line outlined field that buffers typing in typingText and splits two callbacks.
 * onValueChanging fires on every keystroke, while onValueChanged commits only on focus loss, on
 * the clear icon or on keyboard Done. Done commits non-blank text, runs onImeActionDone, hides the
 * keyboard and clears focus, and clearing focus then triggers the focus-loss check below. A true
 * isPasswordVisible masks the text and asks for a password keyboard.
 */
@Composable
private fun LoginTextField(
    modifier: Modifier = Modifier,
    textValue: String = "",
    placeholderText: String,
    onValueChanged: (String) -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    onValueChanging: (String) -> Unit = {},
    onImeActionDone: () -> Unit,
    isPasswordVisible: Boolean = false,
    isError: Boolean,
    testTag: String,
    hideWindowsOnScreenKeyboarImmediately: Boolean = false,
){
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val typingText = remember { mutableStateOf(textValue) }

    // Keeps the buffer in step when the caller's value changes, e.g. after a history pick or a
    // state update.
    LaunchedEffect(textValue){
        typingText.value = textValue
    }

    OutlinedTextField(
        value = typingText.value,
        onValueChange = { newValue ->
            typingText.value = newValue
            onValueChanging(newValue)
        },
        modifier = modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .onFocusChanged{
                    // Focus loss commits non-blank text; when the caller already holds a value,
                    // the text must also differ from it. For example, with textValue "abc", a
                    // buffer of "abc" sends nothing, a buffer of "abcd" sends "abcd", and a buffer
                    // of only spaces never commits.
                    if(textValue.isEmpty()){
                        if(!it.isFocused && typingText.value.isNotBlank()) onValueChanged(typingText.value)
                    }else{
                        if(!it.isFocused && typingText.value != textValue && typingText.value.isNotBlank()) onValueChanged(typingText.value)
                    }

                    // Runs after the commit check on every focus event, whether focus was gained
                    // or lost.
                    onFocusChanged(it.isFocused)
            }
            .kmpTestTag(testTag),
        singleLine = true,
        maxLines = 1,
        isError = isError,
        placeholder = { Text(placeholderText) },
        trailingIcon = {
            // Clear button shown while there is text
            if (typingText.value.isNotEmpty()) {
                // Clearing commits an empty string at once, bypassing the non-blank checks used
                // elsewhere.
                Icon(
                    imageVector = Icons.Filled.Clear,
                    contentDescription = "Clear",
                    modifier = Modifier.clickable {
                        typingText.value = ""
                        onValueChanged("")
                    }
                )
            }
        },
        visualTransformation = if (isPasswordVisible) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (isPasswordVisible) KeyboardType.Password else KeyboardType.Text,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                if(typingText.value.isNotBlank()) onValueChanged(typingText.value)
                onImeActionDone()
                keyboardController?.hide()
                focusManager.clearFocus()
            },
        ),
    )
}

/**
 * Account selector row: a rounded box showing the chosen account, initially a placeholder label,
 * plus an arrow. Tapping the row or the arrow toggles showAccountListDropdown, which here switches
 * only the arrow icon.
 */
@Composable
fun UserAccountSelectView() {
    val selectedAccount = remember{ mutableStateOf("Select Account") }
    val showAccountListDropdown = remember { mutableStateOf(false) }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()){
        // Height follows the constraints: above 500dp the row takes half the height, e.g. 300dp of
        // 600dp; otherwise it takes 80 percent.
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier
            .background(color = ModusTheme.colors.surfaceContainerLowest, shape = RoundedCornerShape(14.dp))
            .then(
                if (maxHeight > 500.dp) Modifier.fillMaxHeight(0.5f)
                else Modifier.fillMaxHeight(0.8f)
            )
            .clickable { showAccountListDropdown.value = !showAccountListDropdown.value }
            .fillMaxWidth()){
            Text(
                text = selectedAccount.value,
                fontWeight = FontWeight.Medium,
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface,
                modifier = Modifier.weight(1f).padding(start = 16.dp, end = 16.dp)
            )
            Icon(
                imageVector = if(showAccountListDropdown.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = "Account List Dropdown",
                modifier = Modifier.size(24.dp).clickable { showAccountListDropdown.value = !showAccountListDropdown.value }.padding(end=8.dp)
            )
        }


    }
}

// Text field colours taken from the Modus theme.
@Composable
private fun TextFieldColors(): TextFieldColors =
    TextFieldDefaults.textFieldColors(
        textColor = ModusTheme.colors.onSurface,
        backgroundColor = ModusTheme.colors.surfaceContainerLowest,
        errorLabelColor = ModusTheme.colors.error,
        focusedIndicatorColor = ModusTheme.colors.primary,
        unfocusedIndicatorColor = ModusTheme.colors.onSurfaceVariant,
        cursorColor = ModusTheme.colors.onSurface,
    )

// One sign-in button per configured single sign-on provider.
@Composable
fun ssoSignInView(
    uiStateValue: LoginUIState,
    onLoginEvent: (LoginEvent) -> Unit
) {
    // Each provider's idpID is both the SubmitUserSSO argument and the suffix appended to the test
    // tag, so tags differ per provider. A null list draws nothing.
    uiStateValue.ssoModelData?.forEach {
        LoginViewTextButton(
            onClick = { onLoginEvent(LoginEvent.SubmitUserSSO(it.idpID)) },
            buttonText = it.ssoProviderName,
            testTag = LocalLoginViewTestTag.current.ssoSignInButton + it.idpID
        )
    }
}

// Floating button in the bottom-end corner that opens the settings screen.
@Composable
fun BoxScope.SettingsButton(onNavigate: (String) -> Unit) {
    Box(
        modifier = Modifier.padding(bottom = 20.dp, end = 40.dp).align(Alignment.BottomEnd)
    ) {
        // Navigation uses a route string, and onNavigate receives "/settings" unchanged.
        ModusFloatingActionButton(
            modifier = Modifier.kmpTestTag(LocalLoginViewTestTag.current.settingsButton),
            text = text(SharedRes.strings.settings),
            size = ButtonSize.DEFAULT,
            style = FloatingActionButtonStyle.TERTIARY,
            leftIcon = Icons.Default.Settings,
            onClick = { onNavigate("/settings") }
        )
    }
}

/**
 * Top-start button labelled with the current organisation name; tapping it sends ChangeOrg.
 * LoginContentBox shows it only on the sign-in step.
 */
@Composable
fun BoxScope.ChangeOrganizationButton(
    currentOrg: String,
    onLoginEvent: (LoginEvent) -> Unit,
) {
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .align(Alignment.TopStart),
        contentAlignment = Alignment.TopStart,
    ) {
        ModusFloatingActionButton(
            text = currentOrg,
            modifier = Modifier.kmpTestTag(LocalLoginViewTestTag.current.changeOrgButton),
            leftIcon = Icons.Default.KeyboardArrowLeft,
            size = ButtonSize.DEFAULT,
            style = FloatingActionButtonStyle.TERTIARY,
            onClick = remember(onLoginEvent) { { onLoginEvent(LoginEvent.ChangeOrg) } },
        )
    }
}

/**
 * Top-start button that sends LogOut, shown only on the accounts step. Its test tag is on the
 * wrapping box rather than on the button.
 */
@Composable
fun BoxScope.LogoutButton(
    onLoginEvent: (LoginEvent) -> Unit,
) {
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .kmpTestTag(LocalLoginViewTestTag.current.logoutButton)
            .align(Alignment.TopStart),
        contentAlignment = Alignment.TopStart,
    ) {
        ModusFloatingActionButton(
            text = SharedRes.strings.logout.text(),
            leftImageResource = SharedRes.images.ic_logout,
            size = ButtonSize.DEFAULT,
            style = FloatingActionButtonStyle.TERTIARY,
            onClick = remember(onLoginEvent) { { onLoginEvent(LoginEvent.LogOut) } },
        )
    }
}

/**
 * Logo image 65dp tall, aligned to the start of the enclosing column; the ColumnScope receiver
 * makes align available here.
 */
@Composable
private fun ColumnScope.OneMobileLogoView() {
    Image(
        modifier = Modifier
            .kmpTestTag("oneMobileLogo")
            .height(65.dp)
            .align(Alignment.Start),
        painter = painterResource(SharedRes.images.one_mobile_logo),
        contentDescription = "one_mobile_logo",
        alignment = Alignment.CenterStart,
        contentScale = ContentScale.Fit
    )
}

private fun ignoreLoginEvent(event: LoginEvent) = Unit

private fun ignoreString(text: String) = Unit

private fun loginViewDialogShown(showDialog: MutableState<Boolean>): Boolean {
    return showDialog.value
}

private fun setLoginViewDialogShown(showDialog: MutableState<Boolean>, value: Boolean) {
    showDialog.value = value
}

// Shows the login step (MFA setup, MFA validation or agreements) that the current state asks for.
@Composable
private fun LoginViewSheetContent(
    uiState: State<LoginUIState>,
    onLoginEvent: (LoginEvent) -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the three sheet states render anything; any other content state leaves an empty
        // column.
        when (uiState.value.loginViewContentState) {
            // Both cancel-style actions in the MFA steps send ResetUser.
            LoginViewContentState.MfaSetupView -> MfaSetupView(
                onOpenEBuilderClicked = { onLoginEvent(LoginEvent.OpenEBuilderLink) },
                onCancelClicked = { onLoginEvent(LoginEvent.ResetUser) })

            // isError comes from mfaVerificationFailure, and each code change is forwarded
            // together with the view's own error flag.
            LoginViewContentState.MfaValidationView -> MFAVerificationView(
                isError = uiState.value.mfaVerificationFailure,
                handleMfaChange = { code, isError ->
                    onLoginEvent(LoginEvent.HandleMFAChange(code, isError))
                },
                onDismissClicked = { onLoginEvent(LoginEvent.ResetUser) }
            )

            LoginViewContentState.AgreementsView -> {
                // Shows the agreement at agreementsIndex. Accepting sends that agreement's id;
                // declining sends RejectAgreement without an id.
                AgreementsView(
                    agreements = uiState.value.agreements,
                    currentAgreementIndex = uiState.value.agreementsIndex,
                    onAccept = {
                        onLoginEvent(LoginEvent.AcceptAgreement(it.id))
                    },
                    onDecline = { onLoginEvent(LoginEvent.RejectAgreement) },
                )
            }

            else -> Unit
        }
    }
}

private fun fieldWorksImageHeight(fieldWorksImageHeight: State<Float>): Float {
    return fieldWorksImageHeight.value
}

/**
 * Login screen content: a layered background, scrolling content, corner buttons and progress
 * dialogs, all driven by uiState.
 */
@Composable
private fun LoginContentBox(
    uiState: State<LoginUIState>,
    scrollState: ScrollState,
    canvasColor: Color,
    plainBackgroundAlpha: Float,
    onLoginEvent: (LoginEvent) -> Unit,
    onNavigate: (String) -> Unit,
    scope: CoroutineScope,
) {
    run {
        run {
            BoxWithConstraints(
                modifier = Modifier
                        .fillMaxSize()
                        .kmpTestTag(LocalLoginViewTestTag.current.loginScrollView),
                contentAlignment = Alignment.Center
            ) {
                // Both values start off, so the first frame draws nothing animated. The effect
                // below flips them once, which starts every AnimatedVisibility enter and the image
                // growth.
                val showInitialAnimation =
                    remember { mutableStateOf(false) }
                val fieldWorksHeight =
                    remember { mutableStateOf(0f) }
                // Animates the image height fraction from 0 to 0.75 or 0.9, using the default
                // spring.
                val fieldWorksImageHeight by animateFloatAsState(fieldWorksHeight.value)

                // Keyed on Unit, so it runs once each time this box enters composition: it reports
                // the box height and starts the entrance animations.
                LaunchedEffect(Unit) {
                    loginContentEffect(onLoginEvent, this@BoxWithConstraints, showInitialAnimation, fieldWorksHeight)
                }

                // The box draws its children in order: canvas, plain colour overlay, scrolling
                // content, then the corner buttons and dialogs on top.
                RectangeArcCanvas(scrollState, showInitialAnimation, canvasColor, uiState.value)

                // Overlay in the canvas colour that fades in as the content scrolls. Its alpha is
                // NaN when both the scroll and autoScrollMaxValue are 0, since 0/0 is NaN and min
                // keeps NaN; hence the guard.
                Box(
                    modifier = Modifier
                        .alpha(
                            if (plainBackgroundAlpha.isNaN())
                                0f
                            else
                                plainBackgroundAlpha
                        )
                        .fillMaxSize()
                        .background(LocalLoginViewColors.current.roundedCanvasColor)
                )

                // Scrollable wraps the column with the shared scrollState, the same state read by
                // every scroll-driven transform.
                Scrollable(scrollState = scrollState) {
                    Column(
                        modifier = Modifier
                                .fillMaxSize().kmpTestTag(LocalLoginViewTestTag.current.loginScrollView),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The images come first, so the form sits below them and reaches the top
                        // only after a scroll of autoScrollMaxValue.
                        BackgroundAnimatableImages(
                            scrollState =
                            scrollState,
                            showInitialAnimation = showInitialAnimation,
                            fieldWorksImageHeight = fieldWorksImageHeight,
                            uiStateValue = uiState.value,
                        )

                        AnimatableContentView(
                            uiStateValue = uiState.value,
                            scope = scope,
                            onLoginEvent = onLoginEvent,
                            scrollState = scrollState
                        )


                    }
                }

                // The settings button is always shown. The top-start slot holds
                // change-organisation on the sign-in step, logout on the accounts step, and
                // nothing otherwise.
                SettingsButton(onNavigate = onNavigate)

                if (uiState.value.loginViewContentState == LoginViewContentState.SignInView)
                    ChangeOrganizationButton(uiState.value.orgName, onLoginEvent)
                else if (uiState.value.loginViewContentState == LoginViewContentState.AccountsView)
                    LogoutButton(onLoginEvent)

                //Loading Dialog
                with(uiState.value) {
                    // Nothing is shown unless showProgressDialog is set. A null percentComplete
                    // selects the indeterminate loading dialog with an empty trailing lambda; a
                    // known percentage shows the progress dialog, whose dismiss sends
                    // SyncCancelled.
                    if (!showProgressDialog) return@with
                    if (percentComplete == null)
                        ShowLoadingDialog(progressText = progressMessage) {}
                    else ShowProgressDialog(
                        progressText = progressMessage,
                        onDismiss = { onLoginEvent(LoginEvent.SyncCancelled) },
                        percentComplete = percentComplete,
                    )
                }
            }
        }
    }
}

/**
 * Provides colours and test tags through composition locals, creates the scroll state, and stacks
 * a status-bar strip, the content box and a navigation-bar strip. On tablets it also shows the
 * sheet steps in a dialog driven by showDialog.
 */
@Composable
private fun LoginContent(
    uiState: State<LoginUIState>,
    isTablet: Boolean,
    onLoginEvent: (LoginEvent) -> Unit,
    onNavigate: (String) -> Unit,
    scope: CoroutineScope,
    showDialog: MutableState<Boolean>,
) {
    val themeData = getLoginViewColors()
    val testTagData = LoginViewTestTags()
    CompositionLocalProvider(
        LocalLoginViewColors provides themeData,
        LocalLoginViewTestTag provides testTagData
    ) {
        // Remembered at this level and passed down, so content-state changes inside this call site
        // keep the scroll position.
        val scrollState = rememberScrollState()
        // The canvas colour also tints the status-bar strip, so the curved canvas seems to reach
        // the top edge.
        val canvasColor = LocalLoginViewColors.current.roundedCanvasColor
        // Fades in the bottom bar background as the content scrolls
        val alpha =
            min(1f, (scrollState.value / uiState.value.autoScrollMaxValue.toFloat()) * 5)
        // With an autoScrollMaxValue of 1000px, a 100px scroll gives alpha 0.5, and 200px or more
        // gives 1, since the ratio is multiplied by 5 and capped at 1.
        Box(
            modifier = Modifier.fillMaxSize().background(ModusTheme.colors.tertiaryContainer),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Spacer for window status bar
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .height(WindowInsets.statusBars.asPaddingValues().calculateTopPadding())
                        .background(canvasColor)
                )

                // Takes the height left between the two bar strips, through weight.
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f)
                        .background(ModusTheme.colors.tertiaryContainer)
                ) {
                    LoginContentBox(
                        uiState = uiState,
                        scrollState = scrollState,
                        canvasColor = canvasColor,
                        plainBackgroundAlpha = alpha,
                        onLoginEvent = onLoginEvent,
                        onNavigate = onNavigate,
                        scope = scope
                    )
                }

                // The navigation-bar strip fades in with the same alpha as the overlay and has the
                // same NaN guard.
                Spacer(
                    Modifier
                        .alpha(if (alpha.isNaN()) 0f else alpha)
                        .fillMaxWidth()
                        .height(
                            WindowInsets.navigationBars.asPaddingValues()
                                .calculateBottomPadding()
                        )
                        .background(LocalLoginViewColors.current.roundedCanvasColor)
                )
            }
        }
        // On phones, loginViewPaddingContent shows these steps in a bottom sheet instead.
        if (isTablet) {
            if (showDialog.value) {
                // Back presses and outside taps cannot close it, and onDismissRequest is empty.
                // The dialog therefore closes when showDialog turns false, which LoginView's
                // effect sets from showBottomSheet.
                val dialogProperties =
                    DialogProperties(
                        dismissOnBackPress = false,
                        dismissOnClickOutside = false
                    )
                Dialog(
                    onDismissRequest = { },
                    properties = dialogProperties
                ) {
                    LoginViewSheetContent(
                        uiState = uiState,
                        onLoginEvent = onLoginEvent
                    )
                }
            }
        }
    }
}

// Snackbar host slot of the login scaffold; it only reads the scaffold's host state.
@Composable
private fun loginViewSnackbarHost(scaffoldState: ScaffoldState, snackbarHostState: SnackbarHostState) {
    scaffoldState.snackbarHostState
}

/**
 * Picks the form for the content state handed in by AnimatedContent rather than the live state, so
 * the outgoing form keeps drawing itself during its exit. MFA and agreement states fall to else
 * and render nothing here; LoginViewSheetContent shows them.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
private fun AnimatedContentScope.animatedContentBody(
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (event: LoginEvent) -> Unit,
    uiStateValue: LoginUIState,
    targetState: LoginViewContentState
) {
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

/**
 * Plain fade-in together with fade-out, using default specs.
 */
@OptIn(ExperimentalAnimationApi::class)
private fun animatedContentTransform(animatedContent: AnimatedContentTransitionScope<*>): ContentTransform {
    return with(animatedContent) {
        fadeIn() togetherWith fadeOut()
    }
}

/**
 * Chooses between plain content and a bottom sheet. Tablets, and phones without a sheet, get
 * LoginContent directly; phones with showBottomSheet get it inside BottomSheetScaffold. The two
 * conditions are exclusive, so LoginContent is composed once per pass, but from different call
 * sites. Toggling the sheet on a phone therefore starts a fresh LoginContent, with a new scroll
 * state and a replayed entrance animation.
 */
@Composable
private fun loginViewPaddingContent(
    isTablet: Boolean,
    uiState: State<LoginUIState>,
    onLoginEvent: (event: LoginEvent) -> Unit,
    onNavigate: (String) -> Unit,
    scope: CoroutineScope,
    showDialog: MutableState<Boolean>,
    innerPadding: PaddingValues
) {
    if (isTablet || !uiState.value.showBottomSheet) {
        LoginContent(uiState, isTablet, onLoginEvent, onNavigate, scope, showDialog)
    }

    // Remembered outside the branch and starting Expanded. Sheet gestures are disabled, so the
    // sheet stays open until showBottomSheet clears.
    val bottomSheetState = rememberBottomSheetState(BottomSheetValue.Expanded)

    if (!isTablet && uiState.value.showBottomSheet) {
        val bottomSheetScaffoldState = rememberBottomSheetScaffoldState(bottomSheetState)

        BottomSheetScaffold(
            sheetContent = { LoginViewSheetContent(uiState, onLoginEvent) },
            scaffoldState = bottomSheetScaffoldState,
            sheetGesturesEnabled = false,
            content = {
                LoginContent(uiState, isTablet, onLoginEvent, onNavigate, scope, showDialog)
            }
        )
    }
}

/**
 * Reports the box's maximum height as UpdateScreenHeight, starts the entrance animations and picks
 * the image height fraction. For example, a 1200 by 800dp box gets 0.9, and an 800 by 1200dp box
 * gets 0.75.
 */
private fun loginContentEffect(
    onLoginEvent: (LoginEvent) -> Unit,
    boxWithConstraints: BoxWithConstraintsScope,
    showInitialAnimation: MutableState<Boolean>,
    fieldWorksHeight: MutableState<Float>,
) {
    onLoginEvent(LoginEvent.UpdateScreenHeight(boxWithConstraints.maxHeight))
    showInitialAnimation.value = true
    // Landscape (or square) windows give the field works image more of the box than portrait ones.
    fieldWorksHeight.value = if (boxWithConstraints.maxWidth >= boxWithConstraints.maxHeight) 0.9f else 0.75f
}

/**
 * Writes directly into the state object from the layout callback, without going through
 * onLoginEvent. The value is the background box's height in pixels and is read by the focus
 * auto-scroll and the fades.
 */
private fun updateAutoScrollMaxValue(uiStateValue: LoginUIState, layoutCoordinates: LayoutCoordinates) {
    uiStateValue.autoScrollMaxValue = layoutCoordinates.size.height
}

/**
 * Alpha falls twice as fast as the scroll range: with maxValue 800, a 200px scroll gives 0.5,
 * 400px gives 0, and further scrolling gives values below 0. A translationY equal to the scroll
 * offset holds the box still on screen while the content scrolls over it. With no scroll range,
 * alpha stays 1.
 */
private fun scrollAlphaAndTranslation(scrollState: ScrollState, graphicsLayer: GraphicsLayerScope) {
    with(graphicsLayer) {
        alpha = if (scrollState.maxValue > 0) {
            1f - (scrollState.value.toFloat() / scrollState.maxValue * 2)
        } else {
            1f
        }
        translationY = 1f * scrollState.value
    }
}

/**
 * Half-speed drift: a 200px scroll moves the element 100px left.
 */
private fun shiftLeftWithScroll(scrollState: ScrollState, graphicsLayer: GraphicsLayerScope) {
    graphicsLayer.translationX = -0.5f * scrollState.value
}

/**
 * Mirror of the left drift: a 200px scroll moves the element 100px right.
 */
private fun shiftRightWithScroll(scrollState: ScrollState, graphicsLayer: GraphicsLayerScope) {
    graphicsLayer.translationX = 0.5f * scrollState.value
}

private fun halveFirst(it: Int) = it / 2
private fun halveSecond(it: Int) = it / 2

/**
 * Half-speed downward drift: a 200px scroll moves the element 100px down, relative to its parent.
 */
private fun shiftDownWithScroll(scrollState: ScrollState, graphicsLayer: GraphicsLayerScope) {
    graphicsLayer.translationY = 0.5f * scrollState.value
}

/**
 * Fades five times faster than autoScrollMaxValue: with a 1000px maximum, a 100px scroll gives
 * 0.5. A zero autoScrollMaxValue makes the division produce NaN or infinity.
 */
private fun arcCanvasAlpha(
    scrollState: ScrollState,
    uiStateValue: LoginUIState,
    graphicsLayer: GraphicsLayerScope
) {
    graphicsLayer.alpha = 1f - (scrollState.value.toFloat() / uiStateValue.autoScrollMaxValue * 5)
}

/**
 * Fills the top half with a rectangle, then draws an ellipse twice the canvas width and as tall as
 * the canvas, shifted left by half the width so it is centred. Clipped to the canvas, only the
 * middle of the ellipse shows, so the bottom edge is a shallow curve. For a 400 by 300px canvas,
 * the ellipse spans x from -200 to 600 and reaches y 300 at the centre and about 280 at the sides.
 */
private fun arcCanvasDraw(
    canvasColor: Color,
    canvas: DrawScope
) {
    val canvasWidth = canvas.size.width
    val canvasHeight = canvas.size.height
    val formWidth = canvasWidth * 2
    val xPos = canvasWidth / 2

    canvas.drawRect(
        color = canvasColor,
        size = Size(canvasWidth, canvasHeight / 2)
    )

    canvas.withTransform({
        clipRect(
            left = 0f,
            top = 0f,
            right = canvas.size.width,
            bottom = canvas.size.height,
            clipOp = ClipOp.Intersect
        )
    }) {
        drawOval(
            color = canvasColor,
            topLeft = Offset(-xPos, 0f),
            size = Size(formWidth, canvasHeight)
        )
    }
}

@Composable
private fun AnimatedVisibilityScope.rectangeArcCanvasContent(canvasColor: Color) {
    // The draw block is only rebuilt when the canvas colour changes
    val onDraw = remember<DrawScope.() -> Unit>(canvasColor) {
        {
            arcCanvasDraw(canvasColor = canvasColor, canvas = this)
        }
    }
    Canvas(
        modifier = Modifier.fillMaxSize(),
        onDraw = onDraw,
    )
}

/**
 * The history list opens only here. While hidden it takes the focus value, and once shown it stays
 * open when focus is lost. Gaining focus also scrolls to autoScrollMaxValue.
 */
private fun organisationOnFocusChanged(
    isFocused: Boolean,
    scope: CoroutineScope,
    scrollState: ScrollState,
    uiState: LoginUIState,
    isOrgNameHistoryShownState: MutableState<Boolean>,
) {
    var isOrgNameHistoryShown by isOrgNameHistoryShownState
    if (!isOrgNameHistoryShown) {
        isOrgNameHistoryShown = isFocused
    }

    autoScrollInputViews(
        isFocused = isFocused,
        scope = scope,
        scrollState = scrollState,
        scrollToValue = uiState.autoScrollMaxValue,
    )
}

/**
 * Builds the commit handler: store the text, dismiss any prompt, then send UpdateOrgEvent with the
 * stored text. Each event is sent from its own coroutine launched on scope.
 */
private fun organisationOnValueChanged(
    uiState: LoginUIState,
    scope: CoroutineScope,
    organisationTextState: MutableState<String>,
    onLoginEvent: (LoginEvent) -> Unit,
): (String) -> Unit = { text ->
    var organisationText by organisationTextState
    organisationText = text
    if (uiState.snackbarState.showPrompt) {
        scope.launch { onLoginEvent(LoginEvent.ShowPrompt(false)) }
    }
    scope.launch {
        onLoginEvent(LoginEvent.UpdateOrgEvent(organisationText))
    }
}

/**
 * Per-keystroke handler: opens the history list, stores the text and sends UpdateOrgEvent, so the
 * state receives every intermediate value, e.g. "a", then "ab", then "abc".
 */
private fun organisationOnValueChanging(
    scope: CoroutineScope,
    isOrgNameHistoryShownState: MutableState<Boolean>,
    organisationTextState: MutableState<String>,
    onLoginEvent: (LoginEvent) -> Unit,
): (String) -> Unit = {
    var isOrgNameHistoryShown by isOrgNameHistoryShownState
    var organisationText by organisationTextState
    if (!isOrgNameHistoryShown) {
        isOrgNameHistoryShown = true
    }
    organisationText = it
    scope.launch {
        onLoginEvent(LoginEvent.UpdateOrgEvent(organisationText))
    }
}

/**
 * Validation checks only for emptiness, so a name made of spaces passes. An empty name sends
 * ShowPrompt with the resolved error text; otherwise the scroll resets to the top and SubmitOrg is
 * sent.
 */
private fun onOrganizationSubmitAction(
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (LoginEvent) -> Unit,
    orgValidationError: StringResource,
    orgName: String,
) {
    if (orgName.isEmpty()) {
        scope.launch {
            onLoginEvent(
                LoginEvent.ShowPrompt(
                    true,
                    orgValidationError.text(),
                    true,
                ),
            )
        }
    } else {
        resetScrollPosition(scope = scope, scrollState = scrollState)
        scope.launch { onLoginEvent(LoginEvent.SubmitOrg) }
    }
}

/**
 * Label for one history row; its test tag embeds the organisation name.
 */
@Composable
private fun organisationDropdownItem(orgName: String) {
    ModusText(
        text = orgName,
        style = ModusTheme.typography.body1,
        modifier = Modifier.kmpTestTag("Org Dropdown Item - $orgName"),
        color = ModusTheme.colors.onSurface,
    )
}

/**
 * Removes this name from the history through RemoveOrgNameEvent.
 */
@Composable
private fun organisationRemoveButton(onLoginEvent: (LoginEvent) -> Unit, orgName: String) {
    IconButton(
        onClick = {
            onLoginEvent(LoginEvent.RemoveOrgNameEvent(orgName = orgName))
        },
        colors = IconButtonDefaults.iconButtonColors(
            contentColor = ModusTheme.colors.onSurfaceContainerLowest,
        ),
        content = {
            Icon(
                modifier = Modifier
                    .size(20.dp),
                imageVector = ModusIcons.CircleX,
                contentDescription = null,
            )
        },
    )
}

/**
 * Picking a history entry fills the field, runs the current commit handler from the state holder
 * (which sends UpdateOrgEvent) and then closes the list. The handler is read through the
 * MutableState at call time.
 */
private fun onOrganisationItemClick(
    item: String,
    organisationTextState: MutableState<String>,
    onValueChangedState: MutableState<(String) -> Unit>,
    isOrgNameHistoryShownState: MutableState<Boolean>,
) {
    var organisationText by organisationTextState
    val organisationOnValueChanged by onValueChangedState
    var isOrgNameHistoryShown by isOrgNameHistoryShownState
    organisationText = item
    organisationOnValueChanged(item)
    isOrgNameHistoryShown = false
}

/**
 * One DropdownMenuItem per stored name, in list order, so duplicates get separate rows. Each click
 * lambda is remembered per name.
 */
@Composable
private fun organizationItemsColumn(
    orgNameHistory: List<String>,
    organisationText: MutableState<String>,
    onValueChanged: MutableState<(organisationName: String) -> Unit>,
    isOrgNameHistoryShown: MutableState<Boolean>,
    onLoginEvent: (LoginEvent) -> Unit
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        orgNameHistory.forEach { orgName ->
            // Click handler remembered per organisation name
            val onOrgNameClick = remember(orgName) {
                { onOrganisationItemClick(orgName, organisationText, onValueChanged, isOrgNameHistoryShown) }
            }
            DropdownMenuItem(
                text = { organisationDropdownItem(orgName) },
                onClick = onOrgNameClick,
                trailingIcon = { organisationRemoveButton(onLoginEvent, orgName) }
            )
        }
    }
}

// Clears focus, hides the keyboard and submits the typed organisation name.
private fun organizationSubmitAction(
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    organisationText: MutableState<String>,
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (LoginEvent) -> Unit,
    orgValidationError: StringResource
) {
    focusManager.clearFocus()
    keyboardController?.hide()
    // Reads the field's value at click time.
    onOrganizationSubmitAction(
        scope = scope,
        scrollState = scrollState,
        onLoginEvent = onLoginEvent,
        orgValidationError = orgValidationError,
        orgName = organisationText.value
    )
}

// Validates the credentials and submits them, or shows the validation error.
private fun userSignInOnSignInAction(
    scope: CoroutineScope,
    onLoginEvent: (LoginEvent) -> Unit,
    credentialsValidationError: StringResource,
    username: String,
    password: String
) {
    // All events go out in order inside one coroutine. On success the error is cleared, the
    // credentials are updated and SubmitUser comes last, so the submission follows the update. An
    // empty username is checked before an empty password; both cases send the same error pair, and
    // isEmpty lets whitespace through.
    scope.launch {
        // Handle the empty username case
        if (username.isEmpty()) {
            onLoginEvent.invoke(LoginEvent.ShowCredentialsError(true))
            onLoginEvent.invoke(
                LoginEvent.ShowPrompt(
                    true,
                    text(credentialsValidationError),
                    true
                )
            )
        }
        // Handle the empty password case
        else if (password.isEmpty()) {
            onLoginEvent.invoke(LoginEvent.ShowCredentialsError(true))
            onLoginEvent.invoke(
                LoginEvent.ShowPrompt(
                    true,
                    text(credentialsValidationError),
                    true
                )
            )
        }
        // Handle the valid input case
        else {
            onLoginEvent.invoke(LoginEvent.ShowCredentialsError(false))
            onLoginEvent.invoke(LoginEvent.UpdateUsernamePasswordEvent(username, password))
            onLoginEvent.invoke(LoginEvent.SubmitUser)
        }
    }
}

private fun usernameValue(usernameCurrentValue: MutableState<String>) = usernameCurrentValue.value

private fun String.usernameValue(usernameCurrentValue: MutableState<String>) {
    usernameCurrentValue.value = this
}

private fun passwordValue(passwordCurrentValue: MutableState<String>) = passwordCurrentValue.value

fun String.passwordValue(passwordCurrentValue: MutableState<String>) {
    passwordCurrentValue.value = this
}

private fun isPasswordVisible(isPasswordVisible: MutableState<Boolean>) = isPasswordVisible.value

private fun Boolean.isPasswordVisible(isPasswordVisible: MutableState<Boolean>) {
    isPasswordVisible.value = this
}

// Resets the password field when the effect is disposed
private fun passwordDisposeEffect(
    passwordCurrentValue: MutableState<String>,
    disposableEffectScope: DisposableEffectScope
): DisposableEffectResult = disposableEffectScope.onDispose {
    "".passwordValue(passwordCurrentValue)
}

/**
 * Dismisses an open prompt, stores the value, then sends both current buffers, so the state always
 * receives the pair.
 */
private fun onUsernameValueChanged(
    uiState: LoginUIState,
    scope: CoroutineScope,
    onLoginEvent: (LoginEvent) -> Unit,
    usernameCurrentValue: MutableState<String>,
    passwordCurrentValue: MutableState<String>,
    value: String
) {
    info("UserSignInView LoginTextField onValueChanged: Username: $value")
    // Only while a prompt is shown
    if (uiState.snackbarState.showPrompt) {
        scope.launch { onLoginEvent(LoginEvent.ShowPrompt(false)) }
    }
    value.usernameValue(usernameCurrentValue)
    onLoginEvent.invoke(
        LoginEvent.UpdateUsernamePasswordEvent(
            usernameValue(
                usernameCurrentValue
            ),
            passwordValue(passwordCurrentValue)
        )
    )
}

private fun currentUsernameOnValueChanged(usernameOnValueChanged: MutableState<(value: String) -> Unit>) =
    usernameOnValueChanged.value

/**
 * Gaining focus both scrolls and dismisses any prompt; losing focus does nothing.
 */
private fun onUsernameFocusChanged(
    scope: CoroutineScope,
    scrollState: ScrollState,
    uiState: LoginUIState,
    onLoginEvent: (LoginEvent) -> Unit,
    isFocused: Boolean
) {
    autoScrollInputViews(isFocused, scope, scrollState, uiState.autoScrollMaxValue)
    if (isFocused) {
        scope.launch { onLoginEvent(LoginEvent.ShowPrompt(false)) }
    }
}

private fun currentUsernameOnFocusChanged(usernameOnFocusChanged: MutableState<(isFocused: Boolean) -> Unit>) =
    usernameOnFocusChanged.value

/**
 * Reads both buffers at call time and validates them through userSignInOnSignInAction.
 */
private fun onUsernameImeSignIn(
    usernameCurrentValue: MutableState<String>,
    passwordCurrentValue: MutableState<String>,
    scope: CoroutineScope,
    onLoginEvent: (LoginEvent) -> Unit,
    credentialsValidationError: StringResource
) = userSignInOnSignInAction(
    scope,
    onLoginEvent,
    credentialsValidationError,
    usernameValue(usernameCurrentValue),
    passwordValue(passwordCurrentValue)
)

private fun currentUsernameOnImeActionDone(usernameOnImeActionDone: MutableState<() -> Unit>) =
    usernameOnImeActionDone.value

/**
 * Stores the password and sends both buffers, with no validation or prompt handling.
 */
private fun onPasswordValueChanged(
    onLoginEvent: (LoginEvent) -> Unit,
    passwordCurrentValue: MutableState<String>,
    usernameCurrentValue: MutableState<String>,
    value: String
) {
    value.passwordValue(passwordCurrentValue)
    onLoginEvent.invoke(
        LoginEvent.UpdateUsernamePasswordEvent(
            usernameValue(
                usernameCurrentValue
            ), passwordValue(passwordCurrentValue)
        )
    )
}

private fun currentPasswordOnValueChanged(passwordOnValueChanged: MutableState<(value: String) -> Unit>) =
    passwordOnValueChanged.value

private fun autoScrollOnFocusChange(scope : CoroutineScope, scrollState: ScrollState, uiStateValue: LoginUIState, isFocused:Boolean){
    autoScrollInputViews(isFocused, scope, scrollState, uiStateValue.autoScrollMaxValue)
}

private fun currentPasswordOnFocusChanged(delegate: MutableState<(Boolean) -> Unit>): (Boolean) -> Unit {
    return delegate.value
}

/**
 * Same validation as the keyboard path, but without touching focus or the keyboard.
 */
private fun onSignInClicked(usernameState: MutableState<String>, passwordState: MutableState<String>, scope : CoroutineScope,onLoginEvent: (LoginEvent) -> Unit,credentialsValidationError:StringResource){
    userSignInOnSignInAction(scope, onLoginEvent, credentialsValidationError, usernameState.value, passwordState.value)
}

/**
 * Clears focus and hides the keyboard before validating.
 */
private fun onKeyboardSignIn(focusManager: FocusManager, keyboardController: SoftwareKeyboardController?, usernameState: MutableState<String>, passwordState: MutableState<String>, scope : CoroutineScope,onLoginEvent: (LoginEvent) -> Unit,credentialsValidationError:StringResource){
    focusManager.clearFocus()
    keyboardController?.hide()
    userSignInOnSignInAction(scope, onLoginEvent, credentialsValidationError, usernameState.value, passwordState.value)
}

@Composable
private fun RecallUserSignInView(
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (LoginEvent) -> Unit,
    uiStateValue: LoginUIState) = UserSignInView(scope, scrollState, onLoginEvent, uiStateValue)

@Composable
private fun RecallShowPrompt(snackbarState: SnackbarState, scaffoldState: ScaffoldState, scope: CoroutineScope) = ShowPrompt(snackbarState, scaffoldState, scope)

@Composable
private fun RecallLoginViewTextButton(onClick:()->Unit, buttonText:String, testTag:String, modifier: Modifier) =
    LoginViewTextButton(onClick, buttonText, testTag, modifier)

private fun ignoreText(@Suppress("UNUSED_PARAMETER") text: String) {}

/**
 * Order: drop focus and the keyboard, then commit the buffer even if blank, then run the Done
 * action.
 */
private fun KeyboardActionScope.onImeDone(focusManager: FocusManager, keyboardController: SoftwareKeyboardController?, onValueChanged:(String) -> Unit, typingText: MutableState<String>, onImeActionDone:()->Unit){
    focusManager.clearFocus()
    keyboardController?.hide()
    onValueChanged(typingText.value)
    onImeActionDone.invoke()
}

/**
 * Commits on focus loss only when the buffer differs from textValue, trimming first, so " abc\t"
 * is committed as "abc". Focus is reported either way.
 */
private fun handleFocusChange(textValue: String, typingText: MutableState<String>, onValueChanged:(String) -> Unit, onFocusChanged:(Boolean) -> Unit, focusState: FocusState){
    if(!focusState.isFocused && textValue != typingText.value) {
        // Trims control characters and spaces (code points up to ' ')
        onValueChanged(typingText.value.trim { it <= ' ' })
    }
    onFocusChanged(focusState.isFocused)
}

private fun updateTypingText(typingText: MutableState<String>, onValueChanging:(String) -> Unit, newValue: String){
    typingText.value = newValue
    onValueChanging.invoke(typingText.value)
}

@Composable
private fun LoginTextFieldPlaceholder(placeholderText: String){
    Text(
        text = placeholderText,
        color = ModusTheme.colors.onSurfaceContainerLowest,
        style = ModusTheme.typography.body2
    )
}

/**
 * The icon shows only when there is text; a tap empties the buffer and commits the empty string.
 */
@Composable
private fun ClearTextButton(typingText: MutableState<String>, onValueChanged:(String) -> Unit){
    if (typingText.value.isNotEmpty()) {
        IconButton(
            onClick = {
                typingText.value = ""
                onValueChanged(typingText.value)
            },
            colors = IconButtonDefaults.iconButtonColors(contentColor = ModusTheme.colors.onSurfaceContainerLowest),
            content = { Icon(imageVector = ModusIcons.CircleX, contentDescription = null) },
        )
    }
}

@Composable
private fun RecallLoginTextField(modifier: Modifier, textValue:String,
                                 placeholderText:String,
                                 onValueChanged:(String) -> Unit,
                                 onFocusChanged:(Boolean) -> Unit,
                                 onValueChanging:(String) -> Unit,
                                 onImeActionDone:() -> Unit,
                                 isPasswordVisible: Boolean,
                                 isError: Boolean,
                                 testTag:String,
                                 hideWindowsOnScreenKeyboarImmediately: Boolean) {
    // Forwards arguments by position, so their order must match LoginTextField exactly.
    // onValueChanged and onValueChanging share a type, as do isPasswordVisible and isError, so a
    // reorder would swap them without any compile error.
    LoginTextField(modifier, textValue, placeholderText, onValueChanged, onFocusChanged, onValueChanging, onImeActionDone, isPasswordVisible, isError, testTag, hideWindowsOnScreenKeyboarImmediately)
}

/**
 * Closes the menu, then stores the chosen account.
 */
private fun onAccountSelected(showAccountListDropdown: MutableState<Boolean>, selectedAccount: MutableState<String>, account:String) {
    showAccountListDropdown.value = false
    selectedAccount.value = account
}

// Content of the account selector box: the logo, the outlined spinner button,
// the account drop-down menu and a spacer sized from the box width.
@Composable
private fun BoxWithConstraintsScope.userAccountSelectContent(
    showAccountListDropdown: MutableState<Boolean>,
    selectedAccount: MutableState<String>
) {
    // boxWidth holds the box's maxWidth, so the button, the menu and the spacer all size from the
    // available width.
    val boxWidth = this.maxWidth
    Column(
        modifier = Modifier
            .padding(
                top = 48.dp
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically)
    ) {
        OneMobileLogoView()

        OutlinedButton(
            onClick = { showAccountListDropdown.value = !showAccountListDropdown.value },
            modifier = Modifier
                .width(boxWidth)
                .kmpTestTag("accountListSpinnerButton"),
            colors = ButtonDefaults.outlinedButtonColors(
                backgroundColor = Color.Transparent,
                contentColor = ModusTheme.colors.onSurface
            )
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text =  "",
                    style = MaterialTheme.typography.subtitle1.copy(
                        fontWeight = FontWeight.W600
                    )
                )
                Icon(
                    imageVector = Icons.Filled.ArrowDropDown,
                    contentDescription= "Select Account"
                )
            }
        }

        // Fixed list of five labels. The menu shares showAccountListDropdown with the button, and
        // a pick closes it through onAccountSelected.
        GenericDropDownMenu(
            value = selectedAccount.value,
            menuItems = listOf("Account 1", "Account 2", "Account 3", "Account 4", "Account 5"),
            onMenuItemClick = { onAccountSelected(showAccountListDropdown, selectedAccount, it) },
            visibleState = showAccountListDropdown,
            modifier = Modifier
                .width(boxWidth)
                .kmpTestTag("accountListDropDown")
        )

        // Derived from the width, not the height: a 360dp box gives 360 / 2.5 = 144dp.
        val dropDownPadding = (boxWidth.value.roundToInt() / 2.5).dp

        Spacer(modifier = Modifier.size(dropDownPadding))
    }
}
