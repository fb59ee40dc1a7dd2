package com.welvavex.kmp.core

/**
 * Result class used to return the state of the action that isn't returning any data
 */
class UnitResult : BaseResult()
