/*
 * Tests IdentifyFeaturesHelper on identify results built in memory, with proxies standing in for
 * the repositories the checked paths should not read. One test checks that the related-feature
 * lookup tells apart two features that share an id and a layer by their parent. The other checks
 * that asking GisFeatureEventHandler whether a feature is enabled leaves the helper's identify
 * results as they were.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.lang.reflect.Proxy
import kotlin.test.assertEquals
import kotlin.test.assertSame
import kotlin.test.assertTrue
import org.junit.Test

class IdentifyFeaturesHelperTest {

    // The lookup reads neither repository; any call on them fails the test.
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            throw AssertionError("unexpected call ${method.name}")
        } as T

    @Test
    fun aDrillDownFindsTheRelatedFeatureUnderTheGivenParent() {
        // Both valves share id "7" and layer "Valves", so only parentFeatureId tells them apart
        // and a lookup by id alone cannot reach valveOfMain2.
        val valveOfMain1 = FeatureItem(featureId = "7", layerName = "Valves", parentFeatureId = "1", parentFeatureLayerName = "Mains")
        val valveOfMain2 = FeatureItem(featureId = "7", layerName = "Valves", parentFeatureId = "2", parentFeatureLayerName = "Mains")
        val results = listOf(
            FeatureItem(featureId = "1", layerName = "Mains", relatedFeatureItems = listOf(valveOfMain1)),
            FeatureItem(featureId = "2", layerName = "Mains", relatedFeatureItems = listOf(valveOfMain2)),
        )
        val helper = IdentifyFeaturesHelper(
            mapRepository = MapRepository(),
            globalDataRepository = unused<GlobalDataRepositoryInterface>(),
            identifyQueryResults = mapOf("Mains" to results),
            onIdentifyFeaturesEvent = {},
            createDomainItemHelper = unused<CreateDomainItemHelperInterface>(),
        )
        // Carries only id and layer, so the parent must come from the lookup's own arguments.
        val valve = NavFeatureItem(featureId = "7", featureLayerName = "Valves")

        // With parent "2" in "Mains", the search must skip main 1's valve, and assertSame checks
        // that it returns that very instance.
        assertSame(valveOfMain2, helper.findFeatureItemForFeatureId(valve, results, "2", "Mains"))
        // Without a parent, the first match in depth-first order wins.
        assertSame(valveOfMain1, helper.findFeatureItemForFeatureId(valve, results))
    }

    @Test
    fun theEnabledCheckOfAFeatureKeepsTheIdentifyResults() {
        val main = FeatureItem(featureId = "1", layerName = "Mains")
        val helper = IdentifyFeaturesHelper(
            mapRepository = MapRepository(),
            globalDataRepository = unused<GlobalDataRepositoryInterface>(),
            identifyQueryResults = mapOf("Mains" to listOf(main)),
            onIdentifyFeaturesEvent = {},
            createDomainItemHelper = unused<CreateDomainItemHelperInterface>(),
        )
        // Every callback is a no-op; Unconfined runs launched work at once on the calling thread
        // until its first suspension.
        val handler = GisFeatureEventHandler(CoroutineScope(Dispatchers.Unconfined), {}, { _, _, _ -> }, {}, { _, _ -> }, { _, _ -> })

        assertTrue(handler.featureItemEnabled(helper, main, domainItems = null, childDomainItems = null))
        // Equality with a fresh map fails if the call replaced, filtered or reordered the results.
        assertEquals(mapOf("Mains" to listOf(main)), helper.identifyQueryResults)
    }
}
