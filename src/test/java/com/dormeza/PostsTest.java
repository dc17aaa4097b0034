/*
 * Tests the post lists, a post's detail screen, publishing with pictures and the comment row
 * adapter against server(). The list helpers work as a set: list finds the XListView, row renders
 * adapter position i + 1 so that position 0 is never read as a post, names collects the poster
 * name of each row, and loaded waits for a new adapter instance, which marks a finished first
 * load, refresh or filter. filter and fromMain call loaded so that callers always get a settled
 * list. Every read of server().state takes its lock.
 */
package com.dormeza;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.dormeza.activitys.AlreadyMainActivity;
import com.dormeza.activitys.FaTieActivity;
import com.dormeza.activitys.PhotosActivity;
import com.dormeza.activitys.PictureActivity;
import com.dormeza.activitys.TieZiBigPicActivity;
import com.dormeza.activitys.TieZiDetailActivity;
import com.dormeza.activitys.TieZiListActivity;
import com.dormeza.adapter.CommentListAdapter;
import com.dormeza.beans.CommentBean;
import com.dormeza.beans.Reply;
import com.dormeza.gangxinapp.R;
import com.dormeza.stubserver.State;
import com.dormeza.views.XListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostsTest extends JobTest {

    /**
     * Checks which posters each list type shows, a like on one's own post, a single member's list,
     * and province, city and company filters on the all list.
     */
    @Test
    public void postsListsOfEachTypeWithFiltersAndLike() throws Exception {
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        TieZiListActivity mine = fromMain(main, R.id.rl_mepublish);
        assertEquals("[张伟, 张伟, 张伟]", names(mine).toString());
        View first = row(mine, 0);
        // The first own row is post 13, so one like there must leave exactly member 1 in that
        // post's likes.
        first.findViewById(R.id.ll_like).performClick();
        waitFor(() -> text(first, R.id.teizi_like_count).equals("1"));
        synchronized (server().state) {
            assertEquals("[1]", server().state.post(13).likes.toString());
        }
        assertEquals("[张伟, 娜姐, 张伟, 王强, 娜姐, 张伟, 王强, 娜姐]", names(fromMain(main, R.id.rl_friends)).toString());
        assertEquals("[张伟, 张伟, 王强, 张伟, 王强]", names(fromMain(main, R.id.rl_samecity)).toString());
        assertEquals("[张伟]", names(fromMain(main, R.id.rl_huifu)).toString());
        Intent member = new Intent(main, TieZiListActivity.class).putExtra("type", 4).putExtra("name", "李娜").putExtra("personId", 2);
        TieZiListActivity one = open(TieZiListActivity.class, member);
        // open returns before the data arrives; a null previous adapter means any adapter counts
        // as loaded.
        assertEquals("[娜姐, 娜姐, 娜姐]", names(loaded(one, null)).toString());

        TieZiListActivity all = fromMain(main, R.id.rl_all);
        assertEquals(10, names(all).size());
        // Province position 2 narrows the 10 posts to 5, and city position 1 keeps the same 5.
        filter(all, R.id.province, R.id.lv_province, 2);
        assertEquals("[张伟, 张伟, 王强, 张伟, 王强]", names(all).toString());
        filter(all, R.id.city, R.id.lv_city, 1);
        assertEquals(5, names(all).size());
        // Switching the province resets the city label to 不限 and shows that province's four posts.
        filter(all, R.id.province, R.id.lv_province, 3);
        assertEquals("[娜姐, 娜姐, 刘洋, 娜姐]|不限", names(all) + "|" + text(all, R.id.city));
        // The company filter is picked from the lv_area list; position 2 leaves only 娜姐's three
        // posts.
        filter(all, R.id.company, R.id.lv_area, 2);
        assertEquals("[娜姐, 娜姐, 娜姐]", names(all).toString());
    }

    /**
     * Opens own post 6 and goes through its likers, comments, a reply, like and unlike, the
     * picture viewer, saving a picture, sharing and deleting.
     */
    @Test
    public void postDetailWithPicturesLikesCommentsShareAndDelete() throws Exception {
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        TieZiListActivity mine = fromMain(main, R.id.rl_mepublish);
        // Own row 2 is post 6, the post the state checks below read.
        TieZiDetailActivity detail = detail(mine, 2);
        assertEquals("张伟", text(detail, R.id.tiezi_list_name));
        assertTrue(text(detail, R.id.tiezi_list_content).startsWith("热轧卷板现货充足"));
        // Likers are named in order and then counted, as in 李娜、王强2人觉得很赞.
        assertEquals("李娜、王强2人觉得很赞", text(detail, R.id.tiezi_detail_content_like_name));
        LinearLayout comments = detail.findViewById(R.id.add_comment_view_layout);
        waitFor(() -> comments.getChildCount() == 3);
        assertEquals("张伟 回复:李娜", text(comments.getChildAt(1), R.id.tiezi_comment_name));
        // Opening the detail marks post 6's comments as read on the server, so the unread count is
        // 0.
        synchronized (server().state) {
            assertEquals(0, server().state.unread(server().state.post(6)));
        }

        detail.findViewById(R.id.tiezi_img_comment).performClick();
        submit("好货");
        waitFor(() -> comments.getChildCount() == 4);
        // Replying from the first comment view must store a comment whose cid and mid are both 1.
        comments.getChildAt(0).findViewById(R.id.teizi_comment_tv_huifu).performClick();
        submit("明天发货");
        waitFor(() -> comments.getChildCount() == 5);
        synchronized (server().state) {
            State.Comment reply = server().state.comments.get(server().state.comments.size() - 1);
            assertEquals("明天发货|1|1", reply.content + "|" + reply.cid + "|" + reply.mid);
        }

        // The like button toggles: member 1 is appended to the likes and then removed again.
        detail.findViewById(R.id.tiezi_img_like).performClick();
        waitFor(() -> text(detail, R.id.tiezi_detail_content_like_name).equals("李娜、王强、张伟3人觉得很赞"));
        synchronized (server().state) {
            assertEquals("[2, 3, 1]", server().state.post(6).likes.toString());
        }
        detail.findViewById(R.id.tiezi_img_like).performClick();
        waitFor(() -> text(detail, R.id.tiezi_detail_content_like_name).equals("李娜、王强2人觉得很赞"));
        synchronized (server().state) {
            assertEquals("[2, 3]", server().state.post(6).likes.toString());
        }

        GridView grid = detail.findViewById(R.id.tiezi_list_grid);
        // Grid item 1 starts the viewer at position 1.
        grid.performItemClick(null, 1, 1);
        assertEquals(1, started(TieZiBigPicActivity.class).getIntExtra("position", 0));
        // Tapping the image inside the cell also has to start the viewer; that intent is what
        // builds the activity below.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_grida_image).performClick();
        // recreated by the system (a rotation): the pages keep their pictures
        TieZiBigPicActivity pics = Robolectric.buildActivity(TieZiBigPicActivity.class, started(TieZiBigPicActivity.class)).setup().recreate().get();
        ViewPager pager = pics.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        View[] shown = new View[1];
        // A page whose waitPic view is GONE has its picture loaded; the one-element array lets the
        // lambda hand that page out.
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i).findViewById(R.id.waitPic).getVisibility() == View.GONE) shown[0] = pager.getChildAt(i);
            return shown[0] != null;
        });
        // Saving a picture toasts 保存成功 and sends a media scan broadcast for a non-empty file as
        // the last broadcast.
        shown[0].findViewById(R.id.btnSavePhone).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);

        detail.findViewById(R.id.tiezi_img_share).performClick();
        // Share starts a chooser, so the share intent itself is read from its EXTRA_INTENT; its
        // text ends with the post's path.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/post/details/id/6"));

        // On one's own post this button deletes after confirmation: the screen closes, 删除成功 is
        // toasted and post 6 is gone from the server.
        detail.findViewById(R.id.tiezi_img_jubao).performClick();
        confirm();
        waitFor(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        synchronized (server().state) {
            assertNull(server().state.post(6));
        }
    }

    /**
     * Publishes a post with one camera photo and two picked photos, deletes the camera photo from
     * the grid first, and checks the post stores only the two picked uploads.
     */
    @Test
    public void publishPostWithCameraAndPickedPicturesLessOneDeleted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Two different photos in the gallery, at picker positions 0 and 1.
        Device.gallery(Device.photo(new File(dcim, "a.jpg"), 0xaa0000), Device.photo(new File(dcim, "b.jpg"), 0x00aa00));
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        main.findViewById(R.id.rl_fatie).performClick();
        FaTieActivity fatie = next(FaTieActivity.class);
        type(fatie, R.id.saysomething, "到货");
        type(fatie, R.id.fatie_text, "新到冷轧卷 & 热轧卷");
        GridView grid = fatie.findViewById(R.id.fatie_grid);
        // Upload count before any picture, so the new uploads can be found by their index.
        int stored = uploads();

        choose(fatie, R.id.item_popupwindows_camera);
        Device.takePhoto(fatie);
        // The grid always keeps one cell besides the pictures, so one photo gives a count of 2;
        // each added picture also adds one upload.
        waitFor(() -> grid.getAdapter().getCount() == 2 && uploads() == stored + 1);
        choose(fatie, R.id.item_popupwindows_Photo);
        PictureActivity picture = next(PictureActivity.class);
        GridView pictures = picture.findViewById(R.id.picture_grid);
        pictures.performItemClick(null, 0, 0);
        pictures.performItemClick(null, 1, 1);
        picture.findViewById(R.id.img_right).performClick();
        back(fatie, picture);
        // Two picked photos give four cells and three uploads in all.
        waitFor(() -> grid.getAdapter().getCount() == 4 && uploads() == stored + 3);

        // Grid position 1 is the camera photo, the first picture added; deleting it leaves three
        // cells.
        grid.performItemClick(null, 1, 1);
        PhotosActivity photos = next(PhotosActivity.class);
        photos.findViewById(R.id.btn_photo_delete).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 3);
        fatie.findViewById(R.id.tv_fabu).performClick();
        waitFor(fatie::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Deleting a picture from the post must not remove the gallery files.
        assertTrue(new File(dcim, "a.jpg").isFile() && new File(dcim, "b.jpg").isFile());
        synchronized (server().state) {
            State.Post post = server().state.post(14);
            List<String> paths = new ArrayList<>(server().state.uploads.keySet());
            assertEquals("1|到货|新到冷轧卷 & 热轧卷", post.mid + "|" + post.title + "|" + post.content);
            // The new post, id 14, must list uploads stored + 1 and stored + 2, the two picked
            // photos, leaving out the deleted camera shot at stored.
            assertEquals(paths.subList(stored + 1, stored + 3), post.pimg);
        }
    }

    /**
     * A row given a recycled view must show only its own reply, not a second copy.
     */
    @Test
    public void commentRowsShowTheirOwnReplies() {
        CommentBean comment = new CommentBean();
        // Gson's fromJson reads this text leniently, so unquoted keys and single quotes parse into
        // Reply.
        comment.setReply(Collections.singletonList(new Gson().fromJson("{reply_name:'张伟',nickname:'李娜',reply_content:'明天发货'}", Reply.class)));
        CommentListAdapter adapter = new CommentListAdapter(app(), Collections.singletonList(comment), null, 6);
        // The inner call's view is passed back in as convertView, the path where replies could
        // pile up.
        View row = adapter.getView(0, adapter.getView(0, null, null), null);
        LinearLayout replies = row.findViewById(R.id.tiezi_comment_reply_layout);
        // One reply child whose text is reply_name, then 回复, nickname, a colon and the content.
        assertEquals("1|张伟回复李娜:明天发货", replies.getChildCount() + "|" + ((TextView) replies.getChildAt(0)).getText());
    }

    /**
     * Fills the publish grid with nine pictures and checks that the pictures still open while the
     * add cell only toasts the limit.
     */
    @Test
    public void aFullGridStillOpensItsPicturesAndAddsNoMore() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File[] shots = new File[9];
        for (int i = 0; i < 9; i++) shots[i] = Device.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/" + i + ".jpg"), 0x1100 * i);
        Device.gallery(shots);
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        main.findViewById(R.id.rl_fatie).performClick();
        FaTieActivity fatie = next(FaTieActivity.class);
        GridView grid = fatie.findViewById(R.id.fatie_grid);
        choose(fatie, R.id.item_popupwindows_Photo);
        PictureActivity picture = next(PictureActivity.class);
        for (int i = 0; i < 9; i++) ((GridView) picture.findViewById(R.id.picture_grid)).performItemClick(null, i, i);
        picture.findViewById(R.id.img_right).performClick();
        back(fatie, picture);
        // Nine pictures plus the add cell make 10 cells.
        waitFor(() -> grid.getAdapter().getCount() == 10);
        // Position 9 opens PhotosActivity with ID 8, so picture indexes are the grid position
        // minus one.
        grid.performItemClick(null, 9, 9);
        assertEquals(8, started(PhotosActivity.class).getIntExtra("ID", -1));
        // Position 0 is the add cell; with nine pictures it toasts the limit instead of opening
        // the popup.
        grid.performItemClick(null, 0, 0);
        assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        fatie.findViewById(R.id.tv_fabu).performClick();
        waitFor(fatie::isFinishing);
    }

    /**
     * Pages the all list to its end, refreshes after another member posts, and pages again after a
     * company filter.
     */
    @Test
    public void loadMoreStopsAtTheLastPageAndRefreshStartsOverWithNewPosts() throws Exception {
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        TieZiListActivity all = fromMain(main, R.id.rl_all);
        // The all list has more than one page, so its footer shows.
        assertEquals(View.VISIBLE, footer(list(all)).getVisibility());
        footer(list(all)).performClick();
        waitFor(() -> rows(list(all)) == 13);
        footer(list(all)).performClick();
        assertEquals("没有更多帖子了！", ShadowToast.getTextOfLatestToast());
        get("/api.php?map=api_post_public&content=%E4%BB%8A%E6%97%A5%E6%8A%A5%E4%BB%B7&plum_session_api=" + login("13800000002"));
        ListAdapter before = list(all).getAdapter();
        // The pull must bring in a new adapter: the newest post, by 娜姐, comes first and only the
        // first 10 rows are loaded again.
        pull(list(all));
        assertEquals("娜姐|10", text(row(loaded(all, before), 0), R.id.tiezi_list_name) + "|" + rows(list(all)));
        // Load more now reaches 14 rows, one more than before, because of the new post.
        footer(list(all)).performClick();
        waitFor(() -> rows(list(all)) == 14);
        // After the company filter at position 0 the list again pages up to 14 rows.
        filter(all, R.id.company, R.id.lv_area, 0);
        footer(list(all)).performClick();
        waitFor(() -> rows(list(all)) == 14);
        TieZiListActivity mine = fromMain(main, R.id.rl_mepublish);
        // The own-posts list fits on one page, so its footer is hidden.
        assertEquals(View.GONE, footer(list(mine)).getVisibility());
    }

    /**
     * Changes made in a post's detail screen must show on the list rows after coming back, without
     * reloading the list.
     */
    @Test
    public void returningFromAPostPatchesItsLikesCommentsUnreadAndDeletion() throws Exception {
        AlreadyMainActivity main = loginAndOpenMain("13800000001").get();
        TieZiListActivity mine = fromMain(main, R.id.rl_mepublish);
        // Row 2 has unread comments; viewing its detail and going back hides its badge.
        assertEquals(View.VISIBLE, row(mine, 2).findViewById(R.id.rl_information_nums).getVisibility());
        back(mine, detail(mine, 2));
        assertEquals(View.GONE, row(mine, 2).findViewById(R.id.rl_information_nums).getVisibility());

        TieZiDetailActivity detail = detail(mine, 1);
        detail.findViewById(R.id.tiezi_img_like).performClick();
        // The like and the comment made here must show on row 1 as 2 likes and 1 comment after
        // going back.
        waitFor(() -> text(detail, R.id.tiezi_detail_content_like_name).endsWith("2人觉得很赞"));
        detail.findViewById(R.id.tiezi_img_comment).performClick();
        submit("有人去吗");
        LinearLayout comments = detail.findViewById(R.id.add_comment_view_layout);
        waitFor(() -> comments.getChildCount() == 1);
        back(mine, detail);
        assertEquals("2|1", text(row(mine, 1), R.id.teizi_like_count) + "|" + text(row(mine, 1), R.id.iv_more_count));

        TieZiDetailActivity first = detail(mine, 0);
        first.findViewById(R.id.tiezi_img_like).performClick();
        waitFor(() -> text(first, R.id.tiezi_detail_content_like_name).equals("张伟1人觉得很赞"));
        first.findViewById(R.id.tiezi_img_like).performClick();
        waitFor(() -> text(first, R.id.tiezi_detail_content_like_name).equals("0人觉得很赞"));
        // After liking and unliking, the first post is deleted, and going back removes its row so
        // two remain.
        first.findViewById(R.id.tiezi_img_jubao).performClick();
        confirm();
        waitFor(first::isFinishing);
        back(mine, first);
        assertEquals("[张伟, 张伟]", names(mine).toString());
    }

    /**
     * The XListView that every helper here reads.
     */
    static XListView list(TieZiListActivity a) {
        return a.findViewById(R.id.tiezi_list_layout);
    }

    /**
     * Row positions are offset by one, the same offset row uses.
     */
    static TieZiDetailActivity detail(TieZiListActivity a, int index) {
        tapRow(list(a), index + 1);
        return next(TieZiDetailActivity.class);
    }

    /**
     * Fills in the latest popup, which must be the comment box opened just before.
     */
    static void submit(String text) {
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.comment)).setText(text);
        popup.findViewById(R.id.submit_comment).performClick();
    }

    /**
     * Taps a row of the me screen and returns the list only once its first page has loaded.
     */
    static TieZiListActivity fromMain(Activity main, int row) {
        main.findViewById(row).performClick();
        return loaded(next(TieZiListActivity.class), null);
    }

    /** Waits until the list has an adapter other than this one (a first page or a refresh came back). */
    static TieZiListActivity loaded(TieZiListActivity a, ListAdapter before) {
        // Comparing instances, not contents, lets a refresh or filter that brings back the same
        // rows still count as loaded.
        waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter() != before);
        return a;
    }

    /**
     * Renders position i + 1 into a new view with no convertView, so the row is built from the
     * adapter's data, not taken from the screen.
     */
    static View row(TieZiListActivity a, int i) {
        return list(a).getAdapter().getView(i + 1, null, list(a));
    }

    /**
     * One poster name per loaded row, in list order.
     */
    static List<String> names(TieZiListActivity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(list(a)); i++) names.add(text(row(a, i), R.id.tiezi_list_name));
        return names;
    }

    /**
     * The adapter is saved before picking so loaded can wait for the one the filter brings in.
     */
    static void filter(TieZiListActivity a, int button, int listId, int position) {
        ListAdapter before = list(a).getAdapter();
        pick(a, button, listId, position);
        loaded(a, before);
    }

    /**
     * Number of files the server has stored so far, read under the state lock.
     */
    static int uploads() {
        synchronized (server().state) {
            return server().state.uploads.size();
        }
    }

    /**
     * Grid position 0 is the add cell, which opens the popup holding the camera and photo buttons.
     */
    static void choose(FaTieActivity fatie, int button) {
        ((GridView) fatie.findViewById(R.id.fatie_grid)).performItemClick(null, 0, 0);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }
}
