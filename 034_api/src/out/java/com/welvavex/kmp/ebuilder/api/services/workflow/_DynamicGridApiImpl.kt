/*
 * Sends dynamic-grid row changes to a remote service through Ktorfit and returns the resulting
 * workflow section. Each of the three methods builds a request-setup lambda that POSTs the given
 * rows to a URL under users/accounts/instance/grid, ending in an action segment. It then passes
 * that lambda, with the WorkflowCustomSection type data, to the shared converter helper, which
 * runs the call and decodes the reply. All three calls rely on the same Ktorfit instance's
 * baseUrl.
 */
package com.welvavex.kmp.ebuilder.api.services.workflow

import com.welvavex.kmp.ebuilder.api.models.workflow.DynamicGridRow
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowCustomSection
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _DynamicGridApiImpl(
    private val _ktorfit: Ktorfit,
) : DynamicGridApi {
    /**
     * Built from the same Ktorfit instance, so requests use its client and converters; shared by
     * all three methods.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    final override suspend fun addDynamicRows(
        userId: String,
        accountId: String,
        instanceId: String,
        gridId: String,
        gridRows: List<DynamicGridRow>,
    ): WorkflowCustomSection {
        val _ext: HttpRequestBuilder.() -> Unit = _@{
            method = HttpMethod.parse("POST")
            // "users/" is appended directly after baseUrl, so baseUrl must end with a slash. Each
            // id is path-encoded first, so a userId of "a b" becomes "a%20b".
            url { takeFrom(this@_DynamicGridApiImpl._ktorfit.baseUrl + "users/" + userId.encodeURLPath() + "/accounts/" + accountId.encodeURLPath() + "/instance/" + instanceId.encodeURLPath() + "/grid/" + gridId.encodeURLPath() + "/adddynamicrows") }
            // The rows list is sent as-is; how it is encoded depends on the Ktorfit client setup.
            setBody(gridRows)
        }

        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<WorkflowCustomSection>())
        // A null result from the helper makes !! throw a NullPointerException instead of returning
        // null.
        return this._helper.suspendRequest<WorkflowCustomSection, WorkflowCustomSection>(_typeData, _ext)!!
    }

    final override suspend fun updateDynamicRows(
        userId: String,
        accountId: String,
        instanceId: String,
        gridId: String,
        gridRows: List<DynamicGridRow>,
    ): WorkflowCustomSection {
        val _ext: HttpRequestBuilder.() -> Unit = _@{
            method = HttpMethod.parse("POST")
            // Only the final segment, updatedynamicrows, differs from the add call.
            url { takeFrom(this@_DynamicGridApiImpl._ktorfit.baseUrl + "users/" + userId.encodeURLPath() + "/accounts/" + accountId.encodeURLPath() + "/instance/" + instanceId.encodeURLPath() + "/grid/" + gridId.encodeURLPath() + "/updatedynamicrows") }
            setBody(gridRows)
        }

        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<WorkflowCustomSection>())
        return this._helper.suspendRequest<WorkflowCustomSection, WorkflowCustomSection>(_typeData, _ext)!!
    }

    final override suspend fun deleteDynamicRows(
        userId: String,
        accountId: String,
        instanceId: String,
        gridId: String,
        gridRows: List<DynamicGridRow>,
    ): WorkflowCustomSection {
        val _ext: HttpRequestBuilder.() -> Unit = _@{
            method = HttpMethod.parse("POST")
            // Deletion is also a POST with the rows in the body; only the final segment differs.
            url { takeFrom(this@_DynamicGridApiImpl._ktorfit.baseUrl + "users/" + userId.encodeURLPath() + "/accounts/" + accountId.encodeURLPath() + "/instance/" + instanceId.encodeURLPath() + "/grid/" + gridId.encodeURLPath() + "/deletedynamicrows") }
            setBody(gridRows)
        }

        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<WorkflowCustomSection>())
        return this._helper.suspendRequest<WorkflowCustomSection, WorkflowCustomSection>(_typeData, _ext)!!
    }
}
