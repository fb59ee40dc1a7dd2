/*
 * Declares the script runner the domain item screen uses to look up form definitions and scripts
 * by item type. It runs post-load, pre-save and attribute-changed scripts against data from a
 * ScriptProviderInterface and passes each result to an onResult lambda.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.compose.ui.content.dialog.AlertDialogDelegate
import com.welvavex.kmp.compose.ui.content.script.ScriptType
import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.presenter.domainitem.DialogTag

import kotlinx.coroutines.CoroutineScope

import tables.forms.FormDefinition

interface ScriptHelperInterface {
    fun initCallback(callback: ScriptExecutionCallback)

    fun getFormDefinition(domainItemTypeId: String): FormDefinition?

    fun getScript(
        domainItemTypeId: String?,
        type: ScriptType,
        attributeDefinitionId: String? = null
    ): String?

    suspend fun runPostLoadScript(
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: (result: ScriptResult?) -> Unit
    )

    fun runPreSaveScript(
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: (result: ScriptResult?) -> Unit
    )
    /**
     * Unlike the other runners, it takes the changed column's name, which may be null, and returns
     * a Boolean.
     */
    fun runOnAttributeChangedScript(
        columnName: String?,
        dataProvider: ScriptProviderInterface,
        scope: CoroutineScope,
        onResult: (result: ScriptResult?) -> Unit
    ): Boolean

    fun onDialogResponse(dialogTag: DialogTag, isPositive: Boolean)

    val scriptRunningAttribute: String?
    val alertDialogDelegate : AlertDialogDelegate
}
