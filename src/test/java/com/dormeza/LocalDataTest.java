package com.dormeza;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormeza.activitys.AlreadyMainActivity;
import com.dormeza.activitys.ChatSetting;
import com.dormeza.beans.PersonBean;
import com.dormeza.beans.SortModel;
import com.dormeza.db.DBHelper;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LocalDataTest extends AppTestBase {

    @Test
    public void signingInFillsTheLocalTablesAndPreferences() throws Exception {
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        PersonDBManager db = new PersonDBManager(main);
        waitFor(() -> db.queryFriends() == 2 && new SPUtils(main).takeToken() != null);
        PersonBean me = db.findPerson();
        assertEquals("1|张伟|上海市-上海市-浦东新区|钢材贸易", me.getId() + "|" + me.getNickname() + "|" + me.getP_name() + "-" + me.getC_name() + "-" + me.getA_name() + "|" + me.getCategory_name());
        SortModel note = db.findFriemdsAllInforById("2");
        assertEquals("娜姐|李娜|0|钢铁生产", note.getNickname_note() + "|" + note.getNickname() + "|" + note.getStatus() + "|" + note.getCategory());
        SPUtils sp = new SPUtils(main);
        assertEquals(me.getAvatar(), sp.takeUserAvatar());
        assertTrue(sp.takeSex());
        synchronized (server().state) {
            assertEquals(Integer.valueOf(1), server().state.tokens.get(sp.takeToken()));
        }
        Robolectric.buildActivity(AlreadyMainActivity.class).setup();
        waitFor(() -> db.findPerson() != null);
        assertEquals(1, db.query());

        sp.saveLaunchPic("/upload/launch.png");
        sp.clearSP();
        assertNull(sp.takePlumSession());
        assertEquals("/upload/launch.png", sp.takeLaunchPic());

        SQLiteDatabase orm = new DBHelper(main).getWritableDatabase();
        assertTrue(main.getDatabasePath("gangxin.db").exists());
        Cursor table = orm.rawQuery("select * from PersonBean", null);
        List<String> fields = new ArrayList<>();
        for (Field f : PersonBean.class.getDeclaredFields()) if (!Modifier.isStatic(f.getModifiers())) fields.add(f.getName());
        assertEquals(fields, Arrays.asList(table.getColumnNames()));
    }

    @Test
    public void chatSettingMirrorsAConversationsMuteInTheDoNotDisturbTable() throws Exception {
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        PersonDBManager db = new PersonDBManager(main);
        Intent lina = new Intent(main, ChatSetting.class).putExtra("id", "2");
        open(ChatSetting.class, lina).findViewById(R.id.toggleButton).performClick();
        waitFor(() -> db.findDontDistrub("2"));
        assertEquals(main.getString(R.string.do_not_chat), ShadowToast.getTextOfLatestToast());
        assertFalse(db.findDontDistrub("3"));
        ChatSetting again = open(ChatSetting.class, lina);
        again.findViewById(R.id.toggleButton).performClick();
        waitFor(() -> !db.findDontDistrub("2"));
        assertEquals(main.getString(R.string.yes_chat), ShadowToast.getTextOfLatestToast());
    }
}
