/*
 * Names the user action passed as trackEvent's feature argument; it sits between ProductArea,
 * which groups actions by app area, and SubFeature, which refines a single action further.
 */
package com.welvavex.kmp.core.analytics

enum class ProductFeature {
    SearchProjects,
    FilterProjects,
    SortProjects,
    SearchDocuments,
    AddAttachment,
    ManuallyDownloadDocument,
    SwitchProject,
    NewActivity,
    SearchActivity,
    FilterActivity,
    SortActivity,
    DownloadSavedFilter,
    ViewActivityOnMap,
    MoreMenu,
    QuickActions,
    AssociatedAssets,
    AddComments,
    AddListItem,
    Navigation,
    NextPage,
    BackPage,
    SaveLocalDraft,
    TakeAction,
    ManualSync,
    ShowHideLayer,
    EnableDisableLayer,
    SearchMapLayer,
    PolygonMapSelection,
    CenterOnMe,
    LocationModeChanged,
    SelectionResults,
    /**
     * Turning auto sync on and off are two separate constants rather than one feature with a flag,
     * so each direction is reported as its own event; the mobile manager pair below works the same
     * way.
     */
    EnableAutoSync,
    DisableAutoSync,
    AccessHelp,
    EnableMobileManager,
    DisableMobileManager,
    IdentifyUser,
    OpenProject,
    ElectronicSignature,
    CostLineItem,
    OfflineMapAreas
}
