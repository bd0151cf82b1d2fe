package com.zalvaro.racersmartroom.model;

/**
 * A room controller, as saved in the devices table (address, name, type, uuid) and shown in the
 * lists. status: -1 not saved yet, 0 saved but not seen, 1 seen by the last scan. conn: GATT is
 * connected. signal: the last RSSI.
 */
public class Device {
    private String address;
    private String name;
    private int type;
    private String uuid;
    private int status;
    private boolean conn;
    private int signal;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isConn() {
        return conn;
    }

    public void setConn(boolean conn) {
        this.conn = conn;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }
}
