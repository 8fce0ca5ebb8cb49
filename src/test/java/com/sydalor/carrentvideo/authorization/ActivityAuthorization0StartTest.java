package com.sydalor.carrentvideo.authorization;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sydalor.carrentvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityAuthorization0StartTest {

    @Test
    public void launcherShowsItsButtons() {
        ActivityAuthorization0Start activity = Robolectric.setupActivity(ActivityAuthorization0Start.class);
        for (int id : new int[]{R.id.llFirm, R.id.llPolitica, R.id.llCallNext, R.id.llVersion, R.id.llBtnStart}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.llProgress).getVisibility());
    }
}
