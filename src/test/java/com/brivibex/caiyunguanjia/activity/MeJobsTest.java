/*
 * These Robolectric tests cover the Me tab: its rows, clearing the cache, downloading an update,
 * personal and colleague profiles and their edits, feedback, the company record and its edits, and
 * the address book as a list and as a picker. Tests reach screens through MeKit, either from
 * MainActivity's Me tab or by launching an activity with extras. They then act on views and check
 * toasts, returned results, Global fields and the stub server's rows. Where possible an edit is
 * checked twice: on the edited screen, and on a freshly opened one, showing the server kept it.
 * Records are saved as each test's instance is built and restored after it.
 */
package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.Backend.later;
import static com.brivibex.caiyunguanjia.activity.MeKit.code;
import static com.brivibex.caiyunguanjia.activity.MeKit.text;
import static com.brivibex.caiyunguanjia.Backend.toast;
import static com.brivibex.caiyunguanjia.activity.MeKit.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ContactsBean;
import com.brivibex.caiyunguanjia.util.OSSConfigure;
import com.brivibex.caiyunguanjia.view.CompanyAddressListview.SideBar;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import stubserver.State;

/** The Me tab's jobs: its rows, cache, update, profiles and their edits, feedback, the company record and the address book. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /**
     * JUnit builds a new instance for every test, so this snapshot is taken fresh before each one.
     */
    private final MeKit.Records records = MeKit.Records.save();

    @After
    public void restoreRecords() {
        // Runs after every test, including one that failed, so the next test starts from the saved
        // records.
        records.restore();
        Backend.endCountdowns();
    }

    @Test
    public void meTabRowsOpenTheirScreens() {
        MainActivity main = MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        int[] rows = {R.id.me_ll_company, R.id.me_ll_my_information, R.id.me_ll_contacts, R.id.me_ll_feed_back};
        Class<?>[] screens = {CompanyFileActivity.class, PersonalActivity.class, ContactsBookActivity.class, FeedBackActivity.class};
        // rows and screens are parallel arrays: index i pairs a Me-tab row with the screen it must
        // start.
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the contacts row is checked for an empty mark, which opens the book as a plain
            // list rather than as a picker.
            if (rows[i] == R.id.me_ll_contacts) {
                assertEquals("", next.getStringExtra("mark"));
            }
        }
    }

    @Test
    public void clearCacheShowsTheCachesSizeAndEmptiesIt() throws Exception {
        MainActivity main = MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // Both cache directories are emptied first, so the size shown counts only the file written
        // below.
        empty(main.getCacheDir());
        empty(main.getExternalCacheDir());
        File cached = new File(main.getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3 × 1024 = 3072 bytes, which shown in KB with two decimals is 3.00KB.
            out.write(new byte[3 * 1024]);
        }
        main.findViewById(R.id.me_ll_clear_cache).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("3.00KB", ((TextView) dialog.findViewById(R.id.dialog_clear_tv_size)).getText().toString());
        dialog.findViewById(R.id.dialog_clear_tv_ok).performClick();
        toast("清理完成");
        // Confirming the dialog must have deleted the file from the cache directory.
        assertFalse(cached.exists());
    }

    @Test
    public void aNewerVersionIsDownloadedWithItsNotificationAndHandedToTheInstaller() throws Exception {
        MainActivity main = MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // The update is expected to be saved under this name in the download folder. Its bytes are
        // compared with the release package later.
        File apk = new File(Constant.DOWNLOAD_PATH, "cygj_update.apk");
        MeKit.updateDevice(apk, true);
        main.findViewById(R.id.me_ll_upload).performClick();

        List<String> progress = new ArrayList<>();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Steps until the finished dialog appears. At each step, if a notification is up, its
        // percent text is recorded.
        MeKit.stepUntil(() -> downloadFinished() != null, () -> {
            if (Shadows.shadowOf(notifications).size() > 0) {
                // contentView is a RemoteViews. apply inflates it into a real view, so the percent
                // TextView can be read.
                View shown = Shadows.shadowOf(notifications).getNotification(0).contentView.apply(main, null);
                progress.add(((TextView) shown.findViewById(R.id.notificationPercent)).getText().toString());
            }
        });
        assertFalse(progress.isEmpty());
        // The first sample must be one or two digits followed by %, so 0% to 99%, seen before the
        // download completes.
        assertTrue(progress.get(0).matches("\\d{1,2}%"));
        // The progress notification is gone once the download has finished.
        assertEquals(0, Shadows.shadowOf(notifications).size());
        assertArrayEquals(MeKit.releasePackage(), Files.readAllBytes(apk.toPath()));

        // Confirming the dialog must start the installer on the downloaded file.
        downloadFinished().findViewById(R.id.common_dialog_ok).performClick();
        Intent install = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is offered through the app's FileProvider authority, and reading that content
        // URI must yield the same bytes.
        assertEquals("com.brivibex.caiyunguanjia.fileprovider", install.getData().getAuthority());
        assertArrayEquals(MeKit.releasePackage(), read(main, install.getData()));
    }

    @Test
    public void myProfileShowsMyRecord() {
        MainActivity main = MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        PersonalActivity me = MeKit.open(main, R.id.me_ll_my_information, PersonalActivity.class);
        // The profile fills in after its request returns, so the test waits until the account text
        // is non-empty.
        Backend.await(() -> !text(me, R.id.personal_tv_account).isEmpty());
        assertEquals("王经理", text(me, R.id.personal_tv_name));
        assertEquals("男", text(me, R.id.personal_tv_gender));
        assertEquals(Backend.MANAGER, text(me, R.id.personal_tv_tel));
        assertEquals(Backend.MANAGER, text(me, R.id.personal_tv_account));
        assertEquals("诚信财税代理有限公司", text(me, R.id.personal_tv_section));
        assertEquals("北京市朝阳区建国路 1 号", text(me, R.id.personal_tv_address));
        assertEquals("2015-01-01", text(me, R.id.personal_tv_work_time));
        assertTrue(me.findViewById(R.id.personal_rl_name).isEnabled());
    }

    @Test
    public void aColleaguesProfileOpensFromTheAddressBook() {
        MainActivity main = MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ContactsBookActivity book = MeKit.open(main, R.id.me_ll_contacts, ContactsBookActivity.class);
        ListView people = book.findViewById(R.id.country_lvcountry);
        // position finds the row showing 李会计, and performItemClick taps it as a user would.
        people.performItemClick(null, MeKit.position(people, "李会计"), 0);
        Intent next = Shadows.shadowOf(book).getNextStartedActivity();
        // The colleague's profile is opened by that person's zydm, Z002.
        assertEquals("Z002", next.getStringExtra("zydm"));
        PersonalActivity colleague = Backend.start(PersonalActivity.class, next);
        Backend.await(() -> !text(colleague, R.id.personal_tv_account).isEmpty());
        assertEquals("李会计", text(colleague, R.id.personal_tv_name));
        assertEquals("女", text(colleague, R.id.personal_tv_gender));
        assertEquals(Backend.STAFF, text(colleague, R.id.personal_tv_tel));
    }

    @Test
    public void aCroppedAvatarIsUploadedAndBecomesMine() throws Exception {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        PersonalActivity me = MeKit.profile(null);
        // 相册选图后 PersonalActivity 把它交给裁剪页（头像行停用着，由宿主代为走到这一步）
        me.startPhotoZoom(Uri.parse("content://media/external/images/media/1"));
        // The crop request is taken from the activities started for a result, so that its reply
        // can be injected.
        Intent crop = Shadows.shadowOf(me).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop returns a 300×300 bitmap under data. That bitmap is what gets uploaded.
        Shadows.shadowOf(me).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

        // Waits until the avatar URL in Global points under the OSS head-image path, which means
        // the upload finished.
        Backend.await(() -> Global.global_grtx.startsWith(OSSConfigure.accessUrl + "/" + Constant.OOS_HEADIMG_PATH));
        // The manager's server row (Z001) must hold the same URL in ygtx.
        assertEquals(Global.global_grtx, State.text(MeKit.row("users", "zydm", "Z001"), "ygtx"));
        // The URL must answer 200 with a non-empty body, so the image is stored where the URL
        // points.
        assertTrue(fetch(Global.global_grtx).length > 0);
    }

    @Test
    public void aNewNameShowsInTheProfile() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ChangeNameActivity change = MeKit.launch(ChangeNameActivity.class, "name", "王经理");
        assertEquals("王经理", text(change, R.id.change_name_tv_name));
        type(change, R.id.change_name_et_name, "王总");
        change.findViewById(R.id.change_pwd_btn_commit).performClick();
        // Commit finishes the screen once the server answers, so the test waits for finishing
        // before reading the result.
        Backend.await(change::isFinishing);
        toast("修改成功！");
        // Result code 100, with the new name under the name extra, is what the profile screen
        // receives.
        assertEquals(100, Shadows.shadowOf(change).getResultCode());
        assertEquals("王总", Shadows.shadowOf(change).getResultIntent().getStringExtra("name"));
        // A freshly opened profile shows the new name, so the change reached the server.
        assertEquals("王总", text(MeKit.profile(null), R.id.personal_tv_name));
    }

    @Test
    public void aNewGenderShowsInTheProfile() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ChangGenderActivity change = MeKit.launch(ChangGenderActivity.class, "name", "王经理", "tel", Backend.MANAGER);
        // A key other than back, here left Ctrl, must not close the screen.
        change.onKeyDown(KeyEvent.KEYCODE_CTRL_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT));
        assertFalse(change.isFinishing());
        change.findViewById(R.id.change_gender_female).performClick();
        Backend.await(change::isFinishing);
        // The chosen gender comes back under xb.
        assertEquals("女", Shadows.shadowOf(change).getResultIntent().getStringExtra("xb"));
        assertEquals("女", text(MeKit.profile(null), R.id.personal_tv_gender));
    }

    @Test
    public void aNewPhoneIsConfirmedWithAnSmsCodeAndShowsInTheProfile() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ChangeTelephoneActivity change = MeKit.launch(ChangeTelephoneActivity.class, "yddh", Backend.MANAGER);
        String phone = "13700137001";
        type(change, R.id.change_telephone_et_new_telephone, phone);
        change.findViewById(R.id.change_telephone_rl_new_send_code).performClick();
        // Waits until the stub server has issued a code for the new number, then types that code.
        Backend.await(() -> code(phone) != null);
        type(change, R.id.change_telephone_et_code, code(phone));
        change.findViewById(R.id.change_telephone_btn_commit).performClick();
        Backend.await(change::isFinishing);
        toast("修改成功！");
        assertEquals(phone, Shadows.shadowOf(change).getResultIntent().getStringExtra("phone"));
        // Global's phone number is updated along with the result and the server profile.
        assertEquals(phone, Global.global_telephone);
        assertEquals(phone, text(MeKit.profile(null), R.id.personal_tv_tel));
    }

    @Test
    public void feedbackIsKeptByTheServer() {
        MainActivity main = MeKit.meTab(Backend.STAFF, Backend.STAFF_PASSWORD);
        FeedBackActivity feedBack = MeKit.open(main, R.id.me_ll_feed_back, FeedBackActivity.class);
        // nanoTime makes the text unique, so the row lookup below finds this test's feedback.
        String content = "希望能导出报表 " + System.nanoTime();
        type(feedBack, R.id.feed_back_et, content);
        feedBack.findViewById(R.id.feed_back_btn_commit).performClick();
        Backend.settle();
        toast("提交成功！");
        assertTrue(feedBack.isFinishing());
        JsonObject kept = MeKit.row("feedbacks", "fkxx", content);
        // The row is stamped with the sender's id and name, Z002 and 李会计, the staff account used
        // here.
        assertEquals("Z002", State.text(kept, "zydm"));
        assertEquals("李会计", State.text(kept, "yhmc"));
    }

    @Test
    public void anInterruptedCameraRequestLeavesTheCompanyScreenOpen() {
        CompanyFileActivity company = MeKit.company(MeKit.meTab(Backend.STAFF, Backend.STAFF_PASSWORD));
        // Request code 1 with empty arrays is what an interrupted permission prompt delivers. The
        // screen must stay open.
        company.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(company.isFinishing());
    }

    @Test
    public void theCompanyScreenShowsTheAgencysRecord() {
        CompanyFileActivity company = MeKit.company(MeKit.meTab(Backend.STAFF, Backend.STAFF_PASSWORD));
        assertEquals("诚信财税代理有限公司", text(company, R.id.company_tv_name));
        // The tax ID and the licence number rows start out with the same value. The two edit tests
        // below change them apart.
        assertEquals("91110000MA01ABCD2X", text(company, R.id.company_tv_code));
        assertEquals("91110000MA01ABCD2X", text(company, R.id.company_tv_number));
        assertEquals("北京市朝阳区建国路 1 号", text(company, R.id.company_tv_address));
        assertEquals("01088886666", text(company, R.id.company_tv_tel));
    }

    @Test
    public void aNewCompanyNameIsSavedAndShown() {
        MainActivity main = MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        CompanyFileActivity company = MeKit.company(main);
        MeKit.editCompany(company, R.id.company_rl_name, ChangeCompanyNameActivity.class, "诚信财税咨询有限公司");
        assertEquals("诚信财税咨询有限公司", text(company, R.id.company_tv_name));
        assertEquals("诚信财税咨询有限公司", State.text(MeKit.agency(), "name"));
        // A company screen opened afresh must show the new name as well, not only the screen that
        // was edited.
        later();
        assertEquals("诚信财税咨询有限公司", text(MeKit.company(main), R.id.company_tv_name));
    }

    @Test
    public void aNewTaxIdIsSavedAndShown() {
        CompanyFileActivity company = MeKit.company(MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        MeKit.editCompany(company, R.id.company_rl_code, ChangeCompanyCodeActivity.class, "91110000MA01ABCD3Y");
        assertEquals("91110000MA01ABCD3Y", text(company, R.id.company_tv_code));
        assertEquals("91110000MA01ABCD3Y", State.text(MeKit.agency(), "nsrsbh"));
        // Changing the tax ID also updates Global's copy.
        assertEquals("91110000MA01ABCD3Y", Global.global_nsrsbh);
    }

    @Test
    public void aNewLicenceNumberIsSavedAndShown() {
        CompanyFileActivity company = MeKit.company(MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        String taxId = Global.global_nsrsbh;
        MeKit.editCompany(company, R.id.company_rl_number, ChangeCompanyCodeTwoActivity.class, "110105012345678");
        assertEquals("110105012345678", text(company, R.id.company_tv_number));
        assertEquals("110105012345678", State.text(MeKit.agency(), "yyzzNum"));
        // Changing the licence number must leave Global's tax ID as it was.
        assertEquals(taxId, Global.global_nsrsbh);
    }

    @Test
    public void anAddressPickedFromTheRegionListIsSavedAndShown() {
        MainActivity main = MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        CompanyFileActivity company = MeKit.company(main);
        company.findViewById(R.id.company_rl_address).performClick();
        Intent started = MeKit.forResult(company, ChangeAddressActivity.class);
        ChangeAddressActivity pick = Backend.start(ChangeAddressActivity.class, started);
        ListView regions = pick.findViewById(R.id.country_lvcountry);
        // The region list is loaded after the screen opens, so the test waits for its adapter.
        Backend.await(() -> regions.getAdapter() != null);
        // Typing the pinyin shang filters the list down to a single region.
        type(pick, R.id.change_address_et_search, "shang");
        assertEquals(1, regions.getAdapter().getCount());
        regions.performItemClick(null, 0, 0);
        Backend.await(pick::isFinishing);
        // giveBack hands the picker's result to the company screen as the answer to the intent it
        // started.
        MeKit.giveBack(company, started, pick);
        assertEquals("上海市", text(company, R.id.company_tv_address));
        // The region's code, 310000, is saved in szsf while the name is shown.
        assertEquals("310000", State.text(MeKit.agency(), "szsf"));
        later();
        assertEquals("上海市", text(MeKit.company(main), R.id.company_tv_address));
    }

    @Test
    public void aNewLogoIsUploadedAndBecomesTheAgencys() throws Exception {
        CompanyFileActivity company = MeKit.company(MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        PhotoMedia.install();
        company.findViewById(R.id.company_rl_logo).performClick();
        // choose taps the album button in the photo popup and returns the pick intent that was
        // started.
        Intent album = PhotoMedia.choose(company, R.id.btn_user_album);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Shadows.shadowOf(company).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = Shadows.shadowOf(company).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Shadows.shadowOf(company).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

        // Waits, frame by frame, until the agency's logo field points under the OSS head-image
        // path.
        Backend.awaitFrames(() -> State.text(MeKit.agency(), "logo").startsWith(OSSConfigure.accessUrl + "/" + Constant.OOS_HEADIMG_PATH));
        assertTrue(fetch(State.text(MeKit.agency(), "logo")).length > 0);
    }

    @Test
    public void aNewCompanyPhoneIsSavedWithAnSmsCode() {
        MainActivity main = MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        JsonObject agency = MeKit.agency();
        ChangeCompanyTelephoneActivity change = MeKit.launch(ChangeCompanyTelephoneActivity.class, "nsrsbh", State.text(agency, "nsrsbh"),
                "name", State.text(agency, "name"), "logo", State.text(agency, "logo"), "tel", State.text(agency, "sjhm"));
        // The screen opens showing the current company phone.
        assertEquals("01088886666", text(change, R.id.change_telephone_et_telephone));
        String phone = "13512345678";
        type(change, R.id.change_telephone_et_new_telephone, phone);
        change.findViewById(R.id.change_telephone_rl_new_send_code).performClick();
        Backend.await(() -> code(phone) != null);
        // The typed code is always wrong: if the real code is 000000 then 111111 is typed,
        // otherwise 000000.
        type(change, R.id.change_telephone_et_code, code(phone).equals("000000") ? "111111" : "000000");
        change.findViewById(R.id.change_telephone_btn_commit).performClick();
        toast("验证码错误");
        // The wrong code leaves the server phone unchanged.
        assertEquals("01088886666", State.text(MeKit.agency(), "sjhm"));
        // The correct code is typed and the commit repeated; this time it must succeed.
        type(change, R.id.change_telephone_et_code, code(phone));
        later();
        change.findViewById(R.id.change_telephone_btn_commit).performClick();
        Backend.await(change::isFinishing);
        toast("修改成功！");
        assertEquals(phone, State.text(MeKit.agency(), "sjhm"));
        assertEquals(phone, text(MeKit.company(main), R.id.company_tv_tel));
    }

    @Test
    public void theAddressBookIsSortedByPinyinWithLettersAndSearch() {
        MainActivity main = MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ContactsBookActivity book = MeKit.open(main, R.id.me_ll_contacts, ContactsBookActivity.class);
        ListView people = book.findViewById(R.id.country_lvcountry);
        // Two people, sorted by pinyin initial: 李 under L comes before 王 under W.
        assertEquals(2, people.getAdapter().getCount());
        assertEquals("李会计", ((ContactsBean) people.getAdapter().getItem(0)).getZYXM());
        assertEquals("L", ((ContactsBean) people.getAdapter().getItem(0)).getSortLetters());
        assertEquals("王经理", ((ContactsBean) people.getAdapter().getItem(1)).getZYXM());

        SideBar letters = book.findViewById(R.id.sidrbar);
        // W has index 22. If the bar's height is split into 27 equal slots, (22 + 0.5) × height /
        // 27 is the middle of W's slot.
        float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('W') + 0.5f) * letters.getHeight() / 27;
        letters.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("W", text(book, R.id.contacts_book_tv_center));
        // Touching W shows the letter in the centre and selects the first W row, position 1.
        assertEquals(1, people.getSelectedItemPosition());

        // Searching by pinyin wang leaves only 王经理.
        type(book, R.id.contacts_book_et_search, "wang");
        assertEquals(1, people.getAdapter().getCount());
        assertEquals("王经理", ((ContactsBean) people.getAdapter().getItem(0)).getZYXM());
    }

    @Test
    public void asAPickerTheAddressBookReturnsTheTappedPerson() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ContactsBookActivity book = Backend.start(ContactsBookActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactsBookActivity.class)
                .putExtra("can_check", false).putExtra("mark", "add"));
        ListView people = book.findViewById(R.id.country_lvcountry);
        people.performItemClick(null, MeKit.position(people, "李会计"), 0);
        assertTrue(book.isFinishing());
        Intent picked = Shadows.shadowOf(book).getResultIntent();
        // The pick comes back with result code 0 and the person's zydm, zymc, zyid and bmdm as
        // extras.
        assertEquals(0, Shadows.shadowOf(book).getResultCode());
        assertEquals("Z002", picked.getStringExtra("zydm"));
        assertEquals("李会计", picked.getStringExtra("zymc"));
        assertEquals("U002", picked.getStringExtra("zyid"));
        assertEquals("B02", picked.getStringExtra("bmdm"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void asAMultiPickerTheAddressBookReturnsTheCheckedPeople() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ContactsBookActivity book = Backend.start(ContactsBookActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactsBookActivity.class)
                .putExtra("can_check", true).putExtra("mark", "add_task_more_check"));
        assertEquals(View.VISIBLE, book.findViewById(R.id.contacts_book_rl_bottom).getVisibility());
        ListView people = book.findViewById(R.id.country_lvcountry);
        // getChildAt takes an on-screen child index. It equals the adapter position here because
        // the list starts at its first row.
        people.getChildAt(MeKit.position(people, "王经理")).findViewById(R.id.item_contact_book_img_check).performClick();
        book.findViewById(R.id.cb_tv_ok).performClick();
        assertTrue(book.isFinishing());
        // The checked people come back as a list under more. Only 王经理 was checked.
        List<ContactsBean> chosen = (List<ContactsBean>) Shadows.shadowOf(book).getResultIntent().getSerializableExtra("more");
        assertEquals(1, chosen.size());
        assertEquals("U001", chosen.get(0).getId());
        assertEquals("Z001", chosen.get(0).getZYDM());
    }

    /** The "download finished, install?" dialog, once FragmentMe shows it; else null. */
    static Dialog downloadFinished() {
        // Returns the dialog only if it is showing and its content is the finished-download
        // question, so the stepping loop can poll it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.common_dialog_content);
        return content != null && "下载完成，是否安装?".contentEquals(content.getText()) ? dialog : null;
    }

    private static void empty(File dir) {
        // listFiles gives null for a plain file or a missing directory, which ends the recursion.
        // Contents are removed depth-first, while the directory itself is kept.
        File[] files = dir == null ? null : dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            empty(file);
            file.delete();
        }
    }

    private static byte[] read(Context context, Uri uri) throws Exception {
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static byte[] fetch(String url) throws Exception {
        // The response is closed by the try block. Any status other than 200 fails the test before
        // the body is read.
        try (Response response = Global.mOkHttpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().bytes();
        }
    }
}
