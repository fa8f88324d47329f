package com.selberix.objects;

import com.selberix.jdbc.CacheConnection;

/**
 * Stand-in for the Cache client library's database on a connection.
 */
public class CacheDatabase implements Database {

    private final CacheConnection connection;

    private CacheDatabase(CacheConnection connection) {
        this.connection = connection;
    }

    public static Database getDatabase(CacheConnection connection) {
        return new CacheDatabase(connection);
    }

    public void close() {
        connection.close();
    }

    public DatabaseUtilities utilities() {
        return new DatabaseUtilities(connection);
    }

    public CacheConnection getConnection() {
        return connection;
    }
}
