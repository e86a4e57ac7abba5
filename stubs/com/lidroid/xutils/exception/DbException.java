/*
 * Stand-in for xUtils 2 DbException: a checked exception wrapping SQLite and mapping errors of
 * DbUtils. Written from the project's callers.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(Throwable cause) {
        super(cause);
    }
}
