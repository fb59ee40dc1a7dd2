package com.welvavex.kmp.compose.ui.common.expandablelist

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.util.json
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.locateSubCategory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import moe.tlaster.precompose.viewmodel.ViewModel
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.koin.core.parameter.parametersOf
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * The hierarchy drill-down of the asset lists: the identify results of the module grouped by layer, a water main
 * opened to the hydrants related to it (the route the list navigates to, and the next level built from it, as
 * the module's bottom sheet builds its levels through Koin), and a hydrant checked into the selection.
 */
class ExpandableListJobTest {
    @get:Rule
    val program = ProgramRule()

    /** Signs in as the login screen does, and waits for the sync it starts (configuration, then work) to end. */
    private fun signedIn(organisation: String, user: String, password: String): String =
        program.signIn(organisation, user, password).let { userId ->
            await("the sign-in's sync") { userId.takeIf { program.get<SyncInterface>().shouldSync(it) } }
        }

    private fun <T : Any> await(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private val viewModels = mutableListOf<ViewModel>()

    /** The screens are left (their view models cleared) before the session closes. */
    @After
    fun leaveTheScreens() = viewModels.forEach { it.clear() }

    /** One level of the list, as IdentifyFeaturesBottomSheet asks Koin for it. */
    private fun level(model: NavExpandableListDataModel, helper: IdentifyFeaturesHelper, level: Int): ExpandableListViewModel =
        program.koin.get<ExpandableListViewModel> { parametersOf(model, helper, level) }.also { viewModels += it }

    @Test
    fun aWaterMainDrillsDownToItsHydrants() {
        signedIn("metro-water", "planner", "planner")
        val module = program.koin.get<ModuleViewModel> { parametersOf(null, false) }.also { viewModels += it }
        val hydrants = listOf("11", "12").map {
            FeatureItem(featureId = it, description = "Hydrant $it", layerName = "Hydrants", displayValue = "Hydrant $it", parentFeatureId = "1", parentFeatureLayerName = "Water Mains")
        }
        val main = FeatureItem(featureId = "1", description = "Main 1", layerName = "Water Mains", displayValue = "Main 1", relatedFeatureItems = hydrants)
        val valve = FeatureItem(featureId = "7", description = "Valve 7", layerName = "Valves", displayValue = "Valve 7")
        module.updateSearchQueryResults("", mapOf("Water Mains" to listOf(main), "Valves" to listOf(valve)))
        val helper = module.identifyFeaturesHelper

        val top = level(NavExpandableListDataModel(), helper, 0)
        val layers = await("the layers") { top.listUiState.value.expandableListData.takeIf { it.count == 2 } }
        assertEquals(listOf("Water Mains", "Valves"), layers.categoryItems.map { it.categoryName })
        val mains = layers.categoryItems.first()
        val mainItem = mains.subCategoryItems.single()
        assertTrue(mainItem.showDrillDown && !layers.categoryItems[1].subCategoryItems.single().showDrillDown)

        var route = ""
        top.onExpandableListUIEvent(ExpandableListUIEvent.SubCategoryDrillDownClickEvent(mains, mainItem), { route = it }, { null })
        assertTrue(route.startsWith("/expandableList/1?navExpandableListDataModel="), route)
        assertEquals(listOf("Water Mains", "Main 1"), helper.drillDownNavTitles.value.map { it.title })
        val model = json.decodeFromString(NavExpandableListDataModel.serializer(), route.substringAfter("navExpandableListDataModel="))

        val next = level(model, helper, 1)
        val related = await("the main's hydrants") { next.listUiState.value.expandableListData.takeIf { it.count == 2 } }
        val category = related.categoryItems.single()
        assertEquals("Main 1", category.categoryName)
        assertEquals(listOf("Hydrant 11", "Hydrant 12"), category.subCategoryItems.map { it.subCategoryName })

        val checked = category.copy(subCategoryItems = category.subCategoryItems.map { it.copy(isChecked = it.featureId == "11") }.let { kotlinx.collections.immutable.persistentListOf(*it.toTypedArray()) })
        next.onExpandableListUIEvent(ExpandableListUIEvent.SubCategoryCheckBoxClickEvent(0, checked, checked.subCategoryItems[0]), {}, { null })
        assertEquals(listOf(hydrants[0]), helper.selectedFeatures.value)
        // "1 selected" → Create → New Work Order (the map's action, as ModuleView hands it on): the work order types to choose
        module.performActionOnSelectedFeatures("CLS-WO" to helper.selectedFeatures.value)
        await("the type dialog of the new work order") { module.domainItemDialogDelegate.dialogState.value }
    }

    @Test
    fun aMainThatTheSearchNoLongerFindsEndsItsRelatedFeatureSearch() {
        signedIn("metro-water", "planner", "planner")
        val module = program.koin.get<ModuleViewModel> { parametersOf(null, false) }.also { viewModels += it }
        module.updateSearchQueryResults("", emptyMap())
        // the level of main 1, opened after a newer search found nothing: its list is empty
        val level = level(NavExpandableListDataModel(rootLayerName = "Water Mains", rootFeatureId = "1", spatialLayerName = "Water Mains"), module.identifyFeaturesHelper, 1)
        val scope = CoroutineScope(Dispatchers.Default)
        try {
            level.onExpandableListUIEvent(ExpandableListUIEvent.InitRelatedFeatureSearch(scope), {}, { null })
            await("the related feature search to end") { level.relatedFeatureSearchComplete.value.takeIf { it } }
        } finally {
            scope.cancel()
        }
    }

    @Test
    fun locatingAValveThatANewerSearchNoLongerFindsOpensNothing() {
        signedIn("metro-water", "planner", "planner")
        val module = program.koin.get<ModuleViewModel> { parametersOf(null, false) }.also { viewModels += it }
        val valve = FeatureItem(featureId = "7", description = "Valve 7", layerName = "Valves", displayValue = "Valve 7")
        module.updateSearchQueryResults("", mapOf("Valves" to listOf(valve)))
        val top = level(NavExpandableListDataModel(), module.identifyFeaturesHelper, 0)
        val valves = await("the layers") { top.listUiState.value.expandableListData.takeIf { it.count == 1 } }.categoryItems.single()
        // A newer search finds nothing, while the list still shows the valve: its locate finds no feature.
        module.updateSearchQueryResults("", emptyMap())

        var opened = false
        runBlocking {
            val event = ExpandableListUIEvent.SubCategoryLocateClickEvent(valves, valves.subCategoryItems.single(), this)
            locateSubCategory(true to event, module.identifyFeaturesHelper, top) { opened = true; null }
        }
        assertFalse(opened)
    }
}
