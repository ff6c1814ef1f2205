/*
 * Checks the rules the product screens enforce before anything reaches the stub server, and a few
 * edge cases of the product list, all under Robolectric. Each test reaches a screen the way a user
 * does: it opens the product list, taps add or edit, and starts the next activity from the intent
 * the previous screen started. ProductJobsTest helpers build the screens and read rows and steps.
 * The local helpers tap save, wait for a toast, seed steps into the server's productLinks table,
 * and delete a step through its own screen. Reads and writes of the server state lock on that
 * state.
 */
package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.State;

/** The rules and error paths the product jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProductRulesTest {

    @Test
    public void emptyRequiredFieldsOfAProductGetTheAppsMessagesInOrderAndSendNothing() throws Exception {
        // The name comes from unique, so the final stored lookup can only match a product saved by
        // this test.
        String name = ProductJobsTest.unique("未保存产品");
        ProductManagementActivity list = ProductJobsTest.productList();
        list.findViewById(R.id.cpgl_add).performClick();
        AddProductActivity form = ProductJobsTest.start(AddProductActivity.class, Shadows.shadowOf(list).getNextStartedActivity());

        // Each save expects the message for the first field still wrong, so fields are filled in
        // the order the form checks them: module, category, name, price, then the price range.
        save(form, "请选择产品模块");
        // Tapping the category before a module is chosen only gives a hint toast.
        form.findViewById(R.id.add_cp_tv_cpdl).performClick();
        toast("请先选择产品模块");
        ProductJobsTest.pick(form, R.id.add_cp_tv_cpmk, "工商服务");
        save(form, "请选择产品大类");
        ProductJobsTest.pick(form, R.id.add_cp_tv_cpdl, "变更");
        save(form, "请输入产品名称");
        ((EditText) form.findViewById(R.id.add_cp_et_cpmc)).setText(name);
        save(form, "请输入产品价格");
        ((EditText) form.findViewById(R.id.add_cp_et_zdjg)).setText("300");
        ((EditText) form.findViewById(R.id.add_cp_et_zgjg)).setText("200");
        // With every field filled, a minimum of 300 above a maximum of 200 still trips the range
        // check.
        save(form, "最低价格需要小于等于最高价格");

        // The form stays open and the server has no product by that name, so no refused save
        // reached the backend.
        assertFalse(form.isFinishing());
        assertNull(ProductJobsTest.stored(name));
    }

    @Test
    public void aProductWhoseNameHoldsTheLettersNullIsListed() {
        // Annulled contains the letters null inside a word, and the row must still appear in the
        // list.
        String name = ProductJobsTest.unique("Annulled 撤销登记");
        ProductJobsTest.backOffice(name, 1);
        assertTrue(ProductJobsTest.names(ProductJobsTest.productList()).contains(name));
    }

    @Test
    public void aStepWithoutANameGetsTheAppsMessageAndSendsNothing() {
        ProductManagementActivity list = ProductJobsTest.productList();
        list.findViewById(R.id.cpgl_add).performClick();
        AddProductActivity form = ProductJobsTest.start(AddProductActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
        form.findViewById(R.id.add_cp_tv_addlink).performClick();
        Intent intent = Shadows.shadowOf(form).getNextStartedActivity();
        AddLinkActivity link = ProductJobsTest.start(AddLinkActivity.class, intent);
        ((EditText) link.findViewById(R.id.add_link_hjms)).setText("只有描述");
        // Only the description is filled; saving is refused with the module message, the one this
        // form shows for a step without a name.
        link.findViewById(R.id.add_link_save).performClick();
        toast("请选择产品模块");
        assertFalse(link.isFinishing());
        // The lookup holds the state's lock and uses the cpuuid the form passed to the step
        // screen, so it only covers this product's steps.
        synchronized (Backend.server().state) {
            assertTrue(Backend.server().state.where("productLinks", "cpuuid", intent.getStringExtra("cpuuid")).isEmpty());
        }
    }

    @Test
    public void deletingStepsRenumbersTheRestAndTheLastDeleteEmptiesTheList() {
        String name = ProductJobsTest.unique("环节产品");
        JsonObject product = ProductJobsTest.backOffice(name, 1);
        link(product, 1, "第一环节");
        // The second step is kept so its hjxh can be read after the first step is deleted.
        JsonObject second = link(product, 2, "第二环节");
        ProductManagementActivity list = ProductJobsTest.productList();
        ProductJobsTest.row(list, name).findViewById(R.id.item_product_manager_tv_bj).performClick();
        AddProductActivity form = ProductJobsTest.start(AddProductActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
        assertEquals(Arrays.asList("第一环节", "第二环节"), ProductJobsTest.links(form));

        // Deleting the step at position 0 removes 第一环节, and the remaining step's hjxh drops from 2
        // to 1.
        deleteLink(form);
        assertEquals(Arrays.asList("第二环节"), ProductJobsTest.links(form));
        assertEquals(1, second.get("hjxh").getAsInt());
        // A second delete removes the last step and leaves the form with an empty list.
        deleteLink(form);
        assertTrue(ProductJobsTest.links(form).isEmpty());
    }

    @Test
    public void aDateFilterWithoutAnEndDateIsRefused() {
        ProductManagementActivity list = ProductJobsTest.productList();
        int shown = ProductJobsTest.names(list).size();
        list.findViewById(R.id.cpgl_tv_create_time).performClick();
        // The date dialog is confirmed at once, with no end date chosen.
        ShadowDialog.getLatestDialog().findViewById(R.id.date_btn_ok).performClick();
        toast("请选择结束时间");
        // The dialog stays up and the row count is unchanged, so no filter was applied.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(shown, ProductJobsTest.names(list).size());
    }

    /** Taps 保存 (past the one-second guard) and waits for the message. */
    private static void save(AddProductActivity form, String message) throws InterruptedException {
        // This passes the guard before each tap, so a save that follows another one in the same
        // test still gets through.
        Backend.later();
        form.findViewById(R.id.add_cp_tv_save).performClick();
        toast(message);
    }

    static void toast(String message) {
        // Calling equals on message rather than on lastToast means a null last toast counts as a
        // mismatch instead of throwing.
        Backend.awaitFrames(() -> message.equals(Backend.lastToast()));
    }

    /** A step of the product as the back office keeps them. */
    private static JsonObject link(JsonObject product, int hjxh, String name) {
        State state = Backend.server().state;
        synchronized (state) {
            JsonObject link = new JsonObject();
            // newId gives text, but id is stored as a number, so it must parse as an int.
            link.addProperty("id", Integer.parseInt(state.newId()));
            // cpuuid ties the step to its product, and hjxh gives its place in the order.
            link.addProperty("cpuuid", State.text(product, "cpuuid"));
            link.addProperty("hjuuid", "HJ" + state.newId());
            link.addProperty("hjmc", name);
            link.addProperty("hjms", "");
            link.addProperty("hjxh", hjxh);
            state.table("productLinks").add(link);
            return link;
        }
    }

    /** Opens the first step of the form, deletes it and hands the result back. */
    private static void deleteLink(AddProductActivity form) {
        // The intent from openLink is kept so the result can be handed back to the form for the
        // same request.
        Intent intent = ProductJobsTest.openLink(form, 0);
        AddLinkActivity link = ProductJobsTest.start(AddLinkActivity.class, intent);
        link.findViewById(R.id.add_link_tv_title_shanchu).performClick();
        ProductJobsTest.confirm("确认删除此环节？");
        toast("环节已删除");
        // Robolectric does not deliver the result by itself, so the step screen's result code is
        // passed to the form here.
        Shadows.shadowOf(form).receiveResult(intent, Shadows.shadowOf(link).getResultCode(), null);
        // The form finishes its refresh before the caller reads its steps.
        ProductJobsTest.settle();
    }
}
