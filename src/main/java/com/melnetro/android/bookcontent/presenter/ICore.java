/*
 * Marker interface shared by the pay and publication presenter interfaces.
 */
package com.melnetro.android.bookcontent.presenter;

public interface ICore {
}
