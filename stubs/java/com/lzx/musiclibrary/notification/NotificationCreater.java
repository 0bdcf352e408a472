/*
 * Stand-in for the lzx MusicLibrary audio player library (com.lzx.musiclibrary), which no registry
 * serves: a small replacement written from the calls this project makes. How the player's system
 * notification is made: whether there is one, and the activity a tap on it opens.
 */
package com.lzx.musiclibrary.notification;

public class NotificationCreater {
    private final String targetClass;
    private final boolean createSystemNotification;

    private NotificationCreater(Builder builder) {
        targetClass = builder.targetClass;
        createSystemNotification = builder.createSystemNotification;
    }

    public String getTargetClass() {
        return targetClass;
    }

    public boolean isCreateSystemNotification() {
        return createSystemNotification;
    }

    public static class Builder {
        private String targetClass;
        private boolean createSystemNotification;

        public Builder setTargetClass(String targetClass) {
            this.targetClass = targetClass;
            return this;
        }

        public Builder setCreateSystemNotification(boolean createSystemNotification) {
            this.createSystemNotification = createSystemNotification;
            return this;
        }

        public NotificationCreater build() {
            return new NotificationCreater(this);
        }
    }
}
