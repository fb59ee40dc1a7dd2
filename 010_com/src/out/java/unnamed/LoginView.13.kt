package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.layout.LayoutCoordinates
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.kmp.compose.ui.content.login.LoginViewContentState
import kotlinx.coroutines.CoroutineScope

// Snackbar host slot of the login scaffold; it only reads the scaffold's host state.
@Composable
private fun loginViewSnackbarHost(scaffoldState: ScaffoldState, it: SnackbarHostState) {
    scaffoldState.snackbarHostState
}

@OptIn(ExperimentalAnimationApi::class)
@Composable
private fun AnimatedContentScope.animatedContentBody(
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (event: LoginEvent) -> Unit,
    uiStateValue: LoginUIState,
    targetState: LoginViewContentState
) {
    // Any other state renders nothing.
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

@OptIn(ExperimentalAnimationApi::class)
private fun animatedContentTransform(animatedContent: AnimatedContentTransitionScope<*>): ContentTransform {
    return with(animatedContent) {
        fadeIn() togetherWith fadeOut()
    }
}

@Composable
private fun loginViewPaddingContent(
    isTablet: Boolean,
    uiState: State<LoginUIState>,
    onLoginEvent: (event: LoginEvent) -> Unit,
    onNavigate: (context: Any) -> Unit,
    scope: CoroutineScope,
    showDialog: MutableState<Boolean>,
    it: PaddingValues
) {
    LoginContent(uiState, isTablet, onLoginEvent, onNavigate, scope, showDialog)

    // Remembered outside the branch so the sheet state survives when showBottomSheet goes false
    // and then true again.
    val bottomSheetState = rememberBottomSheetState(BottomSheetValue.Expanded)

    if (!isTablet && uiState.value.showBottomSheet) {
        val bottomSheetScaffoldState = rememberBottomSheetScaffoldState(bottomSheetState)

        // The sheet cannot be dragged away and changes only through showBottomSheet.
        BottomSheetScaffold(
            sheetContent = { SheetContent(uiState, onLoginEvent) },
            scaffoldState = bottomSheetScaffoldState,
            sheetGesturesEnabled = false,
            content = {
                LoginContent(uiState, isTablet, onLoginEvent, onNavigate, scope, showDialog)
            }
        )
    }
}

private fun updateAutoScrollMaxValue(uiStateValue: LoginUIState, it: LayoutCoordinates) {
    uiStateValue.autoScrollMaxValue = it.size.height
}

private fun scrollAlphaAndTranslation(scrollState: ScrollState, graphicsLayer: GraphicsLayerScope) {
    with(graphicsLayer) {
        // Fades twice as fast as the scroll: with maxValue 400, a value of 100 gives alpha 0.5 and
        // 200 gives 0. Moving down by the scroll value keeps the offset equal to the scroll.
        alpha = 1f - (scrollState.value.toFloat() / scrollState.maxValue * 2)
        translationY = 1f * scrollState.value
    }
}

/**
 * Moves at half the scroll speed, opposite to shiftRightWithScroll.
 */
private fun shiftLeftWithScroll(scrollState: ScrollState, graphicsLayer: GraphicsLayerScope) {
    graphicsLayer.translationX = -0.5f * scrollState.value
}

private fun shiftRightWithScroll(scrollState: ScrollState, graphicsLayer: GraphicsLayerScope) {
    graphicsLayer.translationX = 0.5f * scrollState.value
}

private fun halveFirst(it: Int) = it / 2
private fun halveSecond(it: Int) = it / 2

private fun shiftDownWithScroll(scrollState: ScrollState, graphicsLayer: GraphicsLayerScope) {
    graphicsLayer.translationY = 0.5f * scrollState.value
}

private fun arcCanvasAlpha(
    scrollState: ScrollState,
    uiStateValue: LoginUIState,
    graphicsLayer: GraphicsLayerScope
) {
    // Measured against the stored layout height and fading five times as fast: with height 500, a
    // scroll of 50 gives alpha 0.5 and 100 gives 0.
    graphicsLayer.alpha = 1f - (scrollState.value.toFloat() / uiStateValue.autoScrollMaxValue * 5)
}

private fun arcCanvasDraw(
    canvasColor: Color,
    canvas: DrawScope
) {
    val canvasWidth = canvas.size.width
    val canvasHeight = canvas.size.height
    // The oval is twice the canvas width and starts half a width to the left, so it stays centred.
    // With a 300x200 canvas the rect is 300x100 and the oval spans x from -150 to 450.
    val formWidth = canvasWidth * 2
    val xPos = canvasWidth / 2

    canvas.drawRect(
        color = canvasColor,
        size = Size(canvasWidth, canvasHeight / 2)
    )

    // The clip keeps the parts of the oval outside the canvas from being drawn. Only its curved
    // lower half shows below the rect.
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
