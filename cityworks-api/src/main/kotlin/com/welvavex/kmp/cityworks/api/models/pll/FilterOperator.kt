/*
 * Lists the filter comparisons, each paired with the operator text it stands for, from symbols
 * such as ">=" to word forms such as "not in".
 */
package com.welvavex.kmp.cityworks.api.models.pll

enum class FilterOperator(
    val operator: String
) {
    EqualTo("="),
    NotEqualTo("!="),
    GreaterThan(">"),
    GreaterAndEqualTo(">="),
    LessThan("<"),
    LessAndEqualTo("<="),
    Contains("like"),
    In("in"),
    Between("between"),
    NotIn("not in"),
    Exists("exists"),
    NotExists("not exists"),
    IsNull("is null"),
    IsNotNull("is not null")
}
