package com.welvavex.kmp.core

/**
 * Result class used to return a list along with the success/failure state
 */
class ListResult <T>(var list: List<T> = listOf()) : BaseResult()
