/*
 * Adapts Ktorfit suspend calls whose declared return type is ApiResponse. A successful response is
 * decoded from its body, and a body that fails to decode becomes an ApiResponse with status 1 and
 * the exception message, while failed requests rethrow their throwable.
 */
package com.welvavex.kmp.cityworks.api

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.Converter
import de.jensklingenberg.ktorfit.converter.KtorfitResult
import de.jensklingenberg.ktorfit.converter.TypeData
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse

class ApiResponseConverterFactory : Converter.Factory {
    override fun suspendResponseConverter(
        typeData: TypeData,
        ktorfit: Ktorfit
    ): Converter.SuspendResponseConverter<HttpResponse, *>? {
        // Only the raw class is compared, so ApiResponse with any type argument matches this
        // converter.
        if (typeData.typeInfo.type == ApiResponse::class) {
            return object : Converter.SuspendResponseConverter<HttpResponse, Any> {
                override suspend fun convert(result: KtorfitResult): Any {
                    return when (result) {
                        is KtorfitResult.Success -> {
                            try {
                                // Passing typeData.typeInfo makes decoding use the declared
                                // generic type rather than ApiResponse<Any>.
                                result.response.body<ApiResponse<Any>>(typeData.typeInfo)
                            } catch (ex: Throwable) {
                                // Body could not be read: report it as a failed response
                                ApiResponse<Any>().apply {
                                    status = 1
                                    message = ex.message ?: ""
                                }
                            }
                        }

                        is KtorfitResult.Failure -> throw result.throwable
                    }
                }
            }
        }
        // Null lets Ktorfit pick another converter for every other return type.
        return null
    }
}
