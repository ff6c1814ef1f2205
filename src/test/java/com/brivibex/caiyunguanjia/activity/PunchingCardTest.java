/*
 * Checks the punch-card note screen under Robolectric: its photo grid, the pick from the album,
 * the commit dialog, and the clearing of the static Bimp.tempSelectBitmap list when the screen is
 * destroyed. Both tests log in as the manager, install the PhotoMedia stubs and build the activity
 * with an empty intent. They then tap the grid's add cell to reach the photo choice, once with a
 * view focused and once with nothing focused.
 */
package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PunchingCardTest {

    /** The punch-card note (launched by the host): a note and two photos from the album, then the commit dialog. */
    @Test
    public void aNoteWithTwoPhotosThenTheCommitDialog() throws Exception {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        PhotoMedia.install();
        String first = PhotoMedia.photo("punch_a", 64);
        String second = PhotoMedia.photo("punch_b", 65);
        ActivityController<PunchingCardBZActivity> controller = Robolectric.buildActivity(PunchingCardBZActivity.class, new Intent()).setup();
        PunchingCardBZActivity punch = controller.get();
        EditText note = punch.findViewById(R.id.pc_et_bzxx);
        note.setText("客户现场对账");
        // Focus is put on the note so the add cell is tapped while a view holds focus; the second
        // test covers the case with no focus.
        Shadows.shadowOf(punch).setCurrentFocus(note);

        // the only cell is "add a photo"
        GridView grid = punch.findViewById(R.id.noScrollgridview);
        // Before any photo is picked, the add cell is the grid's only cell.
        assertEquals(1, grid.getAdapter().getCount());
        Shadows.shadowOf(grid).performItemClick(0);
        Intent album = PhotoMedia.choose(punch, R.id.btn_user_album);
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        PhotoMedia.pick(album, 0, 1);
        // Pausing and resuming runs the screen's resume path before the album result arrives, as
        // on return from another screen.
        controller.pause().resume();
        Shadows.shadowOf(punch).receiveResult(album, 0, null);
        // Two photos plus the add cell make three cells, and the static list holds second ahead of
        // first.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(second, Bimp.tempSelectBitmap.get(0).getPath());
        assertEquals(first, Bimp.tempSelectBitmap.get(1).getPath());

        // Commit opens a dialog, and its OK button closes it.
        punch.findViewById(R.id.pc_tv_commit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_tv_ok).performClick();
        assertFalse(dialog.isShowing());

        controller.pause().stop().destroy();
        // Bimp.tempSelectBitmap is static, so if destroying the screen did not empty it, the next
        // test would start with these photos.
        assertTrue(Bimp.tempSelectBitmap.isEmpty());
    }

    @Test
    public void theAddCellOpensThePhotoChoiceWhileNoViewHoldsFocus() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        PhotoMedia.install();
        ActivityController<PunchingCardBZActivity> controller = Robolectric.buildActivity(PunchingCardBZActivity.class, new Intent()).setup();
        GridView grid = controller.get().findViewById(R.id.noScrollgridview);
        // The last cell is the add cell, tapped here with no view focused.
        Shadows.shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
        assertEquals(AlbumActivity.class.getName(), PhotoMedia.choose(controller.get(), R.id.btn_user_album).getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
