/*
 * Holds one audio entry in memory, one field per column of the audio table, except that favorite
 * is a boolean instead of text. All fields are set in the constructor; only the description has a
 * public setter.
 */
package com.zenberex.free.model;

public class ItemAudio{
    private String id;
    private String state;
    private String name;
    private String number;
    private String time;
    private String des;
    private String path;
    private boolean isFavorite;

    public ItemAudio(String id, String state, String name, String number, String time, String des, String path, boolean isFavorite) {
        this.id = id;
        this.state = state;
        this.name = name;
        this.number = number;
        this.time = time;
        this.des = des;
        this.path = path;
        this.isFavorite = isFavorite;
    }

    public String getId() {
        return id;
    }

    private void setFavorite() {
        this.isFavorite = !isFavorite;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getTime() {
        return time;
    }

    public String getDes() {
        return des;
    }

    public String getPath() {
        return path;
    }

    public boolean isFavorite() {
        return isFavorite;
    }
}
