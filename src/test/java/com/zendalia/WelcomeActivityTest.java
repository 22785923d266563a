/*
 * Checks under Robolectric that pressing the start button on the welcome screen records the
 * first-time flag in the shared preferences, opens the login screen and finishes the welcome
 * screen.
 */
package com.zendalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zendalia.activities.login.LoginActivity;
import com.zendalia.activities.login.WelcomeActivity;
import com.zendalia.preference.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void startNowMarksFirstTimeAndOpensLogin() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The preference wrapper reads the same store the activity writes to, so the flag can be
        // checked before and after the click.
        SharedPreference session = new SharedPreference(welcome);
        assertFalse(session.isFirstTimeLogged());

        welcome.findViewById(R.id.activity_welcome_BTN_startnow).performClick();

        assertTrue(session.isFirstTimeLogged());
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
