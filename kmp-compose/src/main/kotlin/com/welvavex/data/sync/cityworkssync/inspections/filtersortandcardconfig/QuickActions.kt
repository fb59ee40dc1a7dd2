package com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig

import com.welvavex.presenter.domainitem.ExtraArgKey
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The quick actions a record card or detail view may offer. [displayName] is what the configuration
 * names (see [QuickActionItem.action]); [quickActionData] carries arguments for the action.
 */
enum class QuickActionItems(val displayName: String) {
    ADD_ATTACHMENT("Add Attachment"),
    ATTACH("Attach"),
    CREATE_ACTIVITY("Create Activity"),
    CREATE_ACTIVITY_FROM_MODEL("Create Activity From Model"),
    CREATE_DOCUMENTS("Create Documents"),
    CREATE_RELATED_ACTIVITY("Create Related Activity"),
    CREATE_RELATED_DOMAIN_ITEMS("Create Related Items"),
    DELETE("Delete"),
    DELETE_DOMAIN_ITEM("Delete Item"),
    DIRECTIONS("Directions"),
    DISCARD_DRAFT("Discard Draft"),
    DOCUMENTS("Documents"),
    DUPLICATE("Duplicate"),
    EDIT("Edit"),
    INSPECT("Inspect"),
    LAYOUT("Layout"),
    LOCATE("Locate"),
    MANUAL_SYNC("Sync"),
    MAP("Map"),
    MARKUP_3D_MODEL("Markup 3D Model"),
    MODEL_3D("3D Model"),
    MORE("More"),
    OPEN_BCF_TOPIC_IN_WEB_APP("Open BCF Topic in Web App"),
    OPEN_IN_WEB("Open in Web"),
    OPEN_IN_WEB_APP("Open in Web App"),
    REMOVE_ASSET_FROM_DOMAIN_ITEM("Remove Asset"),
    SHOW_BBG_MODEL("Show Model"),
    VIEW_ACTIVITIES_DETAILS("View Activity Details"),
    VIEW_ASSET_DETAILS("View Asset Details"),
    ZOOM("Zoom"),
    ZOOM_TO_LOCATION("Zoom to Location");

    val quickActionData: MutableMap<ExtraArgKey, Any?> = mutableMapOf()

    companion object {
        /** The action at [position] in declaration order, or null. */
        fun fromPosition(position: Int): QuickActionItems? = entries.getOrNull(position)

        /** The action whose name or display name is [value], or null. */
        fun getEnumValue(value: String?): QuickActionItems? =
            entries.firstOrNull { it.name == value || it.displayName.equals(value, ignoreCase = true) }
    }
}

/** One configured action ([action] is a [QuickActionItems.displayName]) and where it sorts. */
@Serializable
data class QuickActionItem(
    val action: String,
    val sortOrder: Int = 0,
)

/** The quick actions of one record kind: on list cards, in the detail view, and in a record's context menu. */
@Serializable
data class QuickActionConfig(
    val listActions: List<QuickActionItem> = emptyList(),
    val detailActions: List<QuickActionItem> = emptyList(),
    val domainItemContextActions: List<QuickActionItem> = emptyList(),
    val showViewOnMap: Boolean = false,
)

/**
 * The actions one view shows, in their sort order. Detail views read them as [detailActions] and
 * replace them with `copy(detailActions = ...)`.
 */
class QuickActions(
    val actions: List<QuickActionItem> = emptyList(),
) {
    val detailActions: List<QuickActionItem> get() = actions

    fun copy(detailActions: List<QuickActionItem> = actions): QuickActions = QuickActions(detailActions)

    override fun equals(other: Any?): Boolean = other is QuickActions && other.actions == actions

    override fun hashCode(): Int = actions.hashCode()

    override fun toString(): String = "QuickActions(actions=$actions)"
}

/** The quick actions of a 3D model's element, as configuration JSON. */
object QuickActions3DModelConfig {
    val config: String = Json.encodeToString(QuickActionConfig(
        detailActions = listOf(
            QuickActionItem(QuickActionItems.MODEL_3D.displayName, 1),
            QuickActionItem(QuickActionItems.MARKUP_3D_MODEL.displayName, 2),
        ),
        domainItemContextActions = listOf(
            QuickActionItem(QuickActionItems.CREATE_ACTIVITY_FROM_MODEL.displayName, 1),
            QuickActionItem(QuickActionItems.OPEN_BCF_TOPIC_IN_WEB_APP.displayName, 2),
        ),
    ))
}

/** The quick actions of a GIS feature shown as a record, as configuration JSON. */
object QuickActionsGisFeatureItemConfig {
    fun buildConfig(isOpenInWebSupported: Boolean): String {
        val details = buildList {
            add(QuickActionItem(QuickActionItems.ZOOM_TO_LOCATION.displayName, 1))
            add(QuickActionItem(QuickActionItems.DIRECTIONS.displayName, 2))
            add(QuickActionItem(QuickActionItems.VIEW_ACTIVITIES_DETAILS.displayName, 3))
            if (isOpenInWebSupported) add(QuickActionItem(QuickActionItems.OPEN_IN_WEB_APP.displayName, 4))
        }
        return Json.encodeToString(QuickActionConfig(listActions = details, detailActions = details))
    }
}
