package com.melnetro.android.database;

public class DatabaseConstants {

    /**
     * Raising this makes onUpgrade step each database file forward from its stored version.
     */
    public static final int DB_VERSION = 14;
}
