/*
 * Holds a single points count with a getter and setter.
 */
package com.mivatec.feature.mall.a;

public class Points {
    private int points;

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
