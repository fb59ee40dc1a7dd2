/*
 * Wraps ModuleViewModel.getQuickActionConfig as a (String?) -> Any? value bound to one view model,
 * built the same way as ModuleViewQuickActionConfigRef1.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ModuleViewQuickActionConfigRef2(
    receiver: ModuleViewModel
) : FunctionReferenceImpl(
    1, receiver, ModuleViewModel::class.java, "getQuickActionConfig",
    "getQuickActionConfig(Ljava/lang/String;)Lcom/welvavex/data/sync/cityworkssync/inspections/filtersortandcardconfig/QuickActionConfig;",
    0
), (String?) -> Any? {
    /**
     * Returns the bound view model's config for the given classification id, passing a null id
     * straight through.
     */
    override fun invoke(classificationId: String?): Any? =
        (receiver as ModuleViewModel).getQuickActionConfig(classificationId)
}
