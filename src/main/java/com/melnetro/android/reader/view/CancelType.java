/*
 * Says which pending page turn the model should cancel when a drag is rolled back.
 */
package com.melnetro.android.reader.view;

public enum CancelType {
    CANCEL_TURN_NEXT,
    CANCEL_TURN_PRE
}
