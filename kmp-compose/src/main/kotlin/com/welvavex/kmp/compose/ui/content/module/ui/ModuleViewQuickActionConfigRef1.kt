/*
 * Lets ModuleViewModel.getQuickActionConfig be passed where a (String?) -> Any? function is
 * expected, with the view model held as the bound receiver and the method's name and JVM signature
 * describing the reference.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to ModuleViewModel.getQuickActionConfig, returning the
 * QuickActionConfig for the given String.
 */
internal class ModuleViewQuickActionConfigRef1(
    receiver: ModuleViewModel
) : FunctionReferenceImpl(
    1, receiver, ModuleViewModel::class.java, "getQuickActionConfig",
    "getQuickActionConfig(Ljava/lang/String;)Lcom/welvavex/data/sync/cityworkssync/inspections/filtersortandcardconfig/QuickActionConfig;",
    0
), (String?) -> Any? {
    /**
     * Casts the stored receiver back to ModuleViewModel and passes the id through unchanged, null
     * included; the config comes back typed as Any?.
     */
    override fun invoke(classificationId: String?): Any? =
        (receiver as ModuleViewModel).getQuickActionConfig(classificationId)
}
