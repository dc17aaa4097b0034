/*
 * Checks the local data the main screen writes after login. This covers the friends table, the
 * saved avatar and sex in preferences, and the gangxin.db columns, which must match PersonBean's
 * instance fields. It also checks ChatSetting's toggle, which adds or removes a conversation's row
 * in the do-not-disturb table.
 */
package com.dormeza;

import android.content.Intent;
import android.database.Cursor;

import com.dormeza.activitys.ChatSetting;
import com.dormeza.beans.PersonBean;
import com.dormeza.beans.SortModel;
import com.dormeza.db.DBHelper;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The friends table and preferences the main screen fills, gangxin.db from PersonBean; ChatSetting's mirror. */
public class LocalDataTest extends JobTest {

    @Test
    public void mainFillsFriendRowsAndPreferencesAndGangxinDbHoldsPersonBean() throws Exception {
        SPUtils sp = new SPUtils(app());
        // Sex is saved as false first, so reading true afterwards shows that the main screen
        // overwrote it from the profile.
        sp.saveSex(false);
        loginAndOpenMain("13800000001");
        PersonDBManager db = new PersonDBManager(app());
        waitFor(() -> db.queryFriends() == 2);
        // Friend "2" carries a note name alongside the nickname. Both, together with the status
        // and category, come from the friend list the main screen stored.
        SortModel note = db.findFriemdsAllInforById("2");
        assertEquals("娜姐|李娜|0|钢铁生产", note.getNickname_note() + "|" + note.getNickname() + "|" + note.getStatus() + "|" + note.getCategory());
        assertEquals(db.findPerson().getAvatar(), sp.takeUserAvatar());
        assertTrue(sp.takeSex());

        // The query runs on a connection opened through DBHelper. The file check then shows that
        // this helper's database is gangxin.db.
        Cursor table = new DBHelper(app()).getWritableDatabase().rawQuery("select * from PersonBean", null);
        assertTrue(app().getDatabasePath("gangxin.db").exists());
        List<String> fields = new ArrayList<>();
        // Static fields are skipped. The column names must equal the remaining fields in the order
        // getDeclaredFields returns them.
        for (Field f : PersonBean.class.getDeclaredFields()) if (!Modifier.isStatic(f.getModifiers())) fields.add(f.getName());
        assertEquals(fields, Arrays.asList(table.getColumnNames()));
    }

    /**
     * Each click runs on a freshly opened ChatSetting for conversation "2". The first click adds
     * the mute row and the second removes it. Each click shows its own toast, and conversation "3"
     * is never touched.
     */
    @Test
    public void chatSettingMirrorsAConversationsMuteInTheDoNotDisturbTable() throws Exception {
        loginAndOpenMain("13800000001");
        PersonDBManager db = new PersonDBManager(app());
        Intent lina = new Intent(app(), ChatSetting.class).putExtra("id", "2");
        click(open(ChatSetting.class, lina), R.id.toggleButton);
        waitFor(() -> db.findDontDistrub("2"));
        assertEquals(app().getString(R.string.do_not_chat), ShadowToast.getTextOfLatestToast());
        assertFalse(db.findDontDistrub("3"));
        click(open(ChatSetting.class, lina), R.id.toggleButton);
        waitFor(() -> !db.findDontDistrub("2"));
        assertEquals(app().getString(R.string.yes_chat), ShadowToast.getTextOfLatestToast());
    }
}
