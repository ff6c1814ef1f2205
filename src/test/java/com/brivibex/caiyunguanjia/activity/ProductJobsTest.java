/*
 * Runs the product jobs from AddTaskActivity's add-product row: filtering and searching the list,
 * listing, unlisting and deleting, adding a product with a photo and steps, editing one, and the
 * details screen. Each test opens ProductManagementActivity through productList(), which pauses
 * frames from then on. After that, settle() moves the clock until no OkHttp call is running, and
 * start() settles after each started screen. Server data is read and seeded through the "products"
 * table of the server's State, always under that State's lock. The static helpers here are shared
 * with ProductRulesTest.
 */
package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ClientBean;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.util.OSSConfigure;
import com.brivibex.caiyunguanjia.bean.ProductManagerBean;
import com.brivibex.caiyunguanjia.bean.Viewinfomation;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.State;

/** The product jobs, each as the app reaches it: from AddTaskActivity's 新增产品 row. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

    @Test
    public void productListFiltersByDateAndNameListsUnlistsAndDeletes() {
        // The suffix comes from the server's id counter, so names never collide with seeded rows
        // or with other tests.
        String name = unique("今日产品");
        // Seeded with sjzt 1, so it shows in the default list, which holds only the listed
        // products.
        backOffice(name, 1);
        ProductManagementActivity list = productList();
        assertTrue(names(list).containsAll(Arrays.asList(name, "内资注册-标准")));
        assertFalse(names(list).contains("企业注销-简易"));

        // 创建时间：今天到今天
        list.findViewById(R.id.cpgl_tv_create_time).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        dates.findViewById(R.id.dialog_xftj_date_tv_end).performClick();
        // Keeping only products created today leaves the new one, made with lrrq set to now, and
        // drops the older seeded one.
        dates.findViewById(R.id.date_btn_ok).performClick();
        settle();
        assertTrue(names(list).contains(name));
        assertFalse(names(list).contains("内资注册-标准"));

        ((EditText) list.findViewById(R.id.cpgl_et_search)).setText(name);
        list.findViewById(R.id.cpgl_tv_search).performClick();
        settle();
        // Searching by the unique name leaves exactly one row.
        assertEquals(Arrays.asList(name), names(list));

        // The row is drawn fresh and its switch tapped; confirming unlists the product on the
        // server.
        row(list, name).findViewById(R.id.iv_switch).performClick();
        confirm("确认下架此产品？");
        // An unlisted product leaves the listed view at once, and the server stores sjzt "0".
        assertTrue(names(list).isEmpty());
        assertEquals("0", State.text(stored(name), "sjzt"));
        // The yxj_tv tab lists the unlisted products, where the product shows up again.
        list.findViewById(R.id.yxj_tv).performClick();
        settle();
        assertEquals(Arrays.asList(name), names(list));

        row(list, name).findViewById(R.id.item_product_manager_tv_delete).performClick();
        confirm("确认删除此产品？");
        assertTrue(names(list).isEmpty());
        // Deleting removes the row from the server table, so the lookup finds nothing.
        assertNull(stored(name));
    }

    @Test
    public void newProductWithPhotoAndStepsShowsInTheList() throws Exception {
        String name = unique("新产品");
        ProductManagementActivity list = productList();
        list.findViewById(R.id.cpgl_add).performClick();
        Intent add = Shadows.shadowOf(list).getNextStartedActivity();
        AddProductActivity form = start(AddProductActivity.class, add);

        // Category first, then subcategory; the subcategory popup is filled from the category
        // chosen.
        pick(form, R.id.add_cp_tv_cpmk, "财税服务");
        pick(form, R.id.add_cp_tv_cpdl, "代理记账");
        ((EditText) form.findViewById(R.id.add_cp_et_cpmc)).setText(name);
        ((EditText) form.findViewById(R.id.add_cp_et_zdjg)).setText("150");
        ((EditText) form.findViewById(R.id.add_cp_et_zgjg)).setText("260.5");
        ((EditText) form.findViewById(R.id.add_cp_et_cpms)).setText("按月记账");
        // This business type is stored as ywlx "001", which is checked at the end.
        form.findViewById(R.id.add_cp_ywlx_dl).performClick();

        // 附件：从相册选一张
        PhotoMedia.install();
        String photo = PhotoMedia.photo(name, 64);
        // A focused view is set so the screen has one when it hides the keyboard on opening the
        // picker.
        Shadows.shadowOf(form).setCurrentFocus(form.findViewById(R.id.add_cp_et_cpmc));
        form.findViewById(R.id.add_cp_tv_add_fj).performClick();
        Intent album = PhotoMedia.choose(form, R.id.btn_user_album);
        PhotoMedia.pick(album, 0);
        Shadows.shadowOf(form).receiveResult(album, Activity.RESULT_OK, null);
        ListAdapter files = ((ListView) form.findViewById(R.id.add_cp_fj_listview)).getAdapter();
        assertEquals(1, files.getCount());
        // Until the product is saved, the attachment holds the local file path.
        assertEquals(photo, ((FJBean) files.getItem(0)).getFileUrl());

        addLink(form, "准备资料", "收集票据");
        Backend.later();
        addLink(form, "记账报税", "");
        // 改第一个环节
        Intent edit = openLink(form, 0);
        assertEquals("1", edit.getStringExtra("hjxh"));
        AddLinkActivity link = start(AddLinkActivity.class, edit);
        assertEquals("修改环节", ((TextView) link.findViewById(R.id.add_link_tv_title)).getText().toString());
        ((EditText) link.findViewById(R.id.add_link_et_name)).setText("收取资料");
        saveLink(form, link, edit);
        // The edit replaced the first step's name and kept the order.
        assertEquals(Arrays.asList("收取资料", "记账报税"), links(form));

        // 保存先把照片传到对象存储（UpdateOss），再保存产品
        form.findViewById(R.id.add_cp_tv_save).performClick();
        settle();
        // Saving uploads the photo first and then the product, so the test waits for the success
        // toast.
        Backend.awaitFrames(() -> "保存成功".equals(Backend.lastToast()));
        assertTrue(form.isFinishing());
        // The form's result code is passed back by hand so the list reloads.
        Shadows.shadowOf(list).receiveResult(add, Shadows.shadowOf(form).getResultCode(), null);
        settle();
        assertTrue(names(list).contains(name));
        // position() counts headers, as performItemClick expects.
        listView(list).performItemClick(null, position(list, name), 0);
        ProductDetailsActivity details = start(ProductDetailsActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
        FJBean file = (FJBean) ((ListView) details.findViewById(R.id.product_detail_fj)).getAdapter().getItem(0);
        // After saving, the attachment points at the store's access URL instead of the local path.
        assertTrue(file.getFileUrl().startsWith(OSSConfigure.accessUrl + "/"));
        assertEquals("image/type", file.getFileType());

        JsonObject product = stored(name);
        assertEquals("002001", State.text(product, "cpdlDm"));
        // zgj is stored as a number: 260.5 from the text 260.5.
        assertEquals(260.5, product.get("zgj").getAsDouble(), 0);
        assertEquals("001", State.text(product, "ywlx"));
        // lrrmc is filled from the logged-in manager, while backOffice leaves it empty.
        assertEquals("王经理", State.text(product, "lrrmc"));
    }

    @Test
    public void editingAProductShowsItChangedAndUnlistingMovesIt() throws Exception {
        String name = unique("编辑产品");
        backOffice(name, 1);
        ProductManagementActivity list = productList();
        row(list, name).findViewById(R.id.item_product_manager_tv_bj).performClick();
        Intent edit = Shadows.shadowOf(list).getNextStartedActivity();
        AddProductActivity form = start(AddProductActivity.class, edit);
        // The edit form opens already filled with the product's category and name.
        assertEquals("财税服务", ((TextView) form.findViewById(R.id.add_cp_tv_cpmk)).getText().toString());
        assertEquals(name, ((EditText) form.findViewById(R.id.add_cp_et_cpmc)).getText().toString());

        ((EditText) form.findViewById(R.id.add_cp_et_zgjg)).setText("999");
        ImageView status = form.findViewById(R.id.add_cp_img_sjzt);
        status.performClick();
        // Toggling the switch shows the off icon; saving then unlists the product.
        assertEquals(R.mipmap.charge_btn_off, Shadows.shadowOf(status.getDrawable()).getCreatedFromResId());
        form.findViewById(R.id.add_cp_tv_save).performClick();
        settle();
        Shadows.shadowOf(list).receiveResult(edit, Shadows.shadowOf(form).getResultCode(), null);
        settle();

        assertFalse(names(list).contains(name));
        list.findViewById(R.id.yxj_tv).performClick();
        settle();
        // zdj 200 from backOffice is kept, zgj becomes 999, and the list shows both with two
        // decimals.
        assertEquals("200.00~999.00", ((TextView) row(list, name).findViewById(R.id.item_product_manager_tv_cpjg)).getText().toString());
    }

    @Test
    public void productDetailsShowAttachmentsAndStepsAndListOrUnlist() throws Exception {
        ProductManagementActivity list = productList();
        ListView lv = listView(list);
        lv.performItemClick(null, position(list, "内资注册-标准"), 0);
        ProductDetailsActivity details = start(ProductDetailsActivity.class, Shadows.shadowOf(list).getNextStartedActivity());

        assertEquals("工商服务", text(details, R.id.product_detail_tv_cpbk));
        assertEquals("注册", text(details, R.id.product_detail_tv_cpdl));
        // The details screen shows one decimal (800.0~1500.0), while the list shows two.
        assertEquals("800.0~1500.0", text(details, R.id.product_detail_tv_cpjg));
        assertEquals("一次性业务", text(details, R.id.product_detail_tv_ywlx));
        assertEquals("有限公司设立登记", text(details, R.id.product_detail_tv_cpms));
        ListAdapter files = ((ListView) details.findViewById(R.id.product_detail_fj)).getAdapter();
        assertEquals("注册流程说明.pdf", ((FJBean) files.getItem(0)).getFileName());
        ListView steps = details.findViewById(R.id.product_detail_link_lv);
        assertEquals(2, steps.getAdapter().getCount());
        assertEquals("核名", ((Viewinfomation.ProductLinkInfoBean) steps.getAdapter().getItem(0)).getHjmc());
        View first = steps.getAdapter().getView(0, null, steps);
        // The first step has an attachment, so its attachment marker is visible.
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_productdetail_link_fj_show).getVisibility());

        ImageView status = details.findViewById(R.id.product_detail_iv_switch);
        status.performClick();
        // Cancelling the first prompt leaves the status as it was; only the second tap, confirmed,
        // unlists the product.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_cancel).performClick();
        settle();
        status.performClick();
        confirm("确认下架此产品？");
        assertEquals(R.mipmap.charge_btn_off, Shadows.shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals("0", State.text(stored("内资注册-标准"), "sjzt"));
        Backend.later();
        status.performClick();
        confirm("确认上架此产品？");
        assertEquals(R.mipmap.charge_btn_on, Shadows.shadowOf(status.getDrawable()).getCreatedFromResId());
        // Listing again switches the icon back on and stores sjzt "1".
        assertEquals("1", State.text(stored("内资注册-标准"), "sjzt"));
    }

    // ---- helpers, also used by ProductRulesTest ----

    /** Logs in, opens AddTaskActivity as a client's swipe menu does and taps its 新增产品 row. */
    static ProductManagementActivity productList() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ClientBean client = new ClientBean();
        // A client with a fixed uuid is passed the way the swipe menu passes one; AddTask needs it
        // in the "client_ben" extra.
        client.setUuid("c1d2e3f4a5b6c7d8e9f0a1b2c3d4e501");
        client.setGsmc("北京星辰科技有限公司");
        AddTaskActivity task = Backend.start(AddTaskActivity.class,
                new Intent().putExtra("client_ben", client).putExtra("type", "0"));
        task.findViewById(R.id.add_flow_rl_add).performClick();
        ProductManagementActivity list = Backend.start(ProductManagementActivity.class, Shadows.shadowOf(task).getNextStartedActivity());
        // Paused only once the list is up; before that, the normal frame timing opens the screens.
        pauseFrames();
        return list;
    }

    /**
     * From here on frames are drawn only when the clock moves: the forms' keyboard listeners request a layout from
     * every layout, an endless loop under Robolectric's default of a frame at once (see PhotoMedia).
     */
    static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Backend.settle for paused frames: the clock moves a frame at a time, so the traversals that hold the queue run. */
    static void settle() {
        // Reads the dispatcher of whatever client Global holds at the time, so a swapped client is
        // counted too.
        Backend.awaitFrames(() -> Global.mOkHttpClient.dispatcher().runningCallsCount() == 0);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Backend.start(type, intent);
        settle();
        return activity;
    }

    static String unique(String prefix) {
        return prefix + Backend.server().state.newId();
    }

    /** A product made today by the back office, in category 财税服务 / 代理记账, with sjzt given. */
    static JsonObject backOffice(String name, int sjzt) {
        // The lock keeps this insert from interleaving with server threads that read or write
        // State.
        State state = Backend.server().state;
        synchronized (state) {
            JsonObject product = new JsonObject();
            String id = state.newId();
            // id must be all digits, or Integer.parseInt throws NumberFormatException.
            product.addProperty("id", Integer.parseInt(id));
            product.addProperty("cpuuid", "CP" + id);
            product.addProperty("cpbkDm", "002");
            product.addProperty("cpbkMc", "财税服务");
            product.addProperty("cpdlDm", "002001");
            product.addProperty("cpdlMc", "代理记账");
            product.addProperty("cpmc", name);
            product.addProperty("ywlx", "001");
            product.addProperty("dljgId", "C001");
            product.addProperty("zdj", 200.0);
            product.addProperty("zgj", 300.0);
            product.addProperty("sjzt", sjzt);
            product.addProperty("cpms", name + "：后台录入的产品");
            product.addProperty("lrrmc", "");
            // lrrq is set to now, so the today-only date filter keeps this product.
            product.addProperty("lrrq", System.currentTimeMillis());
            state.table("products").add(product);
            return product;
        }
    }

    static JsonObject stored(String name) {
        State state = Backend.server().state;
        synchronized (state) {
            // Returns null when no product has this name; the delete test relies on that.
            return state.find("products", "cpmc", name);
        }
    }

    static ListView listView(ProductManagementActivity list) {
        // PullToRefreshListView wraps the real ListView that holds the adapter.
        return ((PullToRefreshListView) list.findViewById(R.id.cpgl_lv_flow)).getRefreshableView();
    }

    static List<String> names(ProductManagementActivity list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = listView(list).getAdapter();
        // A null adapter before the first load gives an empty list; rows that are not
        // ProductManagerBean, such as headers, are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ProductManagerBean) {
                names.add(((ProductManagerBean) adapter.getItem(i)).getCpmc());
            }
        }
        return names;
    }

    /** The list position (headers counted) of the product with this name. */
    static int position(ProductManagementActivity list, String name) {
        ListAdapter adapter = listView(list).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ProductManagerBean && name.equals(((ProductManagerBean) adapter.getItem(i)).getCpmc())) {
                return i;
            }
        }
        // A missing name fails the test instead of returning -1.
        throw new AssertionError("no row for " + name);
    }

    /** The row of the product with this name, as the list draws it. */
    static View row(ProductManagementActivity list, String name) {
        ListView lv = listView(list);
        // Draws a fresh row, so taps hit that row's own click listeners.
        return lv.getAdapter().getView(position(list, name), null, lv);
    }

    /** Checks the confirm dialog's question, confirms and waits for the reply. */
    static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking the question first makes sure the right dialog gets confirmed.
        assertEquals(question, ((TextView) dialog.findViewById(R.id.common_dialog_content)).getText().toString());
        dialog.findViewById(R.id.common_dialog_ok).performClick();
        settle();
    }

    /** Taps a picker field and chooses the item with this name from the popup it opens. */
    static void pick(Activity form, int field, String item) {
        form.findViewById(field).performClick();
        // Settles before reading the popup, because its items may come from a server reply.
        settle();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.pop_common_list);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(((CommonBean) items.getAdapter().getItem(i)).getName())) {
                // Taps with the adapter position, as the popup's listener expects.
                items.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Adds a step through AddLinkActivity (添加环节) and returns to the product form. */
    static void addLink(AddProductActivity form, String name, String description) {
        form.findViewById(R.id.add_cp_tv_addlink).performClick();
        Intent intent = Shadows.shadowOf(form).getNextStartedActivity();
        AddLinkActivity link = start(AddLinkActivity.class, intent);
        ((EditText) link.findViewById(R.id.add_link_et_name)).setText(name);
        ((EditText) link.findViewById(R.id.add_link_hjms)).setText(description);
        // Saving the step also hands its result back to the form.
        saveLink(form, link, intent);
    }

    /** Saves the step and hands AddLinkActivity's result back to the product form. */
    static void saveLink(AddProductActivity form, AddLinkActivity link, Intent intent) {
        link.findViewById(R.id.add_link_save).performClick();
        settle();
        assertTrue(link.isFinishing());
        // The result is delivered by hand, because Robolectric only records started activities and
        // never runs them.
        Shadows.shadowOf(form).receiveResult(intent, Shadows.shadowOf(link).getResultCode(), null);
        settle();
    }

    /** Taps the step at this position of the product form and returns the intent it started. */
    static Intent openLink(AddProductActivity form, int position) {
        // The shadow's performItemClick resolves the row and calls the list's click listener.
        Shadows.shadowOf((ListView) form.findViewById(R.id.add_cp_tv_link_lv)).performItemClick(position);
        return Shadows.shadowOf(form).getNextStartedActivity();
    }

    /** The step names the product form shows, in order. */
    static List<String> links(AddProductActivity form) {
        List<String> names = new ArrayList<>();
        ListView lv = form.findViewById(R.id.add_cp_tv_link_lv);
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            // Each row is drawn to read the name that is actually shown, in adapter order.
            View row = lv.getAdapter().getView(i, null, lv);
            names.add(((TextView) row.findViewById(R.id.item_productdetail_link_tv_name)).getText().toString());
        }
        return names;
    }

    static String text(Activity activity, int id) {
        // Works only for views that are TextViews; any other view throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
