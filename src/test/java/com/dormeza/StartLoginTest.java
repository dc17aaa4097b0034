/*
 * Checks the start, login, password-recovery and preference-clearing paths against the server,
 * mostly through JobTest helpers. Launch is checked in two runs: the first shows the bundled
 * picture and saves the server's launch URL, and the second no longer uses the drawable. Login and
 * password recovery are driven to their refusals and then to success, and server().state is read
 * under its lock to show what changed. The last test shows which SPUtils values clearSP keeps.
 */
package com.dormeza;

import android.os.Looper;
import android.view.View;

import com.dormeza.activitys.AlreadyMainActivity;
import com.dormeza.activitys.GetPwdActivity;
import com.dormeza.activitys.LaunchActivity;
import com.dormeza.activitys.LoginActivity;
import com.dormeza.gangxinapp.R;
import com.dormeza.service.OtherLoginService;
import com.dormeza.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in and finding the password again, with their refusals. */
public class StartLoginTest extends JobTest {

    @Test
    public void startShowsLaunchPictureThenMainWhichSendsNewUserToLogin() {
        LaunchActivity launch = open(LaunchActivity.class, null);
        View picture = launch.findViewById(R.id.lauch_img);
        // Before any launch picture is saved, the bundled launcher drawable is the background.
        assertEquals(R.drawable.launcher, shadowOf(picture.getBackground()).getCreatedFromResId());
        waitFor(() -> !new SPUtils(app()).takeLaunchPic().isEmpty());
        // The saved launch picture is the server's base URL plus the path in state.launch.
        assertEquals(server().baseUrl() + server().state.launch, new SPUtils(app()).takeLaunchPic());
        // Nothing starts until main-looper time moves on.
        assertNull(shadowOf(app()).peekNextStartedActivity());

        // Advancing the main looper by 2 seconds makes the launch screen move to main.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        AlreadyMainActivity noSession = next(AlreadyMainActivity.class);
        assertTrue(launch.isFinishing());
        // Main starts OtherLoginService, and then, with no session, sends the user to login.
        assertEquals(OtherLoginService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        started(LoginActivity.class);
        assertTrue(noSession.isFinishing());

        LaunchActivity again = open(LaunchActivity.class, null);
        // With a picture URL saved, the second launch does not set the drawable as background.
        assertNull(again.findViewById(R.id.lauch_img).getBackground());
    }

    @Test
    public void loginStoresSessionAndOpensMain() {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.account, "13800000001");
        type(login, R.id.pwd, "123456");
        click(login, R.id.login);
        started(AlreadyMainActivity.class);
        assertTrue(ShadowToast.showedToast("登录成功"));
        String session = new SPUtils(app()).takePlumSession();
        synchronized (server().state) {
            // The saved session maps to member 1, the owner of 13800000001.
            assertEquals(Integer.valueOf(1), server().state.sessions.get(session));
        }
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsWrongPasswordMessage() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.login);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.account, "13800000001");
        click(login, R.id.login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.pwd, "654321");
        click(login, R.id.login);
        toast("密码错误");
        // After the failed attempt the button shows 登录 again, and neither a session nor a new
        // screen is left.
        assertEquals("登录", text(login, R.id.login));
        assertNull(new SPUtils(app()).takePlumSession());
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void getPwdChecksSmsCodeThenChangesPasswordOnServer() {
        GetPwdActivity getPwd = open(GetPwdActivity.class, null);
        type(getPwd, R.id.phone, "13800000002");
        type(getPwd, R.id.code, "123456");
        type(getPwd, R.id.register_pwd, "654321");
        click(getPwd, R.id.register_next);
        // A code typed before any was requested is refused.
        assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());

        click(getPwd, R.id.getSMS);
        countdown(getPwd);
        toast("验证码已发送！");
        String code = server().lastSmsCode("13800000002");
        // Picks a code that surely differs from the one sent, so the check fails.
        type(getPwd, R.id.code, code.equals("000000") ? "000001" : "000000");
        click(getPwd, R.id.register_next);
        assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());
        type(getPwd, R.id.code, code);
        type(getPwd, R.id.register_pwd, "12345");
        click(getPwd, R.id.register_next);
        // Five characters fall outside the 6 to 20 allowed.
        assertEquals("密码必须是6-20位", ShadowToast.getTextOfLatestToast());
        type(getPwd, R.id.register_pwd, "65&4+321");
        // Changing the mobile to 13800000001 after the code went to 13800000002 makes the server
        // refuse. Both passwords stay 123456.
        type(getPwd, R.id.phone, "13800000001");
        click(getPwd, R.id.register_next);
        toast(app().getString(R.string.revise_lose));
        synchronized (server().state) {
            assertEquals("123456|123456", server().state.byMobile("13800000001").pwd + "|" + server().state.byMobile("13800000002").pwd);
        }

        type(getPwd, R.id.phone, "13800000002");
        click(getPwd, R.id.register_next);
        // Success finishes the screen. The new password, with its '&' and '+', is then stored and
        // works for login.
        waitFor(getPwd::isFinishing);
        toast(app().getString(R.string.revise_success));
        synchronized (server().state) {
            assertEquals("65&4+321", server().state.byMobile("13800000002").pwd);
        }
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.account, "13800000002");
        type(login, R.id.pwd, "65&4+321");
        click(login, R.id.login);
        started(AlreadyMainActivity.class);
    }

    @Test
    public void clearSpEmptiesUserDataButKeepsLaunchPicture() {
        SPUtils sp = new SPUtils(app());
        sp.savePlumSession("s");
        sp.saveToken("t");
        sp.saveUserAvatar("a");
        sp.saveSex(false);
        sp.saveDistrub(true);
        sp.saveLaunchPic("http://pic");
        // clearSP keeps the launch picture but resets the user values. The session, token and
        // avatar read null, sex reads true although false was saved, and the quiet flag reads
        // false.
        sp.clearSP();
        assertNull(sp.takePlumSession());
        assertNull(sp.takeToken());
        assertNull(sp.takeUserAvatar());
        assertTrue(sp.takeSex());
        assertFalse(sp.takeDistrub());
        assertEquals("http://pic", sp.takeLaunchPic());
    }
}
