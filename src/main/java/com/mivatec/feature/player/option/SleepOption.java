/*
 * Player option pairing an id and display name with a sleep timer length in minutes.
 */
package com.mivatec.feature.player.option;

public class SleepOption extends PlayerOption {

    private int minutes;

    public SleepOption(int optionId, String displayName, int minutes) {
        this.minutes = minutes;
        setId(optionId);
        setName(displayName);
    }

    public int getMinutes() {
        return minutes;
    }
}
