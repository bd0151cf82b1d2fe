/*
 * Opens the device.db database at schema version 1. The first time it is opened, onCreate builds
 * the devices table, with address as the primary key and name, type and uuid as further columns.
 */
package com.zalvaro.racersmartroom.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context) {
        super(context, "device.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table devices (address varchar(18) primary key, name varchar(20), type integer, uuid varchar(40))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }
}
