package com.cmcm.orion.picks.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PicksInterstitialActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void buildsItsLayoutAndFinishes() {
        PicksInterstitialActivity a = Robolectric.buildActivity(PicksInterstitialActivity.class).setup().get();
        // 720 px less 16 dp (32 px), at 1.9:1, 10 dp (20 px) below the icon row
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) a.findViewById(2131296340).getLayoutParams();
        assertEquals(688, lp.width);
        assertEquals(362, lp.height);
        assertEquals(20, lp.topMargin);
        assertTrue(a.isFinishing());
    }
}
