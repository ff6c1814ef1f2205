/*
 * Saves a follow-up with photos from IntentionToFollowUpNActivity and checks the upload to the
 * object store configured in OSSConfigure. Setup logs in, installs PhotoMedia and opens the screen
 * for one client; attach() adds album photos and save() taps save. The first test wraps
 * Global.mOkHttpClient to capture the fjdz field of the addDtjl request, then downloads each
 * recorded URL and matches it byte for byte against the local files. The second test first points
 * the endpoint at a closed port, then names a missing bucket, and expects the failure toast and a
 * closed upload dialog. Shared static settings are put back in finally blocks.
 */
package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.dialog.UpLoadProgressBarDialog;
import com.brivibex.caiyunguanjia.util.OSSConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

/** Uploads through UpdateOss to the stand-in's object store, from a client's follow-up screen (IntentionToFollowUpNActivity). */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    /**
     * The follow-up screen opened fresh for each test.
     */
    private IntentionToFollowUpNActivity follow;

    @Before
    public void openAClientsFollowUps() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        PhotoMedia.install();
        // canGenjin true, so the screen lets the user add a follow-up.
        follow = Backend.start(IntentionToFollowUpNActivity.class, new Intent(RuntimeEnvironment.getApplication(), IntentionToFollowUpNActivity.class)
                .putExtra("dtjlly", "004").putExtra("khuuid", "photo-client").putExtra("khmc", "照片客户").putExtra("canGenjin", true));
    }

    @Test
    public void savingAFollowUpWithPhotosStoresThemAndTheRecordedUrlsFetchTheSameBytes() throws Exception {
        // The file bytes are read before upload, so the bytes served back can be compared exactly.
        List<byte[]> photos = new ArrayList<>();
        for (String path : new String[]{PhotoMedia.photo("upload_a", 80), PhotoMedia.photo("upload_b", 81)}) {
            photos.add(Files.readAllBytes(Paths.get(path)));
        }
        attach(0, 1);

        List<String> sent = new ArrayList<>();
        // The shared client is kept so it can be restored; the interceptor is added on a copy
        // built from it.
        OkHttpClient client = Global.mOkHttpClient;
        Global.mOkHttpClient = client.newBuilder().addInterceptor(chain -> {
            // Only the addDtjl form is inspected; every other request passes through untouched.
            if (chain.request().url().encodedPath().endsWith("/addDtjl")) {
                FormBody form = (FormBody) chain.request().body();
                for (int i = 0; i < form.size(); i++) {
                    if (form.name(i).equals("fjdz")) {
                        sent.add(form.value(i));
                    }
                }
            }
            // The request still goes on to the server, so the save really happens.
            return chain.proceed(chain.request());
        }).build();
        try {
            save("两张照片的跟进");
            assertTrue(ShadowDialog.getLatestDialog() instanceof UpLoadProgressBarDialog);
            // Frames are paused, so awaitFrames moves the clock until the upload has finished and
            // the form has been sent.
            Backend.awaitFrames(() -> !sent.isEmpty());
        } finally {
            Global.mOkHttpClient = client;
        }

        // "url#name,url#name": each URL serves back the bytes of one of the two photos
        String[] entries = sent.get(0).split(",");
        assertEquals(2, entries.length);
        for (String entry : entries) {
            String url = entry.substring(0, entry.indexOf('#'));
            assertTrue(url.startsWith(OSSConfigure.accessUrl + "/archives/"));
            byte[] served = fetch(url);
            // removeIf takes out the one photo whose bytes match. The widths differ, so no two
            // files are equal, and an empty list at the end means each photo was served exactly
            // once.
            assertTrue(photos.removeIf(photo -> Arrays.equals(photo, served)));
        }
        assertTrue(photos.isEmpty());
    }

    /** An unreachable store (a client error) and a store that refuses the file (a service error) both show the failure and close the upload dialog. */
    @Test
    public void anUnreachableStoreShowsTheUploadFailure() throws Exception {
        PhotoMedia.photo("upload_offline", 82);
        attach(0);
        String endpoint = OSSConfigure.endpoint;
        // Port 0 asks the system for a free port. The socket closes when the try block ends, so
        // nothing listens there and the connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            OSSConfigure.endpoint = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        try {
            save("存储不可用时的跟进");
            Dialog upload = ShadowDialog.getLatestDialog();
            Backend.awaitFrames(() -> "图片上传失败！请重试！".equals(Backend.lastToast()));
            // The failure toast is not enough on its own; the upload dialog must also have been
            // dismissed.
            assertFalse(upload.isShowing());
        } finally {
            OSSConfigure.endpoint = endpoint;
        }

        String bucket = OSSConfigure.bucketName;
        // The store can be reached but has no such bucket, so the failure comes from the service
        // rather than from the client.
        OSSConfigure.bucketName = "no-such-bucket";
        try {
            Backend.later();
            save("存储拒收时的跟进");
            Dialog upload = ShadowDialog.getLatestDialog();
            // The progress dialog is up before the refusal arrives, and the wait below needs it
            // closed.
            assertTrue(upload instanceof UpLoadProgressBarDialog && upload.isShowing());
            Backend.awaitFrames(() -> !upload.isShowing());
            assertEquals("图片上传失败！请重试！", Backend.lastToast());
        } finally {
            OSSConfigure.bucketName = bucket;
        }
    }

    /** Adds the album's photos at these positions to the follow-up's attachment list. */
    private void attach(int... positions) {
        // tap() moves the clock past the double-click guard, so taps right after one another still
        // count.
        PhotoMedia.tap(follow.findViewById(R.id.intention_to_follow_up_dialog_fujian_click));
        Intent album = PhotoMedia.choose(follow, R.id.btn_user_album);
        PhotoMedia.pick(album, positions);
        // The album result is handed back by hand with no data; the screen reads the choice from
        // the shared selection.
        Shadows.shadowOf(follow).receiveResult(album, Activity.RESULT_OK, null);
        // One attachment row for each position picked.
        assertEquals(positions.length, ((ListView) follow.findViewById(R.id.intention_to_follow_up_dialog_listview)).getAdapter().getCount());
    }

    private void save(String content) {
        ((EditText) follow.findViewById(R.id.intention_to_follow_up_new_et_follow_content)).setText(content);
        // tap() is used again, because save is also behind the double-click guard.
        PhotoMedia.tap(follow.findViewById(R.id.intention_to_follow_up_new_tv_save_click));
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop stops when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
