/*
 * Sends each Crew call as a POST to a fixed path under the Ktorfit base URL and turns the reply
 * into the declared result type. Every method follows the same path: it builds a TypeData for the
 * reply type, then hands a request-builder block to the shared KtorfitConverterHelper, which runs
 * the call and converts the response. The request object becomes the body, either as ready-made
 * OutgoingContent or tagged with its type so it can be serialized. Calls share only the Ktorfit
 * instance and the helper built from it, so they need no set order.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.ByEmployeeApiRequest
import com.welvavex.kmp.cityworks.api.models.crew.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.crew.CrewBase
import com.welvavex.kmp.cityworks.api.models.crew.EmployeesApiRequest
import com.welvavex.kmp.cityworks.api.models.crew.EmployeesApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.EquipmentApiRequest
import com.welvavex.kmp.cityworks.api.models.crew.EquipmentApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.MaterialApiRequest
import com.welvavex.kmp.cityworks.api.models.crew.MaterialApiResponse

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.InternalAPI
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.typeOf

/**
 * The Crew service is a collection of endpoints used to retrieve Crew's and their associations.
 */
@OptIn(InternalAPI::class)
@Suppress(
    "UNCHECKED_CAST",
    "USELESS_CAST",
    "UNUSED_ANONYMOUS_PARAMETER",
    "REDUNDANT_PROJECTION",
    "RemoveRedundantBackticks",
    "LocalVariableName",
    "SENSELESS_COMPARISON",
)
/**
 * Implements CrewApi by passing each call to Ktorfit. The Ktorfit given here supplies the base
 * URL, and through the helper, the converters used for replies, so one instance serves all five
 * endpoints.
 */
public class _CrewApiImpl(
    private val _ktorfit: Ktorfit,
) : CrewApi {
    /**
     * Built once from the same Ktorfit so every method uses the same converter lookup. The
     * constructor property is set before this initializer runs, so _ktorfit is ready when the
     * helper is made.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun byEmployee(request: ByEmployeeApiRequest): ApiResponse<List<Int>> {
        // Describes the reply as ApiResponse<List<Int>> so the helper can pick a converter that
        // yields the full generic type, not only the raw ApiResponse class.
        val _cwparam_typeData: TypeData = TypeData.createTypeData(
            typeInfo = TypeInfo(
                type = ApiResponse::class,
                kotlinType = try {
                    typeOf<ApiResponse<List<Int>>>()
                } catch (_cwparam_exc: Throwable) {
                    // If typeOf throws on this platform, kotlinType stays null and the reply is
                    // described only by its KClass, without the List<Int> argument.
                    null
                },
            ),
        )
        // Runs the request configured in the block and converts the reply. The trailing !! makes a
        // null result from the helper throw NullPointerException instead of passing null to
        // callers of this non-null API.
        return _helper.suspendRequest<ApiResponse<List<Int>>, ApiResponse<List<Int>>>(_cwparam_typeData) {
            // Each Crew endpoint here uses POST and carries its input in the body. parse("POST")
            // yields the standard Post method.
            method = HttpMethod.parse("POST")
            url {
                // The path is joined by plain string concatenation, so baseUrl must end with a
                // slash. A base of "api/" gives "api/Services/AMS/Crew/ByEmployee", while "api"
                // would give "apiServices/AMS/Crew/ByEmployee".
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Crew/ByEmployee")
            }
            if (request == null) {
                body = NullBody
                bodyType = TypeInfo(
                    type = ByEmployeeApiRequest::class,
                    kotlinType = try {
                        typeOf<ByEmployeeApiRequest>()
                    } catch (_cwparam_exc: Throwable) {
                        null
                    },
                )
            } else if ((request as Any) is OutgoingContent) {
                // A request that is already OutgoingContent is sent as it is, and bodyType stays
                // null so no serializer is applied to it.
                body = request
                bodyType = null
            } else {
                // Any other request is sent as an object. bodyType records that it is a
                // ByEmployeeApiRequest, so a serializer matching that type can be chosen to encode
                // it.
                body = request
                bodyType = TypeInfo(
                    type = ByEmployeeApiRequest::class,
                    kotlinType = try {
                        typeOf<ByEmployeeApiRequest>()
                    } catch (_cwparam_exc: Throwable) {
                        null
                    },
                )
            }
        }!!
    }

    /**
     * Same flow as byEmployee, posting to Crew/ByIds. The reply type ApiResponse<List<CrewBase>>
     * keeps its list argument, so each element can be decoded as CrewBase.
     */
    override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<CrewBase>> {
        val _cwparam_typeData: TypeData = TypeData.createTypeData(
            typeInfo = TypeInfo(
                type = ApiResponse::class,
                kotlinType = try {
                    typeOf<ApiResponse<List<CrewBase>>>()
                } catch (_cwparam_exc: Throwable) {
                    null
                },
            ),
        )
        // Both type arguments are the reply type. The block only configures the
        // HttpRequestBuilder, and sending and decoding happen inside the helper, which suspends
        // until the reply is converted.
        return _helper.suspendRequest<ApiResponse<List<CrewBase>>, ApiResponse<List<CrewBase>>>(_cwparam_typeData) {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Crew/ByIds")
            }
            if (request == null) {
                body = NullBody
                bodyType = TypeInfo(
                    type = ByIdsApiRequest::class,
                    kotlinType = try {
                        typeOf<ByIdsApiRequest>()
                    } catch (_cwparam_exc: Throwable) {
                        null
                    },
                )
            } else if ((request as Any) is OutgoingContent) {
                body = request
                bodyType = null
            } else {
                body = request
                // The body type names ByIdsApiRequest rather than the runtime class, so the
                // serializer is chosen from the declared parameter type.
                bodyType = TypeInfo(
                    type = ByIdsApiRequest::class,
                    kotlinType = try {
                        typeOf<ByIdsApiRequest>()
                    } catch (_cwparam_exc: Throwable) {
                        null
                    },
                )
            }
        }!!
    }

    /**
     * Same flow, but the reply is a plain EmployeesApiResponse rather than an ApiResponse wrapper,
     * so TypeData names that class directly.
     */
    override suspend fun employees(request: EmployeesApiRequest): EmployeesApiResponse {
        val _cwparam_typeData: TypeData = TypeData.createTypeData(
            typeInfo = TypeInfo(
                type = EmployeesApiResponse::class,
                kotlinType = try {
                    typeOf<EmployeesApiResponse>()
                } catch (_cwparam_exc: Throwable) {
                    null
                },
            ),
        )
        // The !! after this call applies the same rule as in byEmployee: a null conversion result
        // ends in NullPointerException.
        return _helper.suspendRequest<EmployeesApiResponse, EmployeesApiResponse>(_cwparam_typeData) {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Crew/Employees")
            }
            if (request == null) {
                body = NullBody
                bodyType = TypeInfo(
                    type = EmployeesApiRequest::class,
                    kotlinType = try {
                        typeOf<EmployeesApiRequest>()
                    } catch (_cwparam_exc: Throwable) {
                        null
                    },
                )
            } else if ((request as Any) is OutgoingContent) {
                body = request
                bodyType = null
            } else {
                body = request
                bodyType = TypeInfo(
                    type = EmployeesApiRequest::class,
                    kotlinType = try {
                        typeOf<EmployeesApiRequest>()
                    } catch (_cwparam_exc: Throwable) {
                        null
                    },
                )
            }
        }!!
    }

    /**
     * Same flow for Crew/Equipment, decoding straight into EquipmentApiResponse. The body handling
     * matches byEmployee, with EquipmentApiRequest as its type.
     */
    override suspend fun equipment(request: EquipmentApiRequest): EquipmentApiResponse {
        val _cwparam_typeData: TypeData = TypeData.createTypeData(
            typeInfo = TypeInfo(
                type = EquipmentApiResponse::class,
                kotlinType = try {
                    typeOf<EquipmentApiResponse>()
                } catch (_cwparam_exc: Throwable) {
                    null
                },
            ),
        )
        return _helper.suspendRequest<EquipmentApiResponse, EquipmentApiResponse>(_cwparam_typeData) {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Crew/Equipment")
            }
            if (request == null) {
                body = NullBody
                bodyType = TypeInfo(
                    type = EquipmentApiRequest::class,
                    kotlinType = try {
                        typeOf<EquipmentApiRequest>()
                    } catch (_cwparam_exc: Throwable) {
                        null
                    },
                )
            } else if ((request as Any) is OutgoingContent) {
                body = request
                bodyType = null
            } else {
                body = request
                bodyType = TypeInfo(
                    type = EquipmentApiRequest::class,
                    kotlinType = try {
                        typeOf<EquipmentApiRequest>()
                    } catch (_cwparam_exc: Throwable) {
                        null
                    },
                )
            }
        }!!
    }

    /**
     * Same flow for Crew/Material. Like employees and equipment, its reply type has no generic
     * argument, so describing it by KClass alone, when typeOf fails, still names the full type.
     */
    override suspend fun material(request: MaterialApiRequest): MaterialApiResponse {
        val _cwparam_typeData: TypeData = TypeData.createTypeData(
            typeInfo = TypeInfo(
                type = MaterialApiResponse::class,
                kotlinType = try {
                    typeOf<MaterialApiResponse>()
                } catch (_cwparam_exc: Throwable) {
                    null
                },
            ),
        )
        return _helper.suspendRequest<MaterialApiResponse, MaterialApiResponse>(_cwparam_typeData) {
            method = HttpMethod.parse("POST")
            url {
                // As in the other methods, this only works as intended when baseUrl ends with a
                // slash.
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Crew/Material")
            }
            if (request == null) {
                body = NullBody
                bodyType = TypeInfo(
                    type = MaterialApiRequest::class,
                    kotlinType = try {
                        typeOf<MaterialApiRequest>()
                    } catch (_cwparam_exc: Throwable) {
                        null
                    },
                )
            } else if ((request as Any) is OutgoingContent) {
                // A request object that is already OutgoingContent is sent unchanged, skipping
                // serialization.
                body = request
                bodyType = null
            } else {
                body = request
                bodyType = TypeInfo(
                    type = MaterialApiRequest::class,
                    kotlinType = try {
                        typeOf<MaterialApiRequest>()
                    } catch (_cwparam_exc: Throwable) {
                        null
                    },
                )
            }
        }!!
    }
}
