package com.welvavex.kmp.compose

import com.welvavex.kmp.util.info

/*
 * Returns if a route template matches the current route
 *
 * A route template can be complete or contain dynamic segments, ex:
 * // Static
 * "menu/help"
 * // Dynamic
 * "dashboard/quick/profile/{userId}/pickaxe/{inspectionId}"
 */
infix fun String.matchesRoute(route: String): Boolean {
    info("Matches route [$this] against template [$route]")
    // The receiver is the template and the argument is the concrete route. Each match is one
    // segment, '/'-prefixed unless it starts the template.
    val routeParts = routeTemplateRegex.findAll(this)

    // With no matched segments the pattern stays empty, so only an empty route matches.
    var regularExpression = ""
    routeParts.forEach { matchResult ->
        info("  - ${matchResult.value}")
        // We don't care about the value of parameters, so replace it with a pattern matching any single segment
        val part = if (matchResult.groupValues[1].startsWith("{")) matchResult.value.substringBefore("{") + "[^/]+" else matchResult.value
        regularExpression += part
    }

    info("Matches route [$this] against template [$route] with regex [$regularExpression]")
    val routeRegex = Regex(regularExpression)
    // matches() requires the whole route to fit, so template "/a/{id}" matches "/a/7" but not
    // "/a/7/b".
    return routeRegex.matches(route)
}

infix fun String.matchesRouteWithBase(route: String): Boolean {
    info(" Matches route [$this] against template [$route]")
    // Group 1 is everything before the first '?', so "home/x?tab=2" yields "home/x". A failed
    // match falls back to an empty base.
    val baseMatchResult = baseUrlAndQueryParamRegex.matchEntire(this)
    val routeMatchResults = baseUrlAndQueryParamRegex.matchEntire(route)

    val basePart = baseMatchResult?.groups?.get(1)?.value ?: ""
    val routeBasePart = routeMatchResults?.groups?.get(1)?.value ?: ""

    // A blank base never matches, so two empty or query-only routes compare false.
    return routeBasePart.isNotBlank() && basePart == routeBasePart
}

// Compares the base paths of template and route, ignoring any query part
infix fun String.matchesRouteIgnoringQuery(route: String): Boolean {
    // Use regex matching for getting the base from the template
    val templateBasePart = baseUrlAndQueryParamRegex.matchEntire(this)?.groups?.get(1)?.value ?: ""

    // Use regex matching for getting the base path part to be matched
    val basePath = baseUrlAndQueryParamRegex.matchEntire(route)?.groups?.get(1)?.value ?: ""

    // Split the base paths into segments and compare them
    return basePath.matchesDynamicSegments(templateBasePart)
}

// Compares two strings segment by segment, considering {param} as dynamic
infix fun String.matchesDynamicSegments(template: String): Boolean {
    // A {param} segment accepts any route segment, even an empty one: "a/" matches template
    // "a/{id}".
    val routeParts = split("/")
    val templateParts = template.split("/")

    // Check if both parts have the same number of segments
    if (routeParts.size != templateParts.size) return false

    // Compare segments pairwise
    return routeParts.zip(templateParts).all { (routePart, templatePart) ->
        // Check if the template part is a dynamic segment {param}
        (templatePart.startsWith("{") && templatePart.endsWith("}")) || routePart == templatePart
    }
}

/**
 * Replaces our route templates with the provided parameters in order. The number of parameters
 * must match the number of templates. Example:
 * SANITY: "dashboard/quick/profile/{userId}/pickaxe/{inspectionId}".withParams("10", "inspection id")
 * RESULT: "dashboard/quick/profile/10/pickaxe/inspection id"
 */
fun String.withParams(vararg params: String): String {
    // "a/{id}/b" splits to ["a/", "id", "/b"]. Pieces alternate literal and placeholder name,
    // starting with a literal.
    val parts = split("[{}]".toRegex())

    var inTemplate = false
    var result = ""
    val paramsIterator = params.iterator()
    parts.forEach {
        result += if (inTemplate) {
            if (!paramsIterator.hasNext()) {
                throw IllegalArgumentException("Call to withParams without providing enough parameters. Template: [$this] parameters [$params]")
            }

            paramsIterator.next()
        } else {
            it
        }

        // The alternation only holds for balanced, unnested braces. Placeholder names themselves
        // are discarded.
        inTemplate = !inTemplate
    }

    // Leftover parameters also throw, so counts must match exactly.
    if (paramsIterator.hasNext()) {
        throw IllegalArgumentException("Call to withParams with too many parameters. Template: [$this] parameters [$params]")
    }

    return result
}

fun String.addQueryParamToRoutePath(key: String, value: String): String {
    // if target ends with '/' then no route path is generated
    if(this.endsWith("/")){
        return ""
    }

    // A later parameter joins with '&' once the path already holds a '?'.
    val param = if(this.contains("?")){
        "&$key=$value"
    }else{
        "?$key=$value"
    }
    return this.plus(param)
}

/**
 * One segment, '/'-prefixed unless at the start: either plain text without '{' or '/', or a {name}
 * of letters, digits and underscores.
 */
private val routeTemplateRegex = Regex("(?:^|/)([^{/]+|\\{[a-zA-Z0-9_]+\\})")
/**
 * Group 1 lazily stops at the first '?'. Group 2 holds the query and is null when there is none.
 */
private val baseUrlAndQueryParamRegex = Regex("^(.*?)(?:\\?(.*))?\$")
