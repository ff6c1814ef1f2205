/*
 * Tests the stopped-clients screen: a back-office client with fwzt set to "0" is listed there when
 * searched by its per-run prefix, swiping it and choosing 恢复服务 sets fwzt back to "1" and drops it
 * from that list, and the client tab then lists it again.
 */
package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.fragment.ClientKit.names;
import static com.brivibex.caiyunguanjia.fragment.ClientKit.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.fragment.ClientKit;
import com.brivibex.caiyunguanjia.fragment.FragmentClient;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.State;

/** The stopped clients (StopClientActivity, which nothing in the app starts). */
@RunWith(RobolectricTestRunner.class)
public class ClientStoppedTest {

    @Test
    public void stoppedClientsListAndResumeServiceMovesBackToTheActiveList() {
        String prefix = ClientKit.unique("已停止客户");
        JsonObject client = ClientKit.backOffice(prefix, 1, "").get(0);
        String name = prefix + "1";
        // The client object lives in the stub server's state, so it is changed while holding that
        // state's lock, as the other state accesses in these tests do.
        synchronized (Backend.server().state) {
            client.addProperty("fwzt", "0");
        }
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        StopClientActivity stopped = Backend.start(StopClientActivity.class, new Intent());
        View root = stopped.getWindow().getDecorView();
        // Searching by the unique prefix narrows the list to the one client made here, so an exact
        // list can be asserted.
        search(root, prefix);
        assertEquals(Arrays.asList(name), names(root));

        ClientKit.swipe(root, name, "恢复服务");
        Backend.settle();
        Backend.toast("恢复服务成功");
        assertEquals("1", State.text(client, "fwzt"));
        // The same root is read again after the reply, so the row must have been removed from the
        // shown list, not only from the server.
        assertTrue(names(root).isEmpty());

        FragmentClient tab = ClientKit.openTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        search(tab.getView(), prefix);
        assertEquals(Arrays.asList(name), names(tab.getView()));
    }
}
