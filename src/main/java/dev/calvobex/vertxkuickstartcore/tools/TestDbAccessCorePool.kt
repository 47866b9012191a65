package dev.calvobex.vertxkuickstartcore.tools

import io.vertx.pgclient.PgPool

/** The one pool to the test database, set by the standard PG* environment variables. */
object TestDbAccessCorePool {
    private val testPool by lazy { PgPool.pool() }

    fun getPool(): PgPool = testPool
}
