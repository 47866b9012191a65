package dev.calvobex.vertxkuickstartcore.tools

import io.vertx.sqlclient.SqlConnection

/** How a service reaches its database; a test swaps in IntegrationTestDbAccessCore. */
interface DbAccessCore {
    suspend fun <T, A : DbContext> withConnection(
        dbContextInit: (SqlConnection) -> A,
        dbAction: suspend (dbContext: A) -> T
    ): T

    suspend fun <T, A : DbContext> inTransaction(
        dbContextInit: (SqlConnection) -> A,
        dbAction: suspend (dbContext: A) -> T
    ): T
}
