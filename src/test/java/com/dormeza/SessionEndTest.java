/*
 * Checks the two ways a signed-in session ends: another login to the same account, and the server
 * dropping every session. Both finish the open screens and start LoginActivity with a boolean
 * extra ("other" or "again"). LoginActivity shows the matching notice when it opens with that
 * intent. Both also require the sign-out that assertSignedOut checks.
 */
package com.dormeza;

import android.content.Intent;

import com.dormeza.activitys.AlreadyMainActivity;
import com.dormeza.activitys.LoginActivity;
import com.dormeza.activitys.MyBlackListActivity;
import com.dormeza.activitys.SettingActivity;
import com.dormeza.gangxinapp.R;
import com.dormeza.service.OtherLoginService;
import com.dormeza.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionEndTest extends JobTest {

    @Test
    public void anotherLoginOfTheSameAccountKicksThisOneToLogin() throws Exception {
        Robolectric.setupService(OtherLoginService.class);
        try {
            AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
            // Waits until the IM client has a current user before the relay, so the other login
            // acts on a connected client.
            waitFor(() -> RongIMClient.getInstance().getCurrentUserId() != null);
            relay("13800000001");
            waitFor(main::isFinishing);
            Intent login = started(LoginActivity.class);
            // The "other" extra is what makes the login screen show the dialog checked below.
            assertTrue(login.getBooleanExtra("other", false));
            assertSignedOut();
            assertNull(RongIMClient.getInstance().getCurrentUserId());
            open(LoginActivity.class, login);
            assertEquals("该账号在另外一台设备进行了登录，请您重新登录！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // Clears the RongIMClient connection status listener even if an assertion fails, so it
            // cannot reach later tests.
            RongIMClient.setConnectionStatusListener(null);
        }
    }

    @Test
    public void anExpiredSessionReturnsToLoginWithTheNotice() throws Exception {
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        main.findViewById(R.id.rl_setting).performClick();
        SettingActivity settings = next(SettingActivity.class);
        synchronized (server().state) {
            // With no sessions left on the server, the blacklist screen's request is the next one
            // refused as expired.
            server().state.sessions.clear();
        }
        settings.findViewById(R.id.rl_my_blackname).performClick();
        MyBlackListActivity black = next(MyBlackListActivity.class);
        waitFor(black::isFinishing);
        // Every screen opened since login is finished, not only the blacklist.
        assertTrue(main.isFinishing() && settings.isFinishing());
        Intent login = started(LoginActivity.class);
        assertTrue(login.getBooleanExtra("again", false));
        assertSignedOut();
        open(LoginActivity.class, login);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Being signed out means no saved session, no token and no person.db database file.
     */
    private static void assertSignedOut() {
        assertNull(new SPUtils(app()).takePlumSession());
        assertNull(new SPUtils(app()).takeToken());
        assertFalse(app().getDatabasePath("person.db").exists());
    }
}
