/*
 * Exercises IntegrationTestDbAccessCore against the shared test pool. Each test brackets its work
 * with begin() and end(), and queries in between go through inTransaction and withConnection. The
 * tests check that rows written inside one span are gone by the next.
 */
package dev.calvobex.vertxkuickstartcore.tools

import io.vertx.kotlin.sqlclient.executeAwait
import io.vertx.sqlclient.Tuple
import kotlinx.coroutines.runBlocking
import kotlin.test.*

class IntegrationTestDbAccessCoreTest {
    private val dbTestyCore = IntegrationTestDbAccessCore()

    init { // outside begin(), or the rollback drops it
        runBlocking { TestDbAccessCorePool.getPool().query("CREATE TABLE IF NOT EXISTS note (t TEXT)").executeAwait() }
    }

    private suspend fun writeTwo() = dbTestyCore.inTransaction(::DbContext) {
        it.connection.preparedQuery("INSERT INTO note VALUES ($1), ($2)").executeAwait(Tuple.of("a", "b"))
    }

    private suspend fun count() = dbTestyCore.withConnection(::DbContext) {
        it.connection.query("SELECT count(*) FROM note").executeAwait().first().getLong(0)
    }

    @Test fun readsBackWhatItWrote() = runBlocking {
        dbTestyCore.begin(); writeTwo()
        // count() sees both rows written earlier in the same begin() span, before end() runs.
        assertEquals(2L, count())
        dbTestyCore.end()
    }

    @Test fun endRollsBack() = runBlocking {
        dbTestyCore.begin(); writeTwo(); dbTestyCore.end()
        // A fresh span finds the table empty, which shows end() discarded the earlier insert.
        dbTestyCore.begin()
        assertEquals(0L, count())
        dbTestyCore.end()
    }

    @Test fun withConnectionNeedsBegin() = runBlocking {
        dbTestyCore.begin(); dbTestyCore.end()
        // Once end() has run, count() must fail with exactly this message.
        assertEquals("Must call begin() first", assertFailsWith<Exception> { count() }.message)
    }
}
