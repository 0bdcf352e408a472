/*
 * Player option pairing an id and display name with a playback speed value.
 */
package com.mivatec.feature.player.option;

public class SpeedOption extends PlayerOption {

    private float speed;

    public SpeedOption(int optionId, String displayName, float speed) {
        this.speed = speed;
        setId(optionId);
        setName(displayName);
    }

    public float getSpeed() {
        return speed;
    }

}
