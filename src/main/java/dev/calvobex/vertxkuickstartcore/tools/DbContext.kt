package dev.calvobex.vertxkuickstartcore.tools

import io.vertx.sqlclient.SqlConnection

/** What each dbAction is handed: the connection it runs on. */
open class DbContext(val connection: SqlConnection)
