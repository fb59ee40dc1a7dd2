/*
 * Checks a configuration cache stub that reads from an in-memory database and keeps what it reads
 * until ClearableCache.clearCaches runs. Each test fills tables through the database queries,
 * builds a fresh ConfigCacheStub and reads one of its caches by key. The last test passes the
 * cached form fields to applyFilter, as the record screen would, so that one chosen value narrows
 * another field's choices.
 */
package com.welvavex.data.cache

import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.kmp.compose.ui.content.domainitem.applyFilter
import org.junit.Test
import tables.domain.Relationship
import tables.forms.AttributeDefinition
import tables.forms.DomainValue
import tables.workflow.DomainItemType
import kotlin.test.assertEquals
import kotlin.test.assertNull

class ConfigCacheTest {
    /**
     * Only the description is asserted on, so it is the one value that shows whether a lookup was
     * served from the cache or read again.
     */
    private fun type(id: String, description: String) = DomainItemType(id, id, description, "form1", null, null, null, null, null, null)

    /**
     * The column value fills two argument positions and becomes the field's key in the form map.
     * The order and parent values drive the sorting and nesting checked below.
     */
    private fun field(id: String, column: String, order: Long, parent: String? = null) = AttributeDefinition(
        id, "form1", null, column, column, "FieldTypeString", null, false, false, false, null, order, null, parent,
    )

    @Test
    fun cachedConfigurationIsReadAgainOnlyAfterTheCachesAreCleared() {
        val db = ConfigCacheStub.inMemoryConfigDatabase()
        val cache = ConfigCacheStub(db)
        // Nothing is inserted yet, so the lookup misses.
        assertNull(cache.domainItemTypeCache["wo"])

        db.domainItemTypeQueries.insertOrReplace(type("wo", "Work order"))
        assertEquals("Work order", cache.domainItemTypeCache["wo"]?.description) // a missing key is looked up again

        db.domainItemTypeQueries.insertOrReplace(type("wo", "Job"))
        // The row is replaced, but the earlier read is still served from the cache.
        assertEquals("Work order", cache.domainItemTypeCache["wo"]?.description)
        ClearableCache.clearCaches()
        assertEquals("Job", cache.domainItemTypeCache["wo"]?.description)
    }

    @Test
    fun aFormsFieldsComeInDisplayOrderWithTheirChildFields() {
        val db = ConfigCacheStub.inMemoryConfigDatabase()
        // The fields are inserted out of display order, and c names b as its parent.
        listOf(field("b", "second", 2), field("a", "first", 1), field("c", "child", 1, parent = "b"))
            .forEach { db.attributeDefinitionQueries.insertOrReplace(it) }
        val fields = ConfigCacheStub(db).formDefinitionAttributeDefinitionsCache["form1"]!!
        // Only the top-level fields are keys, sorted by order (1, then 2). The child c appears
        // only under its parent.
        assertEquals(listOf("first", "second"), fields.keys.toList())
        assertEquals(listOf("child"), fields.getValue("second").children?.map { it.columnName })
    }

    @Test
    fun aChosenValueLimitsTheChoicesOfTheFieldItsRulesName() {
        val db = ConfigCacheStub.inMemoryConfigDatabase()
        fun coded(id: String, column: String, order: Long) = field(id, column, order).copy(fieldtype = "CODED_VALUE", domainname = column)
        listOf(coded("p", "Priority", 1), coded("s", "Status", 2)).forEach { db.attributeDefinitionQueries.insertOrReplace(it) }
        listOf("Priority" to "1", "Priority" to "3", "Status" to "OPEN", "Status" to "CLOSED")
            .forEach { (domain, code) -> db.domainValueQueries.insertOrReplace(DomainValue("$domain-$code", domain, code, code, null, 0, null)) }
        // This relationship ties Priority "1" to Status "OPEN" and nothing else.
        db.relationshipQueries.insertOrReplace(Relationship("r1", "Priority", "1", "Status", "OPEN", true))
        val cache = ConfigCacheStub(db)
        val fields = cache.formDefinitionAttributeDefinitionsCache["form1"]!!
        assertEquals(listOf("1", "3"), fields.getValue("Priority").customFieldValueInfos?.keys?.toList())

        // an urgent work order: the record screen's filter leaves its status one choice, and takes it
        val form = fields.mapValues { CustomFieldData(it.value, null) }
        // Choosing Priority "1" should leave Status with the single choice OPEN, and that choice
        // then becomes its value.
        applyFilter(cache, mutableSetOf(), emptyMap(), form, fields.getValue("Priority").filteredFieldValues, "1", false, "Priority", true)
        assertEquals(listOf("OPEN"), form.getValue("Status").filteredDropDownItems?.map { it.value })
        assertEquals("OPEN", form.getValue("Status").value)
    }
}
