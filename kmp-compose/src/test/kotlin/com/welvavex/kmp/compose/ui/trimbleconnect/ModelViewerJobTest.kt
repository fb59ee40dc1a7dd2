package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.jsbridge.WebViewJsBridge
import com.welvavex.data.GlobalState
import com.welvavex.di.openSession
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.login.NavigationEvent
import com.welvavex.kmp.compose.ui.content.login.NavigationListener
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.stubs.modelservice.ModelService
import com.welvavex.trimbleconnect.api.WelvavexConnectApi
import com.welvavex.trimbleconnect.api.models.encodeObjectToBase64
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.koin.core.parameter.parametersOf

/**
 * 3D models, signed in (metro-water) and to the model service (its stand-in on a free port): the views list that the
 * record list's 3D button opens in MainView, the viewer's JavaScript bridge handing the view's layers and a picked
 * object to the viewer's view model, and the picked object's attributes screen opened by the route the viewer's
 * object window builds.
 */
class ModelViewerJobTest {
    @get:Rule
    val program = ProgramRule()
    private val compose = program.compose
    private val service = ModelService()
    private val defaultBaseUrl = WelvavexConnectApi.BASE_URL

    @Before
    fun startService() {
        service.start()
        WelvavexConnectApi.BASE_URL = "http://127.0.0.1:${service.port}/"
        // What the settings' sign-in to the model service leaves behind.
        WelvavexConnectApi.ACCESS_TOKEN = "token"
    }

    @After
    fun stopService() {
        WelvavexConnectApi.ACCESS_TOKEN = ""
        WelvavexConnectApi.BASE_URL = defaultBaseUrl
        service.stop()
    }

    private fun waitForText(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** What the viewer page reads from the model service and posts through the bridge. */
    private fun fromService(path: String) = runBlocking {
        HttpClient(CIO).use { it.get(WelvavexConnectApi.BASE_URL + path) { bearerAuth("token") }.bodyAsText() }
    }

    @Test
    fun theViewsListTheViewersBridgeAndAPickedObjectsAttributes() {
        // The attributes screen builds its form in the user's session. The login screen signs out as it starts
        // (and would follow a sync to the user's module), so the synced user's databases are put back in scope.
        program.signIn("metro-water", "planner", "planner")
        program.show()
        compose.waitUntil(20_000) { !GlobalState.loggedIn && NavigationListener.navigationFlow.subscriptionCount.value > 0 }
        program.koin.openSession("metro-water", "planner")
        // The record list's 3D models button: the module screen's view model names the route it opens.
        val module = program.koin.get<ModuleViewModel> { parametersOf(null, false) }
        module.raiseEvent(ModuleViewEvents.View3dModelsEvent())
        compose.waitUntil(5_000) { module.navigationTarget.value.isNotEmpty() }
        val viewsRoute = module.navigationTarget.value
        module.clear()
        runBlocking { NavigationListener.navigationFlow.emit(NavigationEvent.NavigateEvent(viewsRoute)) }
        waitForText("Pump station, level 1")
        waitForText("Bridge deck")
        compose.onNodeWithTag("View_Container_view-101").performClick()
        compose.waitUntil(15_000) {
            compose.onAllNodesWithTag("screenWrapperTitle_Pump station, level 1").fetchSemanticsNodes().isNotEmpty()
        }
        // No browser engine is installed (the web view's KCEF is never initialised), so the viewer shows its
        // loading state rather than a blank area.
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isNotEmpty()
        }

        // The viewer page's messages, through the bridge the viewer registers its handlers on.
        val viewer = program.koin.get<TC3DViewerWebViewViewModel>()
        val bridge = WebViewJsBridge()
        initJsBridge(bridge, onLayersLoaded = { viewer.setModelLayers(it) }) {
            viewer.setSelectedObjectProperties(it, viewId = "view-101", viewName = "Pump station, level 1")
        }
        bridge.dispatch(JsMessage(1, "LayersLoaded", fromService("views/view-101/layers")))
        bridge.dispatch(JsMessage(2, "OnObjectsSelected", fromService("models/model-2/objects/4101")))
        assertEquals(listOf("Structure", "Piping"), viewer.modelLayers.value.modelLayers.map { it.name })
        val picked = viewer.modelObjectDetails.value
        assertEquals("Gate valve DN150", picked.objectDetails?.first()?.product?.name)
        assertEquals("view-101", picked.viewId)
        assertIs<BottomSheetContent.TCModelObjectSelectionHeaderContent>(viewer.bottomSheetContent.value)

        // The object window's "Take action" route: the attributes screen with the object's properties.
        val route = "/3d-model-attributes-screen?modelObjectDetails=${encodeObjectToBase64(picked)}" +
            "&shouldShowCreateButton=true&shouldShow3DModelButton=true"
        runBlocking { NavigationListener.navigationFlow.emit(NavigationEvent.NavigateEvent(route)) }
        waitForText("Ductile iron")
        waitForText("GV-014")
    }
}
