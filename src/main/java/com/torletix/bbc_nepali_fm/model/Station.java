/*
 * Holds one radio station's six text attributes, set once by the constructor and read back through
 * getters; no method reassigns them.
 */
package com.torletix.bbc_nepali_fm.model;

public class Station {
    /**
     * The frequency is also kept as text, and nothing is checked or parsed, so null passes
     * through.
     */
    private  String name,mhz,stream_url,id,icon_url,info;

    /**
     * Every parameter is a String, so swapped arguments still compile; callers must keep this
     * order.
     */
    public Station(String name, String mhz, String stream_url, String id, String icon_url, String info) {
        this.name = name;
        this.mhz = mhz;
        this.stream_url = stream_url;
        this.id = id;
        this.icon_url = icon_url;
        this.info = info;
    }

    public String getName() {
        return name;
    }

    public String getMhz() {
        return mhz;
    }

    public String getStream_url() {
        return stream_url;
    }

    public String getId() {
        return id;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getInfo() {
        return info;
    }
}
