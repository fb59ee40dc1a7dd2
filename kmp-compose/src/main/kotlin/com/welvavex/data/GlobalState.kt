package com.welvavex.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * What the session has open: the signed-in flag, the current application (module) and classification, and
 * the switches read from the configuration. Screens read it directly; screens of several builds read some
 * values as properties and some as functions, so both are offered.
 */
object GlobalState {
    /** Set by test automation to keep the login screen from signing in with stored credentials. */
    var AUTOMATION_DISABLE_AUTO_LOGIN: Boolean = System.getProperty("kmpcompose.disableAutoLogin") == "true"

    var loggedIn: Boolean = false

    fun isLoggedIn(): Boolean = loggedIn

    var currentApplicationId: String? = null

    @JvmName("readCurrentApplicationId")
    fun getCurrentApplicationId(): String? = currentApplicationId

    @JvmName("writeCurrentApplicationId")
    fun setCurrentApplicationId(applicationId: String?) {
        currentApplicationId = applicationId
    }

    private val _currentClassificationIdFlow = MutableStateFlow<String?>(null)
    val currentClassificationIdFlow: StateFlow<String?> = _currentClassificationIdFlow.asStateFlow()

    var currentClassificationId: String?
        get() = _currentClassificationIdFlow.value
        set(value) {
            _currentClassificationIdFlow.value = value
        }

    @JvmName("readCurrentClassificationId")
    fun getCurrentClassificationId(): String? = currentClassificationId

    /** How deep the current classification sits in the hierarchy (1 = top level). */
    val currentClassificationHierarchyDepth = MutableStateFlow(1)

    /** Classification ids that list assets (GIS features) rather than records. */
    val assetClassificationIds: MutableSet<String> = mutableSetOf()

    val isAssetClassification: Boolean
        @JvmName("isAssetClassificationValue") get() = currentClassificationId?.let { it in assetClassificationIds } ?: false

    fun isAssetClassification(): Boolean = isAssetClassification

    /** The number of assets the last grouped asset search found. */
    var assetCountGroupResult: Int = 0

    var welvavexConnectEnabled: Boolean = false

    val isWelvavexConnectEnabled: Boolean
        @JvmName("isWelvavexConnectEnabledValue") get() = welvavexConnectEnabled

    fun isWelvavexConnectEnabled(): Boolean = welvavexConnectEnabled

    var isWarehouseEnabled: Boolean = false

    /** Back to the signed-out state (logout). */
    fun reset() {
        loggedIn = false
        currentApplicationId = null
        currentClassificationId = null
        currentClassificationHierarchyDepth.value = 1
        assetClassificationIds.clear()
        assetCountGroupResult = 0
        isWarehouseEnabled = false
    }
}
