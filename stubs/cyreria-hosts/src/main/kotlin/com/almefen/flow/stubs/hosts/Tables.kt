// Stand-in for the Postgres tables behind Supabase's PostgREST: rows are kept in memory as JSON objects,
// and the PostgREST query language (select with embedded rows, filters, order, limit/offset, logical
// or/and) is evaluated over them. The tables and their keys come from the resource schema.json; the
// rows some tables start with come from seed/<table>.json.
package com.almefen.flow.stubs.hosts

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.UUID

/**
 * Only keys are described, not columns, types, NOT NULL or foreign keys, so any field name or
 * value type is stored as given, where Postgres rejects an unknown column or a value of the wrong
 * type.
 */
class TableSchema(val name: String, val primaryKey: List<String>, val unique: List<List<String>>)

fun restError(status: HttpStatusCode, code: String, message: String, details: String? = null, hint: String? = null) =
    HostError(status, jsonOf("code" to code, "details" to details, "hint" to hint, "message" to message))

class Tables(private val schemas: Map<String, TableSchema>) {
    private val rows = schemas.keys.associateWith { mutableListOf<JsonObject>() }
    val names: Set<String> get() = schemas.keys

    fun schema(table: String): TableSchema = schemas[table] ?: throw restError(
        HttpStatusCode.NotFound, "PGRST205", "Could not find the table 'public.$table' in the schema cache",
    )

    @Synchronized
    fun all(table: String): List<JsonObject> = rows.getValue(schema(table).name).toList()

    @Synchronized
    fun select(table: String, query: Query): List<JsonObject> {
        val matching = query.sort(all(table).filter { query.filter.matches(it) })
        return query.page(matching.map { query.columns.project(table, it, this) }.filter(query.columns::innerJoinsHold))
    }

    /** How many rows the query matches before its page is taken (PostgREST's exact count). */
    @Synchronized
    fun count(table: String, query: Query): Int = all(table).count { row ->
        query.filter.matches(row) && query.columns.innerJoinsHold(query.columns.project(table, row, this))
    }

    /** Inserts [incoming]; with [upsertOn] set, a row equal on those columns is merged (or kept, if [ignoreDuplicates]). */
    @Synchronized
    fun insert(table: String, incoming: List<JsonObject>, upsertOn: List<String>?, ignoreDuplicates: Boolean): List<JsonObject> {
        val schema = schema(table)
        val stored = rows.getValue(table)
        return incoming.mapNotNull { values ->
            val existing = upsertOn?.let { cols -> stored.indexOfFirst { row -> cols.all { same(row[it], values[it]) } } } ?: -1
            if (existing >= 0) {
                if (ignoreDuplicates) return@mapNotNull null
                val merged = JsonObject(stored[existing] + values)
                checkUnique(schema, stored, merged, except = existing)
                stored[existing] = merged
                merged
            } else {
                val row = withDefaults(schema, values)
                checkUnique(schema, stored, row, except = -1)
                stored += row
                row
            }
        }
    }

    @Synchronized
    fun update(table: String, filter: Condition, values: JsonObject): List<JsonObject> {
        val schema = schema(table)
        val stored = rows.getValue(table)
        return stored.indices.filter { filter.matches(stored[it]) }.map { index ->
            val merged = JsonObject(stored[index] + values)
            checkUnique(schema, stored, merged, except = index)
            stored[index] = merged
            merged
        }
    }

    @Synchronized
    fun delete(table: String, filter: Condition): List<JsonObject> {
        val stored = rows.getValue(schema(table).name)
        val gone = stored.filter { filter.matches(it) }
        stored.removeAll(gone)
        return gone
    }

    private fun withDefaults(schema: TableSchema, values: JsonObject): JsonObject {
        val now = JsonPrimitive(Instant.now().toString())
        val defaults = buildMap<String, JsonElement> {
            if (schema.primaryKey == listOf("id")) put("id", JsonPrimitive(UUID.randomUUID().toString()))
            // created_at and updated_at are added to each new row of every table, and a fresh UUID
            // id only when the primary key is exactly id; in Postgres such defaults come from each
            // column's own DEFAULT.
            put("created_at", now)
            put("updated_at", now)
        }
        return JsonObject(defaults + values)
    }

    private fun checkUnique(schema: TableSchema, stored: List<JsonObject>, row: JsonObject, except: Int) {
        for (key in listOf(schema.primaryKey) + schema.unique) {
            if (key.isEmpty() || key.any { row[it] == null || row[it] is JsonNull }) continue
            val clash = stored.indices.any { it != except && key.all { col -> same(stored[it][col], row[col]) } }
            if (clash) throw restError(
                HttpStatusCode.Conflict, "23505",
                "duplicate key value violates unique constraint \"${schema.name}_${key.joinToString("_")}_key\"",
                "Key (${key.joinToString(", ")})=(${key.joinToString(", ") { row[it]!!.jsonPrimitive.content }}) already exists.",
            )
        }
    }

    companion object {
        fun seeded(): Tables {
            val schema = hostJson.parseToJsonElement(resource("schema.json")!!).jsonObject
            val tables = Tables(schema.mapValues { (name, spec) ->
                val keys = spec.jsonObject
                TableSchema(
                    name,
                    keys["primary_key"]?.jsonArray?.map { it.jsonPrimitive.content } ?: listOf("id"),
                    keys["unique"]?.jsonArray?.map { cols -> cols.jsonArray.map { it.jsonPrimitive.content } } ?: emptyList(),
                )
            })
            for (name in schema.keys) {
                val seed = resource("seed/$name.json") ?: continue
                tables.rows.getValue(name) += hostJson.parseToJsonElement(seed).jsonArray.map { it.jsonObject }
            }
            return tables
        }

        private fun resource(path: String): String? =
            Tables::class.java.classLoader.getResource(path)?.readText()
    }
}

/** One parsed PostgREST read: the columns to return, the row filter, the order and the page. */
class Query(
    val columns: Columns,
    val filter: Condition,
    private val order: List<OrderTerm>,
    private val limit: Int?,
    private val offset: Int,
) {
    fun sort(list: List<JsonObject>): List<JsonObject> =
        if (order.isEmpty()) list else list.sortedWith { a, b ->
            order.firstNotNullOfOrNull { term -> term.compare(a, b).takeIf { it != 0 } } ?: 0
        }

    fun page(list: List<JsonObject>): List<JsonObject> = list.drop(offset).let { if (limit != null) it.take(limit) else it }

    companion object {
        private val reserved = setOf("select", "order", "limit", "offset", "on_conflict", "columns", "or", "and", "not.or", "not.and")

        /** Builds the query from the request's parameters, each name with all its values. */
        fun parse(params: Map<String, List<String>>): Query {
            val conditions = mutableListOf<Condition>()
            for ((name, values) in params) for (value in values) {
                when {
                    name in setOf("or", "and", "not.or", "not.and") ->
                        conditions += Condition.parseGroup("$name$value")
                    name in reserved || '.' in name -> Unit // embedded-table options are not evaluated
                    else -> conditions += Condition.parseLeaf(name, value)
                }
            }
            val order = params["order"]?.firstOrNull()?.split(',')?.filter { it.isNotBlank() }?.map(OrderTerm::parse).orEmpty()
            return Query(
                Columns.parse(params["select"]?.firstOrNull() ?: "*"),
                Condition.All(conditions),
                order,
                params["limit"]?.firstOrNull()?.toIntOrNull(),
                params["offset"]?.firstOrNull()?.toIntOrNull() ?: 0,
            )
        }
    }
}

class OrderTerm(private val column: String, private val descending: Boolean, private val nullsFirst: Boolean) {
    fun compare(a: JsonObject, b: JsonObject): Int {
        val x = a[column].orNull()
        val y = b[column].orNull()
        if (x == null || y == null) {
            if (x == y) return 0
            return if ((x == null) == nullsFirst) -1 else 1
        }
        val result = compareValues(x, y.jsonPrimitive.content)
        return if (descending) -result else result
    }

    companion object {
        fun parse(text: String): OrderTerm {
            val parts = text.trim().split('.')
            val descending = "desc" in parts.drop(1)
            val nullsFirst = when {
                "nullsfirst" in parts -> true
                "nullslast" in parts -> false
                else -> descending
            }
            return OrderTerm(parts[0], descending, nullsFirst)
        }
    }
}

/** A row predicate in PostgREST's filter syntax. */
sealed interface Condition {
    fun matches(row: JsonObject): Boolean

    class All(private val parts: List<Condition>) : Condition {
        override fun matches(row: JsonObject) = parts.all { it.matches(row) }
    }

    class AnyOf(private val parts: List<Condition>) : Condition {
        override fun matches(row: JsonObject) = parts.any { it.matches(row) }
    }

    class Not(private val inner: Condition) : Condition {
        override fun matches(row: JsonObject) = !inner.matches(row)
    }

    /** `column=op.value`, with an optional `not.` before the operator. */
    class Leaf(private val column: String, private val operator: String, private val operand: String, private val negated: Boolean) : Condition {
        override fun matches(row: JsonObject): Boolean {
            // A column the row lacks reads as null, so filtering on a misspelt column matches
            // nothing, where PostgREST answers with an error that the column does not exist.
            val value = row[column].orNull()
            if (operator == "is") {
                val result = when (operand.lowercase()) {
                    "null" -> value == null
                    "true" -> value?.jsonPrimitive?.booleanOrNull == true
                    "false" -> value?.jsonPrimitive?.booleanOrNull == false
                    "unknown" -> value == null
                    else -> throw restError(HttpStatusCode.BadRequest, "PGRST100", "\"failed to parse filter (is.$operand)\"")
                }
                return result != negated
            }
            // SQL: a comparison with null is unknown, so the row is left out whether negated or not.
            if (value == null) return false
            val result = when (operator) {
                "eq" -> compareValues(value, operand) == 0
                "neq" -> compareValues(value, operand) != 0
                "gt" -> compareValues(value, operand) > 0
                "gte" -> compareValues(value, operand) >= 0
                "lt" -> compareValues(value, operand) < 0
                "lte" -> compareValues(value, operand) <= 0
                "like" -> likeRegex(operand, false).matches(value.text())
                "ilike" -> likeRegex(operand, true).matches(value.text())
                "in" -> listItems(operand, '(', ')').any { compareValues(value, it) == 0 }
                "cs" -> listItems(operand, '{', '}').all { item -> value.items().any { compareValues(it, item) == 0 } }
                "cd" -> value.items().all { el -> listItems(operand, '{', '}').any { compareValues(el, it) == 0 } }
                "ov" -> listItems(operand, '{', '}').any { item -> value.items().any { compareValues(it, item) == 0 } }
                else -> throw restError(HttpStatusCode.BadRequest, "PGRST100", "\"failed to parse filter ($operator.$operand)\"")
            }
            return result != negated
        }
    }

    companion object {
        fun parseLeaf(column: String, expression: String): Condition {
            var rest = expression
            val negated = rest.startsWith("not.")
            if (negated) rest = rest.removePrefix("not.")
            val operator = rest.substringBefore('.', "")
            if (operator.isEmpty()) throw restError(
                HttpStatusCode.BadRequest, "PGRST100", "\"failed to parse filter ($expression)\"",
            )
            return Leaf(column, operator, unquote(rest.substringAfter('.')), negated)
        }

        /** `or(a.eq.1,and(b.gt.2,c.is.null))`, optionally preceded by `not.`. */
        fun parseGroup(text: String): Condition {
            if (text.startsWith("not.")) return Not(parseGroup(text.removePrefix("not.")))
            val kind = text.substringBefore('(')
            val body = text.substringAfter('(').removeSuffix(")")
            val parts = splitTopLevel(body).map { item ->
                if (item.startsWith("or(") || item.startsWith("and(") || item.startsWith("not.or(") || item.startsWith("not.and(")) {
                    parseGroup(item)
                } else {
                    parseLeaf(item.substringBefore('.'), item.substringAfter('.'))
                }
            }
            return when (kind) {
                "or" -> AnyOf(parts)
                "and" -> All(parts)
                else -> throw restError(HttpStatusCode.BadRequest, "PGRST100", "\"failed to parse logic tree ($text)\"")
            }
        }
    }
}

/** The `select` parameter: plain columns (with optional alias and cast) and embedded related tables. */
class Columns(private val items: List<Item>) {
    class Item(val alias: String, val name: String, val embedded: Columns?, val hint: String?, val inner: Boolean)

    fun project(table: String, row: JsonObject, tables: Tables): JsonObject {
        val out = LinkedHashMap<String, JsonElement>()
        for (item in items) when {
            item.embedded != null -> out[item.alias] = embed(table, row, item, tables)
            item.name == "*" -> out.putAll(row)
            else -> out[item.alias] = row[item.name] ?: JsonNull
        }
        return JsonObject(out)
    }

    fun innerJoinsHold(row: JsonObject): Boolean =
        items.filter { it.inner }.all { val v = row[it.alias]; v != null && v !is JsonNull && !(v is JsonArray && v.isEmpty()) }

    /**
     * Related rows are found by naming convention, as the foreign keys would be: a to-one link when this
     * row holds `<related singular>_id` (or the column named by the `!hint`), else a to-many link from the
     * related rows' `<this singular>_id` to this row's id.
     */
    private fun embed(table: String, row: JsonObject, item: Item, tables: Tables): JsonElement {
        val related = tables.all(item.name)
        val ownKey = item.hint?.takeIf { row.containsKey(it) } ?: "${singular(item.name)}_id"
        if (row.containsKey(ownKey) || item.hint == ownKey) {
            val target = row[ownKey].orNull() ?: return JsonNull
            val match = related.find { same(it["id"], target) } ?: return JsonNull
            return item.embedded!!.project(item.name, match, tables)
        }
        val backKey = item.hint?.takeIf { h -> related.any { it.containsKey(h) } } ?: "${singular(table)}_id"
        val id = row["id"].orNull() ?: return JsonArray(emptyList())
        return JsonArray(related.filter { same(it[backKey], id) }.map { item.embedded!!.project(item.name, it, tables) })
    }

    companion object {
        fun parse(text: String): Columns = Columns(splitTopLevel(text.filterNot { it.isWhitespace() }).map { raw ->
            val open = raw.indexOf('(')
            val head = if (open >= 0) raw.substring(0, open) else raw
            val alias = head.substringBefore(':', "").ifEmpty { null }
            // A ::cast is dropped and the value is returned as stored, whereas PostgREST applies
            // the cast, so id::text there gives a string.
            var name = head.substringAfter(':').substringBefore("::")
            var hint: String? = null
            var inner = false
            if ('!' in name) {
                name.substringAfter('!').split('!').forEach { if (it == "inner") inner = true else if (it != "left") hint = it }
                name = name.substringBefore('!')
            }
            val embedded = if (open >= 0) parse(raw.substring(open + 1, raw.length - 1)) else null
            Item(alias ?: name, name, embedded, hint, inner)
        })
    }
}

private fun singular(name: String): String = when {
    name.endsWith("ies") -> name.dropLast(3) + "y"
    name.endsWith("s") -> name.dropLast(1)
    else -> name
}

fun JsonElement?.orNull(): JsonElement? = if (this == null || this is JsonNull) null else this

private fun JsonElement.text(): String = if (this is JsonPrimitive) content else toString()

private fun JsonElement.items(): List<JsonElement> = (this as? JsonArray)?.toList() ?: emptyList()

fun same(a: JsonElement?, b: JsonElement?): Boolean {
    val x = a.orNull()
    val y = b.orNull()
    if (x == null || y == null) return false
    return compareValues(x, y.text()) == 0
}

/** Compares a stored value with a literal from the query: as numbers, booleans, instants or text. */
fun compareValues(stored: JsonElement, literal: String): Int {
    if (stored is JsonPrimitive && !stored.isString) {
        stored.booleanOrNull?.let { b -> literal.toBooleanStrictOrNull()?.let { return b.compareTo(it) } }
        stored.doubleOrNull?.let { d -> literal.toDoubleOrNull()?.let { return d.compareTo(it) } }
    }
    val text = stored.text()
    val left = instantOf(text)
    val right = instantOf(literal)
    if (left != null && right != null) return left.compareTo(right)
    // Types are guessed from the values, not the columns: a text column holding "10" compared with
    // 9 goes numerically here (10 > 9), while Postgres compares text as text, which sorts "10"
    // before "9".
    val a = text.toDoubleOrNull()
    val b = literal.toDoubleOrNull()
    if (a != null && b != null) return a.compareTo(b)
    return text.compareTo(literal)
}

/** Timestamps as Postgres and clients write them: ISO-8601 with or without offset, or a bare date. */
private fun instantOf(text: String): Instant? {
    if (text.length < 10 || !text[0].isDigit() || text[4] != '-') return null
    val iso = text.trim().replace(' ', 'T').let { if (Regex("[+-]\\d\\d$").containsMatchIn(it)) "$it:00" else it }
    return runCatching { OffsetDateTime.parse(iso).toInstant() }.getOrNull()
        ?: runCatching { LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC) }.getOrNull()
        ?: runCatching { LocalDate.parse(iso).atStartOfDay().toInstant(ZoneOffset.UTC) }.getOrNull()
}

private fun likeRegex(pattern: String, ignoreCase: Boolean): Regex {
    val body = pattern.map { c ->
        when (c) {
            '%', '*' -> ".*"
            '_' -> "."
            else -> Regex.escape(c.toString())
        }
    }.joinToString("")
    return if (ignoreCase) Regex(body, setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)) else Regex(body, RegexOption.DOT_MATCHES_ALL)
}

private fun listItems(text: String, open: Char, close: Char): List<String> =
    splitTopLevel(text.trim().removePrefix(open.toString()).removeSuffix(close.toString())).map(::unquote)

private fun unquote(text: String): String =
    if (text.length >= 2 && text.startsWith('"') && text.endsWith('"')) text.substring(1, text.length - 1).replace("\\\"", "\"") else text

/** Splits on commas that are outside parentheses and double quotes. */
fun splitTopLevel(text: String): List<String> {
    val parts = mutableListOf<String>()
    var depth = 0
    var quoted = false
    val current = StringBuilder()
    for (c in text) {
        when {
            c == '"' -> quoted = !quoted
            quoted -> Unit
            c == '(' -> depth++
            c == ')' -> depth--
            c == ',' && depth == 0 -> { parts += current.toString(); current.clear(); continue }
        }
        current.append(c)
    }
    if (current.isNotEmpty()) parts += current.toString()
    return parts.filter { it.isNotEmpty() }
}
