package com.selberix.objects;

import com.selberix.jdbc.CacheConnection;

/**
 * Stand-in for the Cache client library's database handle (not served here).
 */
public interface Database {

    void close() throws Exception;

    DatabaseUtilities utilities();

    CacheConnection getConnection();
}
