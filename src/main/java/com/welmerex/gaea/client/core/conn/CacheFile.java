package com.welmerex.gaea.client.core.conn;

/**
 * Base type of a cached download record.
 */
public class CacheFile {
}
