package com.welvavex.kmp.core

/**
 * Result class used to return data along with the success/failure state
 */
class DataResult<T>(var data: T? = null) : BaseResult()
