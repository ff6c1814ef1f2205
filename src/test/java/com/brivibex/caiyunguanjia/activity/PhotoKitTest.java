/*
 * Drives AddTaskActivity's photo attachments through PhotoMedia. Before each test a fresh AddTask
 * screen is built by a controller, and the photo row is tapped to open the picker popup. From
 * there AlbumActivity, GalleryActivity or the camera Intent is started, and the test returns to
 * AddTask by pausing and resuming the same controller. The chosen photos are read from the static
 * Bimp.tempSelectBitmap list, which the album, the gallery and the grid all share. The grid's
 * adapter count and those paths are what each test checks.
 */
package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ImageBean;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

/** The photo kit from a screen that uses it: AddTaskActivity's photo grid (PictureAdapter), PicPopupWindow, AlbumActivity, GalleryActivity and the camera. */
@RunWith(RobolectricTestRunner.class)
public class PhotoKitTest {

    /**
     * Kept so that backToTask can pause and resume this same AddTask instance instead of building
     * a new one.
     */
    private ActivityController<AddTaskActivity> controller;
    private AddTaskActivity task;

    @Before
    public void openNewTask() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // Installed before the activity is built, so the media provider and the permissions exist
        // when the screen first asks.
        PhotoMedia.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTaskActivity.class).putExtra("type", "0");
        controller = Robolectric.buildActivity(AddTaskActivity.class, intent).setup();
        task = controller.get();
        Backend.settle();
        // the user is in the task name field (the screen hides the keyboard of the focused view)
        Shadows.shadowOf(task).setCurrentFocus(task.findViewById(R.id.add_task_et_task_name));
    }

    @Test
    public void pickTwoPhotosThenPicksPastTheMaximumAreRefused() throws Exception {
        // Six photos with widths 60 to 65, so each file has its own colour and its own bytes.
        String[] paths = new String[6];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = PhotoMedia.photo("kit_pick_" + i, 60 + i);
        }
        // the album lists the newest first: position 0 is paths[5]
        PhotoMedia.pick(openAlbum(), 0, 1);
        backToTask();
        assertEquals(2, grid().getAdapter().getCount());
        assertEquals(new HashSet<>(Arrays.asList(paths[5], paths[4])), selectedPaths());
        // The cell is drawn with no recycled view; a non-null drawable shows that the chosen file
        // was decoded.
        ImageView cell = (ImageView) grid().getAdapter().getView(0, null, grid()).findViewById(R.id.item_picture_img);
        assertNotNull(cell.getDrawable());

        // AddTask allows 5: the two chosen count (tapping one again does nothing), three more fit, a sixth is refused
        PhotoMedia.pick(openAlbum(), 0, 2, 3, 4, 5);
        assertEquals("最多只能选择5张图片", Backend.lastToast());
        backToTask();
        assertEquals(5, grid().getAdapter().getCount());
        assertEquals(new HashSet<>(Arrays.asList(paths[5], paths[4], paths[3], paths[2], paths[1])), selectedPaths());
    }

    @Test
    public void removingAPhotoInTheGalleryLeavesOneInTheGrid() throws Exception {
        PhotoMedia.photo("kit_gallery_a", 70);
        String kept = PhotoMedia.photo("kit_gallery_b", 71);
        PhotoMedia.pick(openAlbum(), 0, 1);
        backToTask();

        // the grid holds [b, a]; the second cell opens "a" full size
        Shadows.shadowOf(grid()).performItemClick(1);
        GalleryActivity gallery = Backend.start(GalleryActivity.class, Shadows.shadowOf(task).getNextStartedActivity());
        // Title 2/2 means the second image of two, which matches the tapped cell.
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.gallery_tv_title)).getText().toString());
        assertNotNull(((ImageView) gallery.findViewById(R.id.gallery_img)).getDrawable());
        // Delete drops "a" from the shared selection and closes the gallery.
        gallery.findViewById(R.id.gallery_tv_delete).performClick();
        assertTrue(gallery.isFinishing());
        backToTask();

        assertEquals(1, grid().getAdapter().getCount());
        assertEquals(new HashSet<>(Arrays.asList(kept)), selectedPaths());
    }

    @Test
    public void aPhotoTakenWithTheCameraIsAddedToTheGrid() throws Exception {
        PhotoMedia.tap(task.findViewById(R.id.add_task_tv_fj));
        Intent capture = PhotoMedia.choose(task, R.id.btn_photograph);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera path inserts a row through PhotoMedia.insert; that newest row holds the file
        // path the capture should write to.
        String path = PhotoMedia.rows.get(PhotoMedia.rows.size() - 1).getAsString(MediaStore.Images.Media.DATA);
        assertTrue(path.startsWith(Constant.CHECK_PHOTO_PATH + "/"));

        PhotoMedia.write(path, 90);
        // The result carries no data, so the screen must rely on the path it chose before starting
        // the camera.
        Shadows.shadowOf(task).receiveResult(capture, Activity.RESULT_OK, null);
        backToTask();
        assertEquals(1, grid().getAdapter().getCount());
        assertEquals(new HashSet<>(Arrays.asList(path)), selectedPaths());
    }

    private Intent openAlbum() {
        PhotoMedia.tap(task.findViewById(R.id.add_task_tv_fj));
        Intent album = PhotoMedia.choose(task, R.id.btn_user_album);
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        return album;
    }

    /** The started screen has finished: AddTask comes back to the front. */
    private void backToTask() {
        // The controller needs pause before resume, and the resume is what runs AddTask's
        // return-to-front code.
        controller.pause().resume();
    }

    private GridView grid() {
        return (GridView) task.findViewById(R.id.noScrollgridview);
    }

    private HashSet<String> selectedPaths() {
        // A set, so the check ignores the order in which photos were selected.
        HashSet<String> paths = new HashSet<>();
        for (ImageBean bean : Bimp.tempSelectBitmap) {
            paths.add(bean.getPath());
        }
        return paths;
    }
}
