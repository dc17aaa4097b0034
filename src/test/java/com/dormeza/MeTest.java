/*
 * Walks a logged-in member through the me tab and the personal center, driving the screens by
 * clicks and following each screen the app starts with next. Replies come back asynchronously, so
 * every check that depends on them polls with waitFor instead of asserting at once. Each field
 * edited in the UI is then compared three ways: in the local person table, in the server's member
 * record and on a freshly opened center. Reads of server().state take its monitor, the same lock
 * avatar() uses.
 */
package com.dormeza;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.dormeza.activitys.AlreadyMainActivity;
import com.dormeza.activitys.ErWeiMaActivity;
import com.dormeza.activitys.PersonAreaActivity;
import com.dormeza.activitys.PersonCenterActivity;
import com.dormeza.activitys.PersonReviseNameActivity;
import com.dormeza.activitys.PictureActivity;
import com.dormeza.activitys.ReviseCompanyActivity;
import com.dormeza.activitys.ShuoMingActivity;
import com.dormeza.beans.PersonBean;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.stubserver.State;
import com.dormeza.utils.SPUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends JobTest {

    /**
     * Checks the unread count on the me tab, decodes the QR code screen's image and exits, which
     * must close both the main and the QR activity.
     */
    @Test
    public void meShowsUnreadBadgeAndQrCodeAndExits() throws Exception {
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        main.findViewById(R.id.tab_me).performClick();
        // The badge container turns visible only once the count has arrived, so its text is read
        // only after that.
        waitFor(() -> main.findViewById(R.id.rl_tiezi_nums).getVisibility() == View.VISIBLE);
        assertEquals("2", text(main, R.id.tv_me_no_read_nums));
        main.findViewById(R.id.rl_erweima).performClick();
        ErWeiMaActivity qr = next(ErWeiMaActivity.class);
        // The QR image is read back from the ImageView's drawable, so this cast needs the screen
        // to set a BitmapDrawable.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_erweima)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Pixels are copied with a stride equal to the width, one int per pixel, which is the
        // layout RGBLuminanceSource expects; HybridBinarizer then turns them into the black and
        // white image QRCodeReader decodes.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        // The code encodes "1", the same member id that avatar() and the state checks below use
        // for the logged-in member.
        assertEquals("1", new QRCodeReader().decode(image).getText());
        main.findViewById(R.id.rl_exit).performClick();
        confirm();
        // Both activities must be finishing, so exit has to close the QR screen that is still open
        // as well, not only main.
        waitFor(() -> main.isFinishing() && qr.isFinishing());
    }

    /**
     * Edits name, sex, area, company, type and description one by one, each through its own screen
     * or dialog, and then checks all three stores.
     */
    @Test
    public void personCenterSavesEachFieldToServerAndLocalTable() throws Exception {
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        main.findViewById(R.id.rl_mecenter).performClick();
        PersonCenterActivity center = next(PersonCenterActivity.class);
        // The area before any edit, so the later assertion proves that picking a new one changed
        // it.
        assertEquals("上海市-上海市-浦东新区", text(center, R.id.person_area));

        center.findViewById(R.id.person_layout_name).performClick();
        PersonReviseNameActivity name = next(PersonReviseNameActivity.class);
        // A space and an ampersand in the name check that it reaches the server and comes back
        // unchanged.
        type(name, R.id.name, "张伟 & 子");
        name.findViewById(R.id.img_right).performClick();
        waitFor(name::isFinishing);
        // The center's text is asserted only after back, once the child screen has finished
        // saving.
        back(center, name);
        assertEquals("张伟 & 子", text(center, R.id.person_name));

        center.findViewById(R.id.person_layout_sex).performClick();
        // Item 0 of the sex dialog is expected to show 女 and to be stored as 0, as in the expected
        // row below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> text(center, R.id.person_sex).equals("女"));

        center.findViewById(R.id.person_layout_area).performClick();
        PersonAreaActivity area = next(PersonAreaActivity.class);
        // List positions 2, 1 and 0 of province, city and area are expected to give 广东省-深圳市-南山区.
        pick(area, R.id.province, R.id.lv_province, 2);
        pick(area, R.id.city, R.id.lv_city, 1);
        pick(area, R.id.area, R.id.lv_area, 0);
        area.findViewById(R.id.img_right).performClick();
        waitFor(area::isFinishing);
        back(center, area);
        assertEquals("广东省-深圳市-南山区", text(center, R.id.person_area));

        center.findViewById(R.id.person_layout_company).performClick();
        ReviseCompanyActivity company = next(ReviseCompanyActivity.class);
        type(company, R.id.company, "深圳宝联钢贸");
        company.findViewById(R.id.img_right).performClick();
        waitFor(company::isFinishing);
        back(center, company);

        center.findViewById(R.id.person_layout_type).performClick();
        // Item 2 of the type dialog shows 物流运输 and is stored as category 3 in the expected row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> text(center, R.id.person_type).equals("物流运输"));

        center.findViewById(R.id.person_layout_shuoming).performClick();
        ShuoMingActivity des = next(ShuoMingActivity.class);
        type(des, R.id.et_shuoming, "专做华南市场");
        des.findViewById(R.id.save_shuoming).performClick();
        waitFor(des::isFinishing);
        back(center, des);
        assertEquals("专做华南市场", text(center, R.id.person_shuoming));

        PersonBean local = new PersonDBManager(center).findPerson();
        // One pipe-joined row, in the order nickname, sex, pro, city, area, company, category,
        // des, is compared against both the local table and server member 1, so any single wrong
        // field shows up in one diff.
        String expected = "张伟 & 子|0|3|302|30201|深圳宝联钢贸|3|专做华南市场";
        assertEquals(expected, local.getNickname() + "|" + local.getSex() + "|" + local.getPro() + "|" + local.getCity() + "|" + local.getArea()
                + "|" + local.getCompany() + "|" + local.getCategory() + "|" + local.getDes());
        synchronized (server().state) {
            State.Member m = server().state.member(1);
            assertEquals(expected, m.nickname + "|" + m.sex + "|" + m.pro + "|" + m.city + "|" + m.area + "|" + m.company + "|" + m.category + "|" + m.des);
        }
        // The sex flag in shared preferences reads false after 女 was picked.
        assertEquals(false, new SPUtils(center).takeSex());
        main.findViewById(R.id.rl_mecenter).performClick();
        // A second center opened from main has to rebuild all six shown fields from stored data,
        // not from the instance that was edited.
        PersonCenterActivity again = next(PersonCenterActivity.class);
        assertEquals("张伟 & 子|女|广东省-深圳市-南山区|深圳宝联钢贸|物流运输|专做华南市场", text(again, R.id.person_name) + "|" + text(again, R.id.person_sex) + "|"
                + text(again, R.id.person_area) + "|" + text(again, R.id.person_company) + "|" + text(again, R.id.person_type) + "|" + text(again, R.id.person_shuoming));
    }

    /**
     * Sets the avatar twice, once from the gallery picker and once from the camera after a
     * cancelled try, and checks that each goes through the crop step and gets uploaded.
     */
    @Test
    public void avatarFromPickerOrCameraIsCroppedAndUploaded() throws Exception {
        // External storage must read as mounted for the picker and the camera to find the DCIM
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The gallery holds this single photo, so grid position 0 in the picker is this file.
        Device.gallery(Device.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg"), 0x884400));
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        main.findViewById(R.id.rl_mecenter).performClick();
        PersonCenterActivity center = next(PersonCenterActivity.class);

        center.findViewById(R.id.head_img_layout).performClick();
        // Item 0 of the head dialog opens the picture picker, and item 1 further down opens the
        // camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        PictureActivity picture = next(PictureActivity.class);
        ((GridView) picture.findViewById(R.id.picture_grid)).performItemClick(null, 0, 0);
        back(center, picture);
        // The crop step has to finish before the server's avatar path is read.
        crop(center);
        String first = avatar();

        center.findViewById(R.id.head_img_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The camera request is answered with RESULT_CANCELED and no data, and after that nothing
        // else may be started, so a cancelled shot never reaches the crop step.
        shadowOf(center).receiveResult(shadowOf(center).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(center).peekNextStartedActivity());
        center.findViewById(R.id.head_img_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Device.takePhoto(center);
        crop(center);
        String second = avatar();
        // The second upload must give a new server path; an equal path would mean the camera photo
        // was not stored.
        assertTrue(!first.equals(second));
        // The local table and the preferences both keep the full address, the server's base URL
        // followed by the stored path.
        assertEquals(server().baseUrl() + second, new PersonDBManager(center).findPerson().getAvatar());
        assertEquals(server().baseUrl() + second, new SPUtils(center).takeUserAvatar());
    }

    /**
     * The center must still open and show the nickname for a member whose record here sets only an
     * id and a name.
     */
    @Test
    public void personCenterOpensForMemberWithoutPicture() throws Exception {
        member(7, "会员7");
        AlreadyMainActivity main = loginAndOpenMain("13700000017").get();
        main.findViewById(R.id.rl_mecenter).performClick();
        assertEquals("会员7", text(next(PersonCenterActivity.class), R.id.person_name));
    }

    /**
     * Returns member 1's avatar path as the server holds it, read under the state lock.
     */
    private static String avatar() {
        synchronized (server().state) {
            return server().state.member(1).avatar;
        }
    }
}
