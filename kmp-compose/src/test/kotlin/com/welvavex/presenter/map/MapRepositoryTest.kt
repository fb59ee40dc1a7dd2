/*
 * Runs MapRepository, the map helper and CreateFeatureHelper over an ArcGIS server stub. For each
 * test, Koin is started over a temporary data folder and in-memory credentials, and a session is
 * opened. setUp seeds one application's web map and two layers; some tests add their own layers
 * before querying. tearDown clears global state, closes the databases and stops Koin, so each test
 * starts over.
 */
package com.welvavex.presenter.map

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.FeatureItem
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.data.repository.DriverFactory
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.PositionMetadataInstance
import com.welvavex.data.repository.domainitem.FieldType
import com.esri.arcgisruntime.data.QueryParameters
import com.esri.arcgisruntime.layers.GroupLayer
import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.MobileMapPackage
import com.welvavex.data.repository.DATA_DIR_PROPERTY
import com.welvavex.data.repository.map.DownloadOfflineMapTask
import java.io.File
import com.esri.arcgisruntime.data.ServiceFeatureTable
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.map.load
import com.welvavex.data.repository.map.sync
import com.welvavex.di.SESSION_SCOPE
import com.welvavex.di.mapsDataModule
import com.welvavex.di.openSession
import com.welvavex.global.GlobalDatabase
import com.welvavex.kmp.core.credentials.CredentialsService
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.compose.InMemorySecureStorage
import com.welvavex.presenter.domainitem.DialogTag
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import tables.apps.Application_WebMapConfig
import tables.map.MapLayer
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The map of a module over the ArcGIS stand-in's seed (web map "Streets and Parks", its Signs layer). */
class MapRepositoryTest {
    /**
     * Each test gets a fresh folder for the data directory and the database files, and the folder
     * is deleted after the test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var koin: Koin
    private val repository get() = koin.get<MapRepository>()
    private val helper get() = koin.get<MapHelperInterface>()


    @Before
    fun setUp() {
        // Points the data directory at the temporary folder; tearDown clears the property again.
        System.setProperty(DATA_DIR_PROPERTY, folder.root.absolutePath)
        // Stops any Koin context left over, because startKoin fails when a context is already
        // started.
        stopKoin()
        koin = startKoin {
            modules(
                module {
                    single<CredentialsServiceInterface> { CredentialsService(InMemorySecureStorage()) }
                    single { DriverFactory(folder.root.absolutePath) }
                    single { DatabaseFactory(get()) }
                    single<GlobalDatabase> { get<DatabaseFactory>().globalDatabase }
                    scope(named(SESSION_SCOPE)) { }
                },
                mapsDataModule,
            )
        }.koin
        // Opening a session for org/user gives the config database the seed goes into. The current
        // application id is set to APP, the same id the seeded rows carry.
        val config = koin.openSession("org", "user").get<ConfigDatabase>()
        GlobalState.currentApplicationId = APP
        config.application_WebMapConfigQueries.insertOrReplace(Application_WebMapConfig(APP, STREETS_WEB_MAP, "Streets", "Streets and Parks", null, null))
        // The Signs feature layer is sublayer 0 of the Streets service. The Topographic tiled
        // layer is left out of the layer dialog in the creation test.
        config.mapLayerQueries.insertOrReplace(MapLayer("ml-signs", APP, "Signs", "$STREETS/0", null, "feature", false, true, true, 1))
        config.mapLayerQueries.insertOrReplace(MapLayer("ml-topo", APP, "Topographic", "http://127.0.0.1/arcgis/rest/services/Topo/MapServer", null, "tiled", true, true, false, 0))
    }

    @After
    fun tearDown() {
        // Undoes setUp: the global id and the data-directory property are cleared, and the
        // databases are closed before Koin stops, because the factory is taken from Koin.
        GlobalState.currentApplicationId = null
        System.clearProperty(DATA_DIR_PROPERTY)
        koin.get<DatabaseFactory>().closeAll()
        stopKoin()
    }

    @Test
    fun theWebMapsLayersAndTheUsersLayerChoices() = runBlocking {
        // The web map lists sublayers 0 to 2 of the Streets service, although only sublayer 0 is
        // seeded as a map layer.
        assertEquals(listOf("$STREETS/0", "$STREETS/1", "$STREETS/2"), repository.webMapLayerUrls(STREETS_WEB_MAP))

        // coroutineScope returns only when the save launched in it has finished, so the reads
        // below see the stored choice.
        coroutineScope {
            repository.saveLayerPreferences(this, listOf(MapLayerSelectionModel("Signs", null, "streets-0", isVisible = false, isSearchable = true, order = 0)))
        }
        // A stored choice overrides the default passed in: visible false beats default true, and
        // searchable true beats default false.
        assertFalse(repository.isLayerVisible("streets-0", default = true))
        assertTrue(repository.isLayerSearchable("streets-0", default = false))
        // a layer the user has not touched keeps its default
        assertTrue(repository.isLayerVisible("streets-1", default = true))
    }

    @Test
    fun aGisFeatureIsCreatedInTheLayerAndSubtypeChosenInTheDialogs() = runBlocking {
        // The dialogs run in order: the layer list, then the chosen layer's subtypes. A null next
        // state means the choice is complete, and getSelectedTemplate then holds the layer and
        // template.
        val dialogs = CreateFeatureHelper(helper)
        val layers = dialogs.getInitialDialogState()
        // basemaps are not offered
        assertEquals(listOf("ml-signs"), layers.listContent?.map { it.itemId })
        val subtypes = assertNotNull(dialogs.getNextDialogStateForState(layers, "ml-signs"))
        assertEquals(DialogTag.HIERARCHY_SUB_CATEGORY, subtypes.tag)
        assertEquals(listOf("Regulatory", "Warning", "Guide"), subtypes.listContent?.map { it.itemName })
        assertNull(dialogs.getNextDialogStateForState(subtypes, "Warning"))
        val layer = assertNotNull(dialogs.getSelectedTemplate())

        // The definitions come back with values taken from the chosen Warning template, such as
        // SIGNTYPE 2, and they end with a position metadata field.
        val fields = helper.getFeatureAttributeDefinitions(layer.layerId, layer.featureType, layer.template, null, layer.geometryType, true)
        assertEquals(2, fields.entries.first { it.key.columnName == "SIGNTYPE" }.value)
        assertEquals(FieldType.FieldTypePositionMetaData, fields.keys.last().fieldType)

        val inspected = helper.convertDateFieldValuesToNativeFormat(mapOf("INSPECTED" to (FieldType.FieldTypeDate to "2026-05-01T10:00:00Z")))
        // In Kotlin's map plus, later maps win, so SIGNCODE W1-1 and the converted INSPECTED date
        // replace whatever the definitions held for those columns.
        val values = fields.entries.associate { it.key.columnName to it.value } + mapOf("SIGNCODE" to "W1-1") + inspected
        val position = PositionMetaData(mutableListOf(PositionMetadataInstance(x = -105.28, y = 40.015)))
        val created = helper.createFeatureWithAttributes(values, position, layer)
        assertTrue(created.ok, created.errorMessage)
        val feature = assertNotNull(created.data)
        assertEquals("Signs", feature.layerName)

        // The feature is read back by layer name and id, then marked unsynced, so
        // isFeatureUnsynced reports it.
        val stored = assertNotNull(repository.getGISFeatureAttributes(listOf("Signs"), feature.featureId))
        assertEquals("W1-1", stored.entries.first { it.key.columnName == "SIGNCODE" }.value)
        assertEquals(true, helper.canUpdate(feature.featureId))
        assertTrue(repository.setFeatureAsUnsynced(feature.featureId, "Signs", true))
        assertTrue(repository.isFeatureUnsynced(feature.featureId, "Signs"))

        // the seed's layers live as long as the process: take the new sign out again
        val signs = ServiceFeatureTable("$STREETS/0").load()
        // featureId is the OBJECTID the where clause matches, so the sign just created is the one
        // found and deleted.
        val added = signs.queryFeaturesAsync(QueryParameters().apply { whereClause = "OBJECTID = ${feature.featureId}" }).sync().result!!.first()
        assertTrue(signs.deleteFeatureAsync(added).sync().isSuccess)
    }

    @Test
    fun anOfflineAreaIsDownloadedAsAPackageTheMapOpens() = runBlocking {
        val progress = mutableListOf<Int>()
        // Every progress value is collected; the last one must be 100 once the download succeeds.
        val result = helper.downloadOfflineMapArea(STREETS_WEB_MAP, "area-1") { progress += it }
        assertTrue(result.ok, result.errorMessage)
        assertEquals(100, progress.last())
        assertTrue(helper.areOfflineMapsAvailableForWebMap(STREETS_WEB_MAP))

        // The area is written as area-1.mmpk in the web map's offline folder, and loading that
        // file must succeed.
        val folder = File(DownloadOfflineMapTask.getOfflineMapsDirectoryPath(STREETS_WEB_MAP))
        val mapPackage = MobileMapPackage(File(folder, "area-1.mmpk").path).load()
        assertEquals(LoadStatus.LOADED, mapPackage.loadStatus)
        // Group layers count by their children and every other layer counts as one, so the package
        // holds three layers in all.
        assertEquals(3, mapPackage.maps.single().operationalLayers.sumOf { (it as? GroupLayer)?.layers?.size ?: 1 })

        helper.deleteOfflineMapArea(STREETS_WEB_MAP, "area-1")
        assertFalse(helper.areOfflineMapsAvailableForWebMap(STREETS_WEB_MAP))
    }

    @Test
    fun theHydrantsOfAWaterMainAreFoundThroughTheLayersRelationshipClass() = runBlocking {
        // Looks up the session scope by the SESSION_SCOPE id to add the Water layers to the same
        // config database that setUp seeded.
        val config = koin.getScope(SESSION_SCOPE).get<ConfigDatabase>()
        config.mapLayerQueries.insertOrReplace(MapLayer("ml-mains", APP, "Water Mains", "$WATER/1", null, "feature", false, true, true, 2))
        config.mapLayerQueries.insertOrReplace(MapLayer("ml-hydrants", APP, "Hydrants", "$WATER/0", null, "feature", false, true, true, 3))
        val main = FeatureItem(featureId = "1", layerName = "Water Mains") // WM-1
        // queryRelatedFeatures fills main.relatedFeatureItems in place and resolves each layer
        // name through getMapLayerInfo; coroutineScope waits for that work before the checks run.
        coroutineScope { helper.queryRelatedFeatures(listOf(main), this) { repository.getMapLayerInfo(it) } }
        assertEquals(listOf("HYD-100", "HYD-101"), main.relatedFeatureItems.map { it.displayValue })
        assertEquals("Hydrants", main.relatedFeatureItems.first().layerName)
        assertFalse(helper.hasRelatedFeatures("3", "Water Mains") { repository.getMapLayerInfo(it) }) // WM-3 feeds none
    }

    @Test
    fun aCaseLocationFindsTheFeaturesOfTheEntityTypesItsRulesNameThere() = runBlocking {
        val config = koin.getScope(SESSION_SCOPE).get<ConfigDatabase>()
        // ZONE is the entity type this layer is found by. The point is WGS 84 longitude -105.27,
        // latitude 40.018, and the results come back keyed by entity type.
        config.mapLayerQueries.insertOrReplace(MapLayer("ml-zones", APP, "Pressure Zones", "$WATER/2", "ZONE", "feature", false, true, true, 4))
        val location = assertNotNull(MapGeometry.parseJsonGeometry("""{"x":-105.27,"y":40.018,"spatialReference":{"wkid":4326}}"""))
        val found = helper.queryFeaturesAtGeometry(location, repository.getLayerNamesForEntityTypes(setOf("ZONE"))) {
            repository.getLayerInfoForEntityType(it)
        }
        assertEquals(listOf("North Zone"), found["ZONE"]?.map { it.displayValue })
    }

    @Test
    fun theBasemapPickerTellsServedBasemapsFromLocalTilePackages() {
        val config = koin.getScope(SESSION_SCOPE).get<ConfigDatabase>()
        // A file URL to a local tile package counts as not online, while the seeded Topographic
        // server URL does; the id passed in marks Site Tiles as the selected item.
        config.mapLayerQueries.insertOrReplace(MapLayer("ml-site", APP, "Site Tiles", "file:///data/site.tpkx", null, "tiled", true, true, false, 1))
        val items = repository.getBasemapListItems("ml-site")
        assertEquals(listOf("Topographic" to true, "Site Tiles" to false), items.map { it.displayName to it.isOnlineMap })
        assertEquals(listOf(false, true), items.map { it.isSelected })
    }

    @Test
    fun aPointFeatureWithoutALocationIsRefused() = runBlocking {
        // With a null position, the helper refuses to create the sign and reports
        // GIS_FEATURE_NO_GEOMETRY.
        val result = helper.createFeatureWithAttributes(mapOf("SIGNCODE" to "R1-1"), null, FeatureLayerInfo("ml-signs", "Signs"))
        assertFalse(result.ok)
        assertEquals("GIS_FEATURE_NO_GEOMETRY", result.errorCode)
    }

    private companion object {
        const val APP = "app-1"
        const val STREETS_WEB_MAP = "9f8e7d6c5b4a43219876fedcba012345"
        const val STREETS = "http://127.0.0.1/arcgis/rest/services/Streets/FeatureServer"
        const val WATER = "http://127.0.0.1/arcgis/rest/services/Water/FeatureServer"
    }
}
