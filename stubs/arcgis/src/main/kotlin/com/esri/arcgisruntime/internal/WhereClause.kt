// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): evaluates SQL where clauses on attributes.
package com.esri.arcgisruntime.internal

/**
 * The SQL-92 subset that where clauses use: comparisons (= <> != < > <= >=), [NOT] IN, [NOT] LIKE
 * (% and _, case-insensitive), IS [NOT] NULL, [NOT] BETWEEN, AND / OR / NOT, parentheses, UPPER/LOWER,
 * string and number literals. Field names are matched case-insensitively.
 */
object WhereClause {
    @JvmStatic
    fun matches(where: String?, attributes: Map<String, Any?>): Boolean {
        if (where.isNullOrBlank()) return true
        val parser = Parser(tokenize(where), attributes)
        val result = parser.orExpr()
        if (!parser.atEnd()) throw IllegalArgumentException("Invalid where clause: $where")
        return result == true
    }

    private sealed class Tok {
        data class Word(val text: String) : Tok()
        data class Str(val text: String) : Tok()
        data class Num(val value: Double) : Tok()
        data class Sym(val text: String) : Tok()
    }

    private fun tokenize(s: String): List<Tok> {
        val out = mutableListOf<Tok>()
        var i = 0
        while (i < s.length) {
            val c = s[i]
            when {
                c.isWhitespace() -> i++
                c == '\'' -> {
                    val sb = StringBuilder()
                    i++
                    while (i < s.length) {
                        if (s[i] == '\'') {
                            if (i + 1 < s.length && s[i + 1] == '\'') { sb.append('\''); i += 2; continue }
                            break
                        }
                        sb.append(s[i]); i++
                    }
                    i++
                    out += Tok.Str(sb.toString())
                }
                c.isDigit() || (c == '.' && i + 1 < s.length && s[i + 1].isDigit()) ||
                    (c == '-' && i + 1 < s.length && s[i + 1].isDigit() && (out.isEmpty() || out.last() is Tok.Sym || (out.last() as? Tok.Word)?.text?.uppercase() in KEYWORDS)) -> {
                    val start = i
                    i++
                    while (i < s.length && (s[i].isDigit() || s[i] == '.' || s[i] == 'e' || s[i] == 'E')) i++
                    out += Tok.Num(s.substring(start, i).toDouble())
                }
                c.isLetter() || c == '_' || c == '"' || c == '[' -> {
                    if (c == '"' || c == '[') {
                        val close = if (c == '"') '"' else ']'
                        val end = s.indexOf(close, i + 1)
                        out += Tok.Word(s.substring(i + 1, end)); i = end + 1
                    } else {
                        val start = i
                        while (i < s.length && (s[i].isLetterOrDigit() || s[i] == '_' || s[i] == '.')) i++
                        out += Tok.Word(s.substring(start, i))
                    }
                }
                else -> {
                    val two = if (i + 1 < s.length) s.substring(i, i + 2) else ""
                    if (two in setOf("<>", "!=", "<=", ">=")) { out += Tok.Sym(two); i += 2 } else { out += Tok.Sym(c.toString()); i++ }
                }
            }
        }
        return out
    }

    private val KEYWORDS = setOf("AND", "OR", "NOT", "IN", "LIKE", "IS", "NULL", "BETWEEN")

    private class Parser(val toks: List<Tok>, attributes: Map<String, Any?>) {
        val attrs = attributes.mapKeys { it.key.uppercase() }
        var pos = 0

        fun atEnd() = pos >= toks.size
        fun peekWord(): String? = (toks.getOrNull(pos) as? Tok.Word)?.text?.uppercase()
        fun peekSym(): String? = (toks.getOrNull(pos) as? Tok.Sym)?.text
        fun eatWord(w: String): Boolean = (peekWord() == w).also { if (it) pos++ }
        fun eatSym(s: String): Boolean = (peekSym() == s).also { if (it) pos++ }

        // three-valued: true, false, null (unknown)
        fun orExpr(): Boolean? {
            var left = andExpr()
            while (eatWord("OR")) {
                val right = andExpr()
                left = if (left == true || right == true) true else if (left == null || right == null) null else false
            }
            return left
        }

        fun andExpr(): Boolean? {
            var left = notExpr()
            while (eatWord("AND")) {
                val right = notExpr()
                left = if (left == false || right == false) false else if (left == null || right == null) null else true
            }
            return left
        }

        fun notExpr(): Boolean? = if (eatWord("NOT")) notExpr()?.not() else predicate()

        fun predicate(): Boolean? {
            if (peekSym() == "(") {
                val save = pos
                pos++
                val inner = runCatching { orExpr().also { if (!eatSym(")")) error("no )") } }
                if (inner.isSuccess && !isComparisonNext()) return inner.getOrNull()
                pos = save
            }
            val left = value()
            if (eatWord("IS")) {
                val not = eatWord("NOT")
                if (!eatWord("NULL")) error("IS without NULL")
                return (left == null) != not
            }
            val not = eatWord("NOT")
            if (eatWord("IN")) {
                if (!eatSym("(")) error("IN without (")
                val list = mutableListOf<Any?>()
                do { list += value() } while (eatSym(","))
                if (!eatSym(")")) error("IN without )")
                if (left == null) return null
                // A NULL in the list only counts as no match here. For x = 2, `x NOT IN (1, NULL)`
                // is true here, whereas SQL makes it unknown and the row does not match.
                return list.any { compare(left, it) == 0 } != not
            }
            if (eatWord("LIKE")) {
                val pattern = value()?.toString() ?: return null
                if (left == null) return null
                val regex = Regex(
                    pattern.map { ch -> when (ch) { '%' -> ".*"; '_' -> "."; else -> Regex.escape(ch.toString()) } }.joinToString(""),
                    setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
                )
                return regex.matches(text(left)) != not
            }
            if (eatWord("BETWEEN")) {
                val low = value()
                if (!eatWord("AND")) error("BETWEEN without AND")
                val high = value()
                if (left == null || low == null || high == null) return null
                return (compare(left, low)!! >= 0 && compare(left, high)!! <= 0) != not
            }
            if (not) error("NOT without IN/LIKE/BETWEEN")
            val op = (toks.getOrNull(pos) as? Tok.Sym)?.text ?: return left as? Boolean ?: error("no operator")
            pos++
            val right = value()
            if (left == null || right == null) return null
            val c = compare(left, right) ?: return null
            return when (op) {
                "=" -> c == 0
                "<>", "!=" -> c != 0
                "<" -> c < 0
                ">" -> c > 0
                "<=" -> c <= 0
                ">=" -> c >= 0
                else -> error("unknown operator $op")
            }
        }

        fun isComparisonNext(): Boolean =
            peekSym() in setOf("=", "<>", "!=", "<", ">", "<=", ">=") || peekWord() in setOf("IN", "LIKE", "IS", "BETWEEN")

        fun value(): Any? {
            val t = toks.getOrNull(pos) ?: error("unexpected end")
            pos++
            return when (t) {
                is Tok.Str -> t.text
                is Tok.Num -> t.value
                is Tok.Sym -> if (t.text == "(") value().also { if (!eatSym(")")) error("no )") } else error("unexpected ${t.text}")
                is Tok.Word -> {
                    val w = t.text.uppercase()
                    when {
                        w == "NULL" -> null
                        w == "TRUE" -> 1.0
                        w == "FALSE" -> 0.0
                        (w == "UPPER" || w == "LOWER") && peekSym() == "(" -> {
                            pos++
                            val v = value()
                            if (!eatSym(")")) error("no )")
                            v?.let { if (w == "UPPER") text(it).uppercase() else text(it).lowercase() }
                        }
                        // DATE and TIMESTAMP only yield the literal after them as a plain string.
                        // Against a Calendar or Instant field, number() cannot read that text, so
                        // compare falls back to comparing the field's toString with it as text;
                        // SQL compares such literals as dates.
                        w == "DATE" || w == "TIMESTAMP" -> value()
                        else -> attrs[w]
                    }
                }
            }
        }

        fun error(message: String): Nothing = throw IllegalArgumentException("Invalid where clause: $message")
    }

    private fun text(v: Any): String = when (v) {
        is Double -> if (v == Math.rint(v)) v.toLong().toString() else v.toString()
        is Float -> text(v.toDouble())
        else -> v.toString()
    }

    private fun number(v: Any?): Double? = when (v) {
        is Number -> v.toDouble()
        is Boolean -> if (v) 1.0 else 0.0
        is java.util.Calendar -> v.timeInMillis.toDouble()
        is java.time.Instant -> v.toEpochMilli().toDouble()
        is String -> v.trim().toDoubleOrNull()
        else -> null
    }

    /** Numbers compare as numbers when both sides are numeric; otherwise as case-sensitive text. */
    private fun compare(a: Any, b: Any?): Int? {
        if (b == null) return null
        val na = number(a)
        val nb = number(b)
        if (na != null && nb != null && (a !is String || b !is String)) return na.compareTo(nb)
        return text(a).compareTo(text(b))
    }
}
