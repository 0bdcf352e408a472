package com.mivatec.feature.player.option;

/**
 * One choice of a player sheet (speed or sleep timer): an id and the name shown in the list.
 */
public class PlayerOption {

    private int id;

    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
