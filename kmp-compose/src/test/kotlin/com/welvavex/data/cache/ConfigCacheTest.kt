package com.welvavex.data.cache

import org.junit.Test
import tables.forms.AttributeDefinition
import tables.workflow.DomainItemType
import kotlin.test.assertEquals
import kotlin.test.assertNull

class ConfigCacheTest {
    private fun type(id: String, description: String) = DomainItemType(id, id, description, "form1", null, null, null, null, null, null)

    private fun field(id: String, column: String, order: Long, parent: String? = null) = AttributeDefinition(
        id, "form1", null, column, column, "FieldTypeString", null, false, false, false, null, order, null, parent,
    )

    @Test
    fun cachedConfigurationIsReadAgainOnlyAfterTheCachesAreCleared() {
        val db = ConfigCacheStub.inMemoryConfigDatabase()
        val cache = ConfigCacheStub(db)
        assertNull(cache.domainItemTypeCache["wo"])

        db.domainItemTypeQueries.insertOrReplace(type("wo", "Work order"))
        assertEquals("Work order", cache.domainItemTypeCache["wo"]?.description) // a missing key is looked up again

        db.domainItemTypeQueries.insertOrReplace(type("wo", "Job"))
        assertEquals("Work order", cache.domainItemTypeCache["wo"]?.description)
        ClearableCache.clearCaches()
        assertEquals("Job", cache.domainItemTypeCache["wo"]?.description)
    }

    @Test
    fun aFormsFieldsComeInDisplayOrderWithTheirChildFields() {
        val db = ConfigCacheStub.inMemoryConfigDatabase()
        listOf(field("b", "second", 2), field("a", "first", 1), field("c", "child", 1, parent = "b"))
            .forEach { db.attributeDefinitionQueries.insertOrReplace(it) }
        val fields = ConfigCacheStub(db).formDefinitionAttributeDefinitionsCache["form1"]!!
        assertEquals(listOf("first", "second"), fields.keys.toList())
        assertEquals(listOf("child"), fields.getValue("second").children?.map { it.columnName })
    }
}
