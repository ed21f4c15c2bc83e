/*
 * Drives the app's travel-note screens and its discover list under Robolectric against the test
 * server, then checks what the server stored through its own API. Before each test, login signs
 * the member in over the API and saves the login the way the app does. It keeps the session id in
 * a static field that draft, note and listed reuse for every call. Tests seed notes with draft,
 * open screens, click through them and wait on view text or on a screen finishing. They then
 * compare toast texts, row labels and the stored note state.
 */
package com.zenmemex.travel.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmemex.travel.android.activity.CommentAddActivity;
import com.zenmemex.travel.android.activity.CommentListActivity;
import com.zenmemex.travel.android.activity.MemberTravelListActivity;
import com.zenmemex.travel.android.activity.TravelAddActivity;
import com.zenmemex.travel.android.activity.TravelDetailActivity;
import com.zenmemex.travel.android.activity.TravelEditActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.activity.discover.DiscoverActivity;
import com.zenmemex.travel.android.common.ImageUploadView;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.AccountUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.TravelNoteListResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.*;

/** Content jobs: read a travel note with its comments (J47), write my notes (J48), discover events (J49). */
@Config(sdk = 35)
public class ContentJobsTest extends ScreenTestBase {

    /**
     * Session id of the latest login; static so the static helpers can send it, and replaced
     * before every test by login.
     */
    private static String sessid;

    /** Logs the plain member in through the server's API and stores the login as the app does. */
    @Before
    public void login() {
        // The camera permission is granted before any screen opens, ahead of the picture-picking
        // steps.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Login needs a captcha: first a sign is fetched, then the test server is asked for that
        // sign's text, and both go with the credentials.
        String sign = api("emall.captcha.image", "").getAsJsonObject("data").get("sign_value").getAsString();
        JsonObject data = api("emall.member.login", "mobile=13800000000&password=123456&partner_id=100&captcha_sign=" + sign
                + "&captcha_value=" + server.captchaText(sign)).getAsJsonObject("data");
        // The session id comes from data.zenmemex_sessid in the login response.
        sessid = data.get("zenmemex_sessid").getAsString();
        // Saved through AccountUtils so screens launched afterwards find a logged-in member, as
        // they would after a login through the UI.
        AccountUtils.saveLoginMember(RuntimeEnvironment.getApplication(), sessid,
                JsonHelper.fromJson(data.get("member").toString(), MemberInfoMode.class));
    }

    /** A draft note of the member with one uploaded picture, saved through the server's API; its id. */
    private static long draft(String title) throws Exception {
        // A boundary made from nanoTime is unlikely to appear inside the part bodies; the
        // multipart body below is written by hand, with CRLF separators and a closing boundary
        // ending in "--".
        String b = "b" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiBaseUrl() + "emall.upload.save").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream os = c.getOutputStream()) {
            // Two parts: the session id field and a file part named a.png whose body is only the
            // three bytes "PNG"; the server needs only to store it and return an id.
            os.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"zenmemex_sessid\"\r\n\r\n" + sessid + "\r\n--" + b
                    + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n\r\nPNG\r\n--" + b + "--\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        long image;
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes Scanner return the whole response as one token; the picture
            // id is read from data.id.
            image = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject()
                    .getAsJsonObject("data").get("id").getAsLong();
        }
        // The save response is not read; state=1 and images[0].id attach the uploaded picture, and
        // the new id is found afterwards by title, so each test uses a title of its own.
        api("emall.travelnotes.save", "zenmemex_sessid=" + sessid + "&state=1&title=" + title + "&content=c&images[0].id=" + image);
        // If no note has that title, note returns null and this line throws, failing the test.
        return note(title).get("id").getAsLong();
    }

    /** The member's own note of that title, as the server stores it, or null. */
    private static JsonObject note(String title) {
        // Only the first 100 of the member's notes are scanned, and the first matching title wins.
        for (JsonElement e : api("emall.travelnotes.mine", "zenmemex_sessid=" + sessid + "&page_size=100").getAsJsonArray("data"))
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) return e.getAsJsonObject();
        return null;
    }

    /** Whether the public travel-note list of product 1003 (珠江夜游) holds the note. */
    private static boolean listed(long id) {
        // Likewise only the first 100 notes of product 1003 are checked, by id rather than title.
        for (JsonElement e : api("emall.travelnotes.list", "product_id=1003&page_size=100").getAsJsonArray("data"))
            if (e.getAsJsonObject().get("id").getAsLong() == id) return true;
        return false;
    }

    /**
     * The screens hold a PullToRefreshListView; the inner ListView carries the adapter, the header
     * views and the item clicks.
     */
    private static ListView rows(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The row of the member's note list showing that title. */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew through getView with no recycled view, so rows can be found
            // without the list being laid out.
            View v = list.getAdapter().getView(i, null, list);
            TextView t = (TextView) v.findViewById(R.id.tv_note_title);
            // Rows without a tv_note_title are skipped; null is returned when no row shows the
            // title, which the tests use both to wait for a row and to wait for it to go.
            if (t != null && title.contentEquals(t.getText())) return v;
        }
        return null;
    }

    /** The text of the app's last toast (ToastUtils shows its own view). */
    private static String toast() {
        // The text is read from tvTextToast in the toast's custom view, not from the Toast itself.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTextToast)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A picture on disk, as the gallery hands it back. */
    private static Uri picture() throws Exception {
        File f = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A real 8×6 PNG is written, not placeholder bytes, so the picked file holds a
            // decodable image.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** Picks a picture through the upload view's own dialog ("原图") and waits until the server has it. */
    private static void addPicture(Activity a, ImageUploadView view) throws Exception {
        // The order matters: the add button opens a dialog, its btn_original starts an
        // ACTION_GET_CONTENT request, and only that request can be answered with the file.
        view.findViewById(R.id.tv_add).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_original).performClick();
        Intent pick = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The request is answered as the gallery would, with RESULT_OK and the temp file's Uri as
        // data.
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        // The view showing up in getViewMap is taken as the sign that its upload has finished.
        waitFor("upload", () -> ImageUploadView.getViewMap().containsKey(view));
    }

    @Test
    public void readNoteAndComment() throws Exception {
        // Note 1 is a seeded note; its title and its first comment must load before the
        // all-comments button is used.
        TravelDetailActivity detail = launch(TravelDetailActivity.class, new Intent().putExtra("travel_note_id", 1L));
        waitFor("note", () -> text(detail, R.id.tv_travel_title).length() > 0);
        assertEquals("长隆一日游攻略", text(detail, R.id.tv_travel_title));
        waitFor("comment", () -> text(detail, R.id.tv_comment_content).length() > 0);
        assertEquals("攻略很实用", text(detail, R.id.tv_comment_content));

        detail.findViewById(R.id.btn_all_comment).performClick();
        CommentListActivity list = next(detail, CommentListActivity.class);
        ListView rows = rows(list, R.id.prl_comment_list);
        // The adapter is checked for null because it is set once the comments have loaded; the
        // seed holds exactly two comments of note 1.
        waitFor("comments", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);

        // On the comment list, btn_right1 opens the comment form; on the form, the same id submits
        // it.
        list.findViewById(R.id.btn_right1).performClick();
        CommentAddActivity add = next(list, CommentAddActivity.class);
        ((TextView) add.findViewById(R.id.et_content)).setText("人少的时候去最好");
        addPicture(add, (ImageUploadView) add.findViewById(R.id.iv_upload));
        add.findViewById(R.id.btn_right1).performClick();
        // The form finishing is the sign that the server accepted the comment.
        waitFor("comment saved", add::isFinishing);

        // Entity type 2 with id 1 addresses note 1; element 0 is taken as the newest, so the check
        // relies on the server listing the newest comment first.
        JsonArray stored = api("emall.comment.list", "entity_type_id=2&entity_id=1").getAsJsonArray("data");
        JsonObject newest = stored.get(0).getAsJsonObject();
        assertEquals("人少的时候去最好", newest.get("content").getAsString());
        // One picture was uploaded through the form, so the stored comment must carry exactly one
        // image.
        assertEquals(1, newest.getAsJsonArray("images").size());
    }

    @Test
    public void publishDraft() throws Exception {
        long id = draft("珠江夜游初体验");
        // A freshly saved draft must not show in the public list.
        assertFalse(listed(id));
        MemberTravelListActivity list = launch(MemberTravelListActivity.class, new Intent());
        ListView notes = rows(list, R.id.prl_travel_list);
        waitFor("draft listed", () -> row(notes, "珠江夜游初体验") != null);
        // Adapter positions include the header views, so the scan starts after them; clicking
        // passes the position as both position and id.
        for (int i = notes.getHeaderViewsCount(); i < notes.getAdapter().getCount(); i++)
            if ("珠江夜游初体验".equals(((TravelNoteListResult) notes.getAdapter().getItem(i)).getTitle())) notes.performItemClick(null, i, i);
        TravelDetailActivity detail = next(list, TravelDetailActivity.class);
        waitFor("note", () -> text(detail, R.id.tv_travel_title).length() > 0);
        // A draft opened from the member's own list shows a publish label on btn_right1, which is
        // then pressed.
        assertEquals("发布", text(detail, R.id.btn_right1));
        detail.findViewById(R.id.btn_right1).performClick();
        waitFor("published", detail::isFinishing);
        assertEquals("发布游记成功", toast());
        // After publishing, the stored state is 50 and the note appears in the public list of
        // product 1003.
        assertEquals(50, note("珠江夜游初体验").get("state").getAsInt());
        assertTrue(listed(id));
    }

    @Test
    public void writeNote() throws Exception {
        MemberTravelListActivity list = launch(MemberTravelListActivity.class, new Intent());
        // Waiting for the seeded note first ensures the list has loaded before the add button is
        // pressed.
        waitFor("my notes", () -> row(rows(list, R.id.prl_travel_list), "长隆一日游攻略") != null);
        list.findViewById(R.id.btn_right1).performClick();
        TravelAddActivity add = next(list, TravelAddActivity.class);
        ((TextView) add.findViewById(R.id.tv_travel_title)).setText("珠江夜游");
        ((TextView) add.findViewById(R.id.tv_content)).setText("船上看广州塔");
        // The same picture sequence as addPicture, but through ll_add_image and a different upload
        // view.
        add.findViewById(R.id.ll_add_image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_original).performClick();
        Intent pick = Shadows.shadowOf(add).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        ImageUploadView picture = (ImageUploadView) add.findViewById(R.id.iv_upload_image);
        waitFor("upload", () -> ImageUploadView.getViewMap().containsKey(picture));
        ((TextView) add.findViewById(R.id.tv_image_desc)).setText("广州塔");
        // Here btn_right2 saves; the test expects the save toast, a stored state of -25, and the
        // picture caption kept as its describe.
        add.findViewById(R.id.btn_right2).performClick();
        waitFor("saved", add::isFinishing);
        assertEquals("保存游记成功", toast());

        JsonObject stored = note("珠江夜游");
        assertEquals(-25, stored.get("state").getAsInt());
        assertEquals("广州塔", stored.getAsJsonArray("images").get(0).getAsJsonObject().get("describe").getAsString());
        // A new list screen is launched so the rows are loaded from the server again rather than
        // from the earlier screen.
        MemberTravelListActivity again = launch(MemberTravelListActivity.class, new Intent());
        waitFor("new note listed", () -> row(rows(again, R.id.prl_travel_list), "珠江夜游") != null);
        assertEquals("草稿", ((TextView) row(rows(again, R.id.prl_travel_list), "珠江夜游").findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void editAndDeleteNote() throws Exception {
        long id = draft("珠江夜游草稿");
        MemberTravelListActivity list = launch(MemberTravelListActivity.class, new Intent());
        waitFor("draft listed", () -> row(rows(list, R.id.prl_travel_list), "珠江夜游草稿") != null);
        // Each row carries its own edit and delete controls; the edit control opens
        // TravelEditActivity for that note.
        row(rows(list, R.id.prl_travel_list), "珠江夜游草稿").findViewById(R.id.tv_edit).performClick();
        TravelEditActivity edit = next(list, TravelEditActivity.class);
        waitFor("loaded", () -> text(edit, R.id.tv_travel_title).length() > 0);
        ((TextView) edit.findViewById(R.id.tv_travel_title)).setText("珠江夜游全攻略");
        // On the edit screen btn_right1 publishes, so the edited note must reach state 50 and the
        // public list.
        edit.findViewById(R.id.btn_right1).performClick();
        waitFor("edited", edit::isFinishing);
        assertEquals("发布游记成功", toast());
        assertEquals(50, note("珠江夜游全攻略").get("state").getAsInt());
        assertTrue(listed(id));

        MemberTravelListActivity again = launch(MemberTravelListActivity.class, new Intent());
        waitFor("edited listed", () -> row(rows(again, R.id.prl_travel_list), "珠江夜游全攻略") != null);
        row(rows(again, R.id.prl_travel_list), "珠江夜游全攻略").findViewById(R.id.tv_del).performClick();
        // Deleting asks for confirmation; tv_sure in the dialog confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_sure).performClick();
        // Both the server record and the visible row must be gone, and then the note must also
        // have left the public list.
        waitFor("deleted", () -> note("珠江夜游全攻略") == null);
        waitFor("row gone", () -> row(rows(again, R.id.prl_travel_list), "珠江夜游全攻略") == null);
        assertFalse(listed(id));
    }

    @Test
    public void discoverEvents() {
        DiscoverActivity discover = launch(DiscoverActivity.class, new Intent());
        ListView events = (ListView) discover.findViewById(R.id.lv_activity);
        // The expected events are fetched with the same partner_id 10 and page_size 12 so their
        // count can be compared with the adapter's.
        JsonArray expected = api("emall.activity.list", "partner_id=10&page_size=12").getAsJsonArray("data");
        waitFor("events", () -> events.getAdapter().getCount() == expected.size());
        // Guards that the seed holds the event the screen is meant to show.
        assertTrue(expected.toString().contains("翼之旅会员日"));
        // Clicking position 1 must open the index_url of element 1, so list positions line up with
        // the data order, with no header in between.
        events.performItemClick(null, 1, 1);
        Intent web = Shadows.shadowOf(discover).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(expected.get(1).getAsJsonObject().get("index_url").getAsString(), web.getStringExtra("url"));
    }

    @Test
    public void emptyTitleOrCommentIsRefused() {
        // Both forms are launched empty and submitted at once; each must refuse with its own
        // prompt instead of calling the server.
        TravelAddActivity add = launch(TravelAddActivity.class, new Intent());
        add.findViewById(R.id.btn_right1).performClick();
        assertEquals("请输入游记标题", toast());
        CommentAddActivity comment = launch(CommentAddActivity.class, new Intent().putExtra("entity_id", 1L).putExtra("entity_type_id", 2L));
        comment.findViewById(R.id.btn_right1).performClick();
        assertEquals("请输入评论内容", toast());
    }

    @Test
    public void noteWithBannedWordIsRejectedOnPublish() throws Exception {
        // A draft with this title goes through the same publish button as publishDraft.
        long id = draft("珠江夜游赌博");
        TravelDetailActivity detail = launch(TravelDetailActivity.class, new Intent().putExtra("travel_note_id", id));
        waitFor("note", () -> text(detail, R.id.tv_travel_title).length() > 0);
        detail.findViewById(R.id.btn_right1).performClick();
        waitFor("reviewed", detail::isFinishing);
        // Publishing this title ends in state 10, not 50, and the note stays out of the public
        // list while the member's list shows it with the rejected label.
        assertEquals(10, note("珠江夜游赌博").get("state").getAsInt());
        assertFalse(listed(id));
        MemberTravelListActivity list = launch(MemberTravelListActivity.class, new Intent());
        waitFor("rejected listed", () -> row(rows(list, R.id.prl_travel_list), "珠江夜游赌博") != null);
        assertEquals("审核未通过", ((TextView) row(rows(list, R.id.prl_travel_list), "珠江夜游赌博").findViewById(R.id.tv_state)).getText().toString());
    }
}
