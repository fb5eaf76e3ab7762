/*
 * Checks the splash screen: it shows the loading image, starts the login screen about two seconds
 * later and then finishes. Closing it within that delay must start nothing.
 */
package com.valvivo.borrowmanagement;

import android.content.Intent;
import android.widget.ImageView;

import com.valvivo.borrowmanagement.activity.LoginActivity;
import com.valvivo.borrowmanagement.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the launcher screen, then the login screen, printing
 * what each shows.
 */
public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void splashThenLoginAfterTwoSeconds() {
        long start = System.currentTimeMillis();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView image = welcome.findViewById(R.id.iv_welcome);
        assertEquals(R.drawable.loading, shadowOf(image.getBackground()).getCreatedFromResId());
        System.out.println("WelcomeActivity shows the splash image R.drawable.loading");

        Intent next = waitForStarted(welcome);
        // 1900 ms leaves 100 ms of slack below the two-second delay for clock granularity.
        assertTrue(System.currentTimeMillis() - start >= 1900);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        waitFor(welcome::isFinishing);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        System.out.println("LoginActivity shows " + shownTexts(login.getWindow().getDecorView()));
    }

    @Test
    public void leavingWithinTheDelayOpensNoLogin() throws Exception {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        controller.pause().stop();
        // 2500 ms is past the two-second delay, so a start that pausing and stopping failed to
        // cancel would have fired by now.
        Thread.sleep(2500);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
