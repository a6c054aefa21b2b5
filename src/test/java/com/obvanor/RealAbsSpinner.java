package com.obvanor;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Robolectric's own AbsSpinner shadow fires onItemSelected inside setSelection; Android posts it after
 * layout. This shadow keeps Android's own code, so MyAdGallery sees the order a device gives.
 */
@Implements(AbsSpinner.class)
public class RealAbsSpinner extends ShadowAdapterView {
}
