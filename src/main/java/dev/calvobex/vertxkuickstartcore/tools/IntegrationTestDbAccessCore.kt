package dev.calvobex.vertxkuickstartcore.tools

import io.vertx.kotlin.sqlclient.getConnectionAwait
import io.vertx.sqlclient.SqlConnection
import io.vertx.sqlclient.Transaction

/**
 * Makes integration tests easy.
 * Here's a standard integration test boilerplate for using IntegrationTestDbAccessCore:
 * ```
 * private val dbTestyCore = IntegrationTestDbAccessCore()
 *
 * @BeforeEach
 * suspend fun setupDb() {
 *     UserService.dbCore = dbTestyCore
 *     dbTestyCore.begin()
 * }
 *
 * @AfterEach
 * suspend fun rollbackDb() {
 *     dbTestyCore.end()
 * }
 * ```
 *
 */
class IntegrationTestDbAccessCore: DbAccessCore {
    var connection: SqlConnection? = null
    var transaction: Transaction? = null

    suspend fun begin() {
        val pool = TestDbAccessCorePool.getPool()
        connection = pool.getConnectionAwait()
        transaction = connection?.begin()
    }

    suspend fun end() {
        try {
            // Rolling back instead of committing discards everything the test wrote.
            transaction?.rollback()
            connection?.close()
        } catch (e: Exception) {
            // well, too bad
        }
        // Cleared even when rollback or close throws, so withConnection fails again until the next
        // begin().
        connection = null
        transaction = null
    }

    override suspend fun <T, A : DbContext> withConnection(
        dbContextInit: (SqlConnection) -> A,
        dbAction: suspend (dbContext: A) -> T
    ): T {
        // Every call shares the one connection from begin(), so all test writes sit in its
        // transaction; calling before begin() or after end() throws.
        return if (connection != null) {
            dbAction(dbContextInit(connection!!))
        } else {
            throw Exception("Must call begin() first")
        }
    }

    override suspend fun <T, A : DbContext> inTransaction(
        dbContextInit: (SqlConnection) -> A,
        dbAction: suspend (dbContext: A) -> T
    ): T {
        /*
         * Since we are already explicitly wrapping the test method in a transaction,
         * we do not need another transaction here
         */
        return withConnection(dbContextInit, dbAction)
    }
}
