package com.welvavex.kmp.cityworks.api

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.Converter
import de.jensklingenberg.ktorfit.converter.KtorfitResult
import de.jensklingenberg.ktorfit.converter.TypeData
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse

/**
 * Converter that parses responses directly into [ApiResponse]. If reading the body of a successful response fails,
 * an [ApiResponse] with status [ApiStatusCodes.ERROR] and the exception message is returned instead; the throwable of a
 * failed call is rethrown.
 *
 * This is an implementation of [Converter.SuspendResponseConverter].
 */
class ApiResponseConverterFactory : Converter.Factory {
    override fun suspendResponseConverter(
        typeData: TypeData,
        ktorfit: Ktorfit
    ): Converter.SuspendResponseConverter<HttpResponse, *>? {
        // Matches on the raw class, so every ApiResponse<T> is handled whatever its type argument.
        // Other types get null so another converter can handle them.
        return when (typeData.typeInfo.type) {
            ApiResponse::class -> object : Converter.SuspendResponseConverter<HttpResponse, Any> {
                override suspend fun convert(result: KtorfitResult): Any {
                    return when (result) {
                        is KtorfitResult.Success -> try {
                            // Deserialises with the full typeInfo, so the generic payload type is
                            // kept.
                            result.response.body(typeData.typeInfo) as ApiResponse<Any>
                        } catch (e: Throwable) {
                            // A body that fails to parse becomes an ERROR response instead of an
                            // exception. The message is empty when the exception has none.
                            ApiResponse<Any>().apply {
                                status = ApiStatusCodes.ERROR
                                message = e.message ?: ""
                            }
                        }
                        else -> throw (result as KtorfitResult.Failure).throwable
                    }
                }
            }
            else -> null
        }
    }
}
