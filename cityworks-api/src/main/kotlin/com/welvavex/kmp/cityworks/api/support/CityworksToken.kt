package com.welvavex.kmp.cityworks.api.support

/**
 * The token that the Authenticate calls return is the token payload model (Token, LoginName, EmployeeSid, Expires, ...).
 */
typealias CityworksToken = com.welvavex.kmp.cityworks.api.models.workordertemplate.CityworksTokenPayload
