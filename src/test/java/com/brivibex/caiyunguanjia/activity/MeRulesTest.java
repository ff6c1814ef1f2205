/*
 * Robolectric tests of the Me tab's rules and error paths: the update check, profile name and
 * phone edits, feedback and the company information screens. Each test logs in against the stub
 * server held by Backend and drives the screens through MeKit. It then checks the toast text, that
 * no request reached the guarded endpoint, and that the server rows kept their values. The staff
 * and agency records are saved per test instance and put back after every test.
 */
package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.Backend.later;
import static com.brivibex.caiyunguanjia.activity.MeKit.code;
import static com.brivibex.caiyunguanjia.Backend.toast;
import static com.brivibex.caiyunguanjia.activity.MeKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

import stubserver.State;

/** The rules and error paths the Me tab's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MeRulesTest {

    /**
     * JUnit builds a new instance for each test, so this snapshot is taken fresh before every test
     * makes its changes.
     */
    private final MeKit.Records records = MeKit.Records.save();

    @After
    public void restoreRecords() {
        // Puts the saved field values back into the same row objects the server holds. A field
        // that a test added, and that was not in the snapshot, is left in place.
        records.restore();
        Backend.endCountdowns();
    }

    // 检查更新

    @Test
    public void noVersionAboveTheAppsSaysUpToDateAndDownloadsNothing() {
        // The release row is outside what Records saves, so this test restores RJBB itself in the
        // finally block below.
        JsonObject release;
        synchronized (Backend.server().state) {
            release = Backend.server().state.table("appReleases").get(0).getAsJsonObject();
            // Lowering the first release's RJBB to 11, under the server's lock, leaves the server
            // with no version above the app's.
            release.addProperty("RJBB", "11");
        }
        try {
            MainActivity main = MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
            File apk = new File(Constant.DOWNLOAD_PATH, "cygj_update.apk");
            MeKit.updateDevice(apk, true);
            // Deleting any earlier file means the assertion below can only see a package that this
            // check downloaded.
            apk.delete();
            main.findViewById(R.id.me_ll_upload).performClick();
            Backend.settle();
            toast("您已是最新版本");
            assertFalse(apk.exists());
        } finally {
            synchronized (Backend.server().state) {
                // Runs even when an assertion fails, so later tests find the release at 12 again.
                release.addProperty("RJBB", "12");
            }
        }
    }

    @Test
    public void anUpdateReplyThatIsNoJsonObjectEndsTheCheck() {
        MainActivity main = MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // Only replies to /app/update are rewritten, to an empty body with the same content type.
        // The real reply is closed first because its body is dropped.
        Global.mOkHttpClient = Global.mOkHttpClient.newBuilder().addInterceptor(chain -> {
            Response reply = chain.proceed(chain.request());
            if (!chain.request().url().encodedPath().endsWith("/app/update")) {
                return reply;
            }
            reply.close();
            return reply.newBuilder().body(ResponseBody.create(reply.body().contentType(), "")).build();
        }).build();
        main.findViewById(R.id.me_ll_upload).performClick();
        Backend.settle();
        toast("未找到更新");
        // Besides the toast, the upload row must be enabled again, so the check can be retried.
        assertTrue(main.findViewById(R.id.me_ll_upload).isEnabled());
    }

    @Test
    public void aPackageNotSignedLikeTheAppIsDeletedInsteadOfInstalled() {
        MainActivity main = MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        File apk = new File(Constant.DOWNLOAD_PATH, "cygj_update.apk");
        // false gives the parsed package a signature different from the installed app's.
        MeKit.updateDevice(apk, false);
        main.findViewById(R.id.me_ll_upload).performClick();
        Backend.await(() -> MeJobsTest.downloadFinished() != null);
        // The file exists when the dialog shows, so the download itself succeeded and only the
        // signature check fails.
        assertTrue(apk.exists());
        MeJobsTest.downloadFinished().findViewById(R.id.common_dialog_ok).performClick();
        toast("安装包校验失败，请重新下载");
        assertFalse(apk.exists());
        // No screen is started, so no installer is opened for the rejected package.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    // 个人资料的修改

    @Test
    public void aNameMustBeGivenInChineseOrLettersBeforeAnythingIsSent() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ChangeNameActivity change = MeKit.launch(ChangeNameActivity.class, "name", "王经理");
        List<String> sent = MeKit.watch(change);
        change.findViewById(R.id.change_pwd_btn_commit).performClick();
        later();
        // "Wang 2" holds a digit and a space, so the name rule rejects it before any request.
        type(change, R.id.change_name_et_name, "Wang 2");
        change.findViewById(R.id.change_pwd_btn_commit).performClick();
        toast("只能输入中文或字母");
        assertTrue(sent.isEmpty());
        assertFalse(change.isFinishing());
    }

    @Test
    public void aWrongSmsCodeLeavesThePhoneAsItWas() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ChangeTelephoneActivity change = MeKit.launch(ChangeTelephoneActivity.class, "yddh", Backend.MANAGER);
        String phone = "13700137002";
        type(change, R.id.change_telephone_et_new_telephone, phone);
        change.findViewById(R.id.change_telephone_rl_new_send_code).performClick();
        Backend.await(() -> code(phone) != null);
        // Whichever of "0000" and "1111" differs from the server's code is typed. For example, a
        // server code of "0000" gives "1111", so the code is always wrong.
        type(change, R.id.change_telephone_et_code, code(phone).equals("0000") ? "1111" : "0000");
        change.findViewById(R.id.change_telephone_btn_commit).performClick();
        toast("验证码错误");
        assertFalse(change.isFinishing());
        // The manager's row Z001 still holds the old number, which is the manager account itself.
        assertEquals(Backend.MANAGER, State.text(MeKit.row("users", "zydm", "Z001"), "yddh"));
    }

    @Test
    public void aPhoneChangeNeedsAWellFormedNumberAndACodeBeforeAnythingIsSent() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ChangeTelephoneActivity change = MeKit.launch(ChangeTelephoneActivity.class, "yddh", Backend.MANAGER);
        List<String> sent = MeKit.watch(change);
        // Seven digits, so the send-code tap is refused locally.
        type(change, R.id.change_telephone_et_new_telephone, "1370013");
        change.findViewById(R.id.change_telephone_rl_new_send_code).performClick();
        toast("请输入正确格式新手机号码");
        // A well-formed eleven-digit number, but the commit comes with the code field left empty.
        type(change, R.id.change_telephone_et_new_telephone, "13700137003");
        change.findViewById(R.id.change_telephone_btn_commit).performClick();
        toast("请输入验证码");
        assertTrue(sent.isEmpty());
    }

    // 意见反馈

    @Test
    public void emptyFeedbackGetsTheAppsMessageAndSendsNothing() {
        MainActivity main = MeKit.meTab(Backend.STAFF, Backend.STAFF_PASSWORD);
        FeedBackActivity feedBack = MeKit.open(main, R.id.me_ll_feed_back, FeedBackActivity.class);
        // Counts only calls ending in /getAddfeedback made through Global's client while the
        // commit runs.
        int sent = MeKit.requestsTo("getAddfeedback", () -> {
            feedBack.findViewById(R.id.feed_back_btn_commit).performClick();
            toast("请输入内容后提交!");
        });
        assertEquals(0, sent);
        assertFalse(feedBack.isFinishing());
    }

    // 公司信息

    @Test
    public void aMalformedTaxIdGetsTheAppsMessageAndSendsNothing() {
        CompanyFileActivity company = MeKit.company(MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        company.findViewById(R.id.company_rl_code).performClick();
        ChangeCompanyCodeActivity change = Backend.start(ChangeCompanyCodeActivity.class, MeKit.forResult(company, ChangeCompanyCodeActivity.class));
        List<String> sent = MeKit.watch(change);
        // Too short and holding a hyphen, so the format check refuses it.
        type(change, R.id.change_name_et_name, "9111-0000");
        change.findViewById(R.id.change_pwd_btn_commit).performClick();
        toast("请输入正确格式的纳税人识别号");
        assertTrue(sent.isEmpty());
        // The agency keeps its seeded tax id, so nothing reached the server.
        assertEquals("91110000MA01ABCD2X", State.text(MeKit.agency(), "nsrsbh"));
    }

    @Test
    public void aLicenceNumberChangedBeforeTheNameIsKept() {
        CompanyFileActivity company = MeKit.company(MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        MeKit.editCompany(company, R.id.company_rl_number, ChangeCompanyCodeTwoActivity.class, "110105087654321");
        // 名称页把本地库里的执照编号一并提交
        Backend.await(() -> "110105087654321".equals(MeKit.storedLicence()));
        // The name is saved only after the database holds the new licence number. Otherwise the
        // name page would submit the old number and overwrite yyzzNum.
        MeKit.editCompany(company, R.id.company_rl_name, ChangeCompanyNameActivity.class, "诚信财税服务有限公司");
        JsonObject agency = MeKit.agency();
        assertEquals("诚信财税服务有限公司", State.text(agency, "name"));
        assertEquals("110105087654321", State.text(agency, "yyzzNum"));
    }

    @Test
    public void anExpiredSessionWhilePickingAnAddressLeadsToLogin() {
        CompanyFileActivity company = MeKit.company(MeKit.meTab(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        company.findViewById(R.id.company_rl_address).performClick();
        ChangeAddressActivity pick = Backend.start(ChangeAddressActivity.class, MeKit.forResult(company, ChangeAddressActivity.class));
        ListView regions = pick.findViewById(R.id.country_lvcountry);
        Backend.await(() -> regions.getAdapter() != null);
        // Dropping the session on the server makes the next region request come back as expired.
        Backend.server().state.sessions.remove(Global.global_appkey);
        regions.performItemClick(null, 0, 0);
        toast("登录超时，请重新登录");
        // The expired session leads to a screen started with mark set to 1.
        assertEquals(1, Shadows.shadowOf(pick).getNextStartedActivity().getIntExtra("mark", 0));
    }

    @Test
    public void aCompanyPhoneMustBeAMobileNumberBeforeACodeIsSent() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ChangeCompanyTelephoneActivity change = MeKit.launch(ChangeCompanyTelephoneActivity.class, "tel", "01088886666");
        List<String> sent = MeKit.watch(change);
        // A landline number in the same shape as the launched "tel" value, which the mobile rule
        // rejects.
        type(change, R.id.change_telephone_et_new_telephone, "01088887777");
        change.findViewById(R.id.change_telephone_rl_new_send_code).performClick();
        toast("手机号码格式不正确");
        assertTrue(sent.isEmpty());
        type(change, R.id.change_telephone_et_new_telephone, "17712345678");
        later();
        change.findViewById(R.id.change_telephone_rl_new_send_code).performClick();
        // With a valid mobile number the send goes through, and the server then holds a code for
        // it.
        Backend.await(() -> code("17712345678") != null);
    }
}
