/*
 * Drives the settings screens against the server and checks each change both on the device and in
 * server().state. The first test runs in one signed-in session, and its order matters. The mobile
 * changes first, so the final server login uses 13811112222 with the new password. The second test
 * shows blacklist paging: 11 blocked members give 10 rows, then 11 after the footer. The third
 * test walks the refusals of the password and mobile screens and shows member 1 left unchanged.
 */
package com.dormeza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dormeza.activitys.AboutUsActivity;
import com.dormeza.activitys.AlreadyMainActivity;
import com.dormeza.activitys.DontDistrubActivity;
import com.dormeza.activitys.LoginActivity;
import com.dormeza.activitys.MyBlackListActivity;
import com.dormeza.activitys.PeopleDetailActivity;
import com.dormeza.activitys.ReviseNumber;
import com.dormeza.activitys.RevisePwd;
import com.dormeza.activitys.SettingActivity;
import com.dormeza.activitys.UpdateAppActivity;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;
import com.dormeza.views.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends JobTest {

    @Test
    public void settingsChangeMobileBlacklistQuietHoursVersionAndPassword() throws Exception {
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        main.findViewById(R.id.rl_setting).performClick();
        SettingActivity settings = next(SettingActivity.class);

        settings.findViewById(R.id.rl_revise_number).performClick();
        ReviseNumber number = next(ReviseNumber.class);
        type(number, R.id.newphone, "13811112222");
        number.findViewById(R.id.getSMS).performClick();
        countdown(number);
        toast("验证码已发送！");
        type(number, R.id.code, server().lastSmsCode("13811112222"));
        number.findViewById(R.id.confirm_revise_number).performClick();
        // The new mobile is confirmed in the server's member record, not only by the screen
        // closing.
        waitFor(() -> {
            synchronized (server().state) {
                return server().state.member(1).mobile.equals("13811112222");
            }
        });
        waitFor(number::isFinishing);

        settings.findViewById(R.id.rl_my_blackname).performClick();
        MyBlackListActivity black = next(MyBlackListActivity.class);
        ListView list = black.findViewById(R.id.blackListview);
        waitFor(() -> rows(list) >= 0);
        // Row 1 holds 赵敏, the member blocked before the test.
        assertEquals("赵敏", rowText(list, 1, R.id.people_name));
        get("/api.php?map=api_defriend_handle&fid=5&sta=0&plum_session_api=" + new SPUtils(main).takePlumSession());
        ListAdapter before = list.getAdapter();
        pull(list);
        // Checking for a different adapter ensures the two rows come from the refresh, not from
        // the adapter captured before.
        waitFor(() -> list.getAdapter() != before && rows(list) == 2);

        settings.findViewById(R.id.rl_dont_distrub).performClick();
        // The slide button toggles the global quiet mode; the saved flag follows each change, true
        // after the first click and false after the second.
        next(DontDistrubActivity.class).findViewById(R.id.slide_button).performClick();
        waitFor(() -> "已打开全局免打扰模式！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new SPUtils(main).takeDistrub());
        settings.findViewById(R.id.rl_dont_distrub).performClick();
        next(DontDistrubActivity.class).findViewById(R.id.slide_button).performClick();
        waitFor(() -> "已关闭全局免打扰模式！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, new SPUtils(main).takeDistrub());

        settings.findViewById(R.id.rl_aboutus).performClick();
        assertEquals("版本号：1.0.3", text(next(AboutUsActivity.class), R.id.tv_version));

        settings.findViewById(R.id.rl_version).performClick();
        // The ProgressDialog is skipped, so this waits for the dialog offering the update, which
        // confirm() accepts.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        confirm();
        UpdateAppActivity update = next(UpdateAppActivity.class);
        waitFor(update::isFinishing);
        // When finished, the update screen has started an install intent with the Android package
        // MIME type. The file it points to holds the downloaded body.
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("stand-in update package 1.0.4", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));

        settings.findViewById(R.id.rl_revise_pwd).performClick();
        RevisePwd pwd = next(RevisePwd.class);
        type(pwd, R.id.older, "123456");
        type(pwd, R.id.newpwd, "654321");
        type(pwd, R.id.confirmNewPwd, "654321");
        pwd.findViewById(R.id.confirm_revise).performClick();
        // A password change signs the user out: LoginActivity starts and the screens behind it
        // finish.
        waitFor(pwd::isFinishing);
        started(LoginActivity.class);
        assertTrue(settings.isFinishing() && main.isFinishing());
        // The server accepts the new mobile with the new password.
        assertTrue(get("/api.php?map=api_user_login&mobile=13811112222&pwd=654321").contains("plum_session_api"));
    }

    @Test
    public void blacklistLoadsMoreAndStartsAgainFromTheFirstPageAfterADetail() throws Exception {
        String session = session("13800000001");
        // Each pass adds a member and blocks it with sta=0, giving 11 blocked members with 赵敏, one
        // more than the first load shows.
        for (int id = 7; id < 17; id++) { // ten more blocked, after 赵敏
            member(id, "会员" + id);
            get("/api.php?map=api_defriend_handle&fid=" + id + "&sta=0&plum_session_api=" + session);
        }
        MyBlackListActivity black = open(MyBlackListActivity.class, null);
        XListView list = black.findViewById(R.id.blackListview);
        // The first load shows 10 rows, and the visible footer offers the rest.
        waitFor(() -> rows(list) == 10);
        assertEquals(View.VISIBLE, footer(list).getVisibility());
        footer(list).performClick();
        waitFor(() -> rows(list) == 11);
        tapRow(list, 11);
        // Returns from the detail with result code 0, which is RESULT_CANCELED. The list still
        // reloads from the first page, back to 10 rows with the footer shown.
        shadowOf(black).receiveResult(started(PeopleDetailActivity.class), 0, null);
        waitFor(() -> rows(list) == 10);
        assertEquals(View.VISIBLE, list.mFooterView.getVisibility());
    }

    @Test
    public void passwordAndMobileChangesRefuseWrongInput() throws Exception {
        session("13800000001");
        RevisePwd pwd = open(RevisePwd.class, null);
        type(pwd, R.id.older, "123456");
        type(pwd, R.id.newpwd, "654321");
        type(pwd, R.id.confirmNewPwd, "654322");
        pwd.findViewById(R.id.confirm_revise).performClick();
        // A mismatch shows the toast and empties the new-password field, hence nothing after the
        // '|'.
        assertEquals("两次输入的密码不一致|", ShadowToast.getTextOfLatestToast() + "|" + text(pwd, R.id.newpwd));
        type(pwd, R.id.older, "111111");
        type(pwd, R.id.newpwd, "654321");
        type(pwd, R.id.confirmNewPwd, "654321");
        pwd.findViewById(R.id.confirm_revise).performClick();
        // Matching new passwords with a wrong old one are refused by the server.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        ReviseNumber number = open(ReviseNumber.class, null);
        type(number, R.id.newphone, "12811112222");
        number.findViewById(R.id.getSMS).performClick();
        countdown(number);
        // 12811112222 is refused on the device: the server holds no code for it, so no request was
        // made.
        assertEquals("手机号码输入有误！", ShadowToast.getTextOfLatestToast());
        assertNull(server().lastSmsCode("12811112222"));
        type(number, R.id.newphone, "13811112222");
        number.findViewById(R.id.getSMS).performClick();
        countdown(number);
        waitFor(() -> server().lastSmsCode("13811112222") != null && "验证码已发送！".equals(ShadowToast.getTextOfLatestToast()));
        type(number, R.id.code, server().lastSmsCode("13811112222").equals("000000") ? "000001" : "000000");
        number.findViewById(R.id.confirm_revise_number).performClick();
        // A code that differs from the one sent is refused on the device, with the message ending
        // in '！'.
        assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());
        type(number, R.id.code, server().lastSmsCode("13811112222"));
        // The right code with a different mobile passes the device check but is refused by the
        // server, since the code was sent to 13811112222.
        type(number, R.id.newphone, "13811113333");
        number.findViewById(R.id.confirm_revise_number).performClick();
        toast("验证码错误");
        synchronized (server().state) {
            // None of the refused attempts changed member 1's mobile or password.
            assertEquals("13800000001|123456", server().state.member(1).mobile + "|" + server().state.member(1).pwd);
        }
    }
}
