/*
 * Reads and writes the devices table, one row per device keyed by its address. The constructor
 * opens a writable database once, and every method runs its SQL on that shared handle. Only
 * address, name, type and uuid are stored: query and queryAll copy those four columns into new
 * Device objects, so any other Device field keeps its default.
 */
package com.zalvaro.racersmartroom.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvaro.racersmartroom.model.Device;

import java.util.ArrayList;

public class DBManager {

    private DBOpenHelper helper;
    private SQLiteDatabase db;

    public DBManager(Context context) {
        helper = new DBOpenHelper(context);
        // The handle is opened here and reused by every later call, so creating a DBManager
        // creates or opens the database file immediately.
        db = helper.getWritableDatabase();
    }

    //insert
    public void insert(Device device) {
        // Values are positional and must follow the table's column order: address, name, type,
        // uuid. Because address is the primary key, inserting an address that already exists makes
        // execSQL throw an SQLException.
        db.execSQL("insert into devices values(?,?,?,?)", new Object[]{device.getAddress(),device.getName(),device.getType(),device.getUuid()});
    }

    //update
    public void update(Device device) {
        // Rows are matched on address, so this cannot change a device's address; an unknown
        // address updates no rows and raises no error.
        db.execSQL("update devices set name=?,type=?,uuid=? where address=?", new Object[]{device.getName(),device.getType(),device.getUuid(),device.getAddress()});
    }

    //delete
    public void delete(String address) {
        db.execSQL("delete from devices where address=?", new Object[]{address});
    }

    //query
    public Device query(String address) {
        Cursor cursor = db.rawQuery("select * from devices where address=?", new String[]{address});
        Device device = null;
        // Address is the primary key, so at most one row matches; when none does, device stays
        // null and null is returned.
        while(cursor.moveToNext()) {
            device = new Device();
            device.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            device.setName(cursor.getString(cursor.getColumnIndex("name")));
            device.setType(cursor.getInt(cursor.getColumnIndex("type")));
            device.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        }
        cursor.close();
        return device;
    }

    //queryAll
    public ArrayList<Device> queryAll() {
        ArrayList<Device> deviceList = new ArrayList<>();
        // An empty table yields an empty list, never null.
        Cursor cursor = db.rawQuery("select * from devices", null);
        while(cursor.moveToNext()) {
            Device device = new Device();
            device.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            device.setName(cursor.getString(cursor.getColumnIndex("name")));
            device.setType(cursor.getInt(cursor.getColumnIndex("type")));
            device.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            deviceList.add(device);
        }
        cursor.close();
        return deviceList;
    }

}
