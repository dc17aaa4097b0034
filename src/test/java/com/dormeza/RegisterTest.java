/*
 * Drives the two-step registration under Robolectric through the JobTest helpers, then checks the
 * result in the UI and in the server's shared state. The first test follows the successful path:
 * mobile, the SMS code read back with server().lastSmsCode, a password, then the profile with a
 * gallery avatar, names, sex, category and a province, city and area chain. It ends by reading the
 * new member back while holding server().state. The second test meets each refusal in turn, ending
 * with a mobile that is already registered, so no session is stored.
 */
package com.dormeza;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.dormeza.activitys.AlreadyMainActivity;
import com.dormeza.activitys.PictureActivity;
import com.dormeza.activitys.RegisterActivity;
import com.dormeza.activitys.RegisterNextActivity;
import com.dormeza.gangxinapp.R;
import com.dormeza.stubserver.State;
import com.dormeza.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register (mobile, SMS code, password, then the profile with avatar, category and region). */
public class RegisterTest extends JobTest {

    @Test
    public void registerWithSmsCodeAndProfileCreatesMemberAndOpensMain() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        type(register, R.id.phone, "13800000009");
        click(register, R.id.getSMS);
        countdown(register);
        toast("验证码已发送！");
        // The code is taken from the server's record of the last SMS for this mobile, so the test
        // does not depend on how codes are generated.
        type(register, R.id.code, server().lastSmsCode("13800000009"));
        // The '&' and '+' must survive form encoding on the way to the server; the stored pwd is
        // compared with this exact string below.
        type(register, R.id.register_pwd, "ab&c+def");
        click(register, R.id.register_next);
        RegisterNextActivity next = next(RegisterNextActivity.class);

        // A photo is put in the gallery before the avatar dialog opens, so the grid in
        // PictureActivity has an item at position 0 to click.
        Device.gallery(Device.photo(new File(app().getCacheDir(), "DCIM/p1.jpg"), 0x3366cc));
        click(next, R.id.register_img);
        // Item 0 of the avatar dialog leads to PictureActivity; the second test uses item 1, which
        // starts another activity for a photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        PictureActivity picture = next(PictureActivity.class);
        ((GridView) picture.findViewById(R.id.picture_grid)).performItemClick(null, 0, 0);
        back(next, picture);
        crop(next);

        type(next, R.id.real_name, "孙丽");
        type(next, R.id.et_company_name, "宁波港钢");
        click(next, R.id.iv_womanman);
        // The stored ids nest. Category index 2 is stored as 3 and province index 3 as pro 4. City
        // index 1 then gives 402, and area index 0 gives 40201, each starting with its parent's
        // id.
        pick(next, R.id.pb_company, R.id.lv_company, 2);
        pick(next, R.id.province, R.id.lv_province, 3);
        pick(next, R.id.city, R.id.lv_city, 1);
        pick(next, R.id.area, R.id.lv_area, 0);
        assertEquals("宁波市", text(next, R.id.city));
        assertEquals("鄞州区", text(next, R.id.area));
        click(next, R.id.btn_register_submit);
        started(AlreadyMainActivity.class);
        assertTrue(ShadowToast.showedToast("注册成功"));
        // The member, uploads and sessions are read while holding the state's monitor, so they are
        // seen together.
        synchronized (server().state) {
            State.Member m = server().state.byMobile("13800000009");
            assertEquals("ab&c+def", m.pwd);
            assertEquals("孙丽 0 宁波港钢 3 4 402 40201", m.nickname + " " + m.sex + " " + m.company + " " + m.category
                    + " " + m.pro + " " + m.city + " " + m.area);
            // The avatar key must name a stored upload, which shows the cropped picture reached
            // the server.
            assertNotNull(server().state.uploads.get(m.avatar));
            // The session saved on the device must map to the new member's id, so the app is
            // signed in as that member.
            assertEquals(Integer.valueOf(m.id), server().state.sessions.get(new SPUtils(app()).takePlumSession()));
        }
    }

    @Test
    public void registrationRefusesEmptyFieldsWrongCodeAndTakenMobile() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        // With every field empty the code refusal comes first, so the code is checked before the
        // mobile.
        click(register, R.id.register_next);
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
        type(register, R.id.code, "123456");
        click(register, R.id.register_next);
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        type(register, R.id.phone, "13800000002");
        type(register, R.id.register_pwd, "abcdef");
        click(register, R.id.getSMS);
        countdown(register);
        toast("验证码已发送！");
        String code = server().lastSmsCode("13800000002");
        // Picks a code that surely differs from the one sent: 000001 if 000000 was sent, otherwise
        // 000000.
        type(register, R.id.code, code.equals("000000") ? "000001" : "000000");
        click(register, R.id.register_next);
        assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());
        // A wrong code must not move on to the profile screen.
        assertNull(shadowOf(app()).peekNextStartedActivity());

        // Opens the profile screen with the extras the first screen passes, so its checks are
        // tested without repeating step one.
        Intent data = new Intent(app(), RegisterNextActivity.class).putExtra("phoneNums", "13800000002").putExtra("pwd", "abcdef");
        RegisterNextActivity next = open(RegisterNextActivity.class, data);
        String[] refusals = {"姓名不能为空", "公司名称不能为空", "头像不能为空"};
        int[] fields = {R.id.real_name, R.id.et_company_name};
        // Each submit shows the next refusal, and then the matching field gets "x". The order is
        // therefore name, company, then avatar, which has no field to fill.
        for (int i = 0; i < refusals.length; i++) {
            click(next, R.id.btn_register_submit);
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) type(next, fields[i], "x");
        }
        // External storage is marked mounted before dialog item 1 is chosen; that item starts an
        // activity whose result is delivered by hand.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(next, R.id.register_img);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // A cancelled result must start nothing further, so no crop follows.
        shadowOf(next).receiveResult(shadowOf(next).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(next).peekNextStartedActivity());
        click(next, R.id.register_img);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Device.takePhoto(next);
        crop(next);
        click(next, R.id.btn_register_submit);
        assertEquals("经营类别不能为空", ShadowToast.getTextOfLatestToast());
        // Category, province and city are set but not the area, so the region check refuses.
        pick(next, R.id.pb_company, R.id.lv_company, 0);
        pick(next, R.id.province, R.id.lv_province, 0);
        pick(next, R.id.city, R.id.lv_city, 0);
        click(next, R.id.btn_register_submit);
        assertEquals("省市区需填写完整", ShadowToast.getTextOfLatestToast());
        pick(next, R.id.area, R.id.lv_area, 0);
        click(next, R.id.btn_register_submit);
        // With every field valid the server refuses, because 13800000002 already belongs to a
        // member.
        toast("该手机号已被注册！");
        // Choosing another province after the area makes the region check refuse again.
        pick(next, R.id.province, R.id.lv_province, 1);
        click(next, R.id.btn_register_submit);
        assertEquals("省市区需填写完整", ShadowToast.getTextOfLatestToast());
        // No refused attempt may leave a session on the device.
        assertNull(new SPUtils(app()).takePlumSession());
    }
}
