/*
 * Builds ArrearageActivity straight through Robolectric, with no login or server, and checks that
 * its back button finishes it.
 */
package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brivibex.caiyunguanjia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArrearageTest {

    /** The arrears screen (launched by the host) has only its back button. */
    @Test
    public void theArrearsScreenClosesWithBack() {
        // No extras are given, so the screen must set up from an empty intent.
        ArrearageActivity arrears = Robolectric.buildActivity(ArrearageActivity.class, new Intent()).setup().get();
        arrears.findViewById(R.id.back).performClick();
        assertTrue(arrears.isFinishing());
    }
}
