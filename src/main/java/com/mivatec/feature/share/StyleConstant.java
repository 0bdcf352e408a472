/*
 * Defines the numbered share card styles and colours as enums, each carrying an integer value.
 */
package com.mivatec.feature.share;

public class StyleConstant {

    public enum Style {
        TEXT_1(1),
        TEXT_2(2),
        TEXT_3(3),
        TEXT_4(4),
        IMAGE_5(5),
        IMAGE_6(6);
        public int value;

        /**
         * Compares by the stored value, so only the two styles numbered 5 and 6 count as image
         * styles.
         */
        public boolean isImageStyle() {
            return value == IMAGE_5.value
                    || value == IMAGE_6.value;
        }

        Style(int value) {
            this.value = value;
        }
    }

    public enum Color {
        COLOR_1(1),
        COLOR_2(2),
        COLOR_3(3),
        COLOR_4(4),
        COLOR_5(5);

        public int value;
        Color(int value) {
            this.value = value;
        }
    }

}
