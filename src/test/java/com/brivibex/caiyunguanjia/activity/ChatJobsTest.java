/*
 * Runs the chat and push paths under Robolectric through the Hyphenate EMClient/EaseUI and JPush
 * classes. The first test sends a text from ChatActivity and pauses every screen. It then delivers
 * a reply and follows the notifier's launch intent into a fresh chat that shows both messages. The
 * second test searches the contact picker and taps a client, then checks the chat intent and the
 * UserDao contact that the tap saves. The third checks the push tags MainActivity set and calls
 * its private receiver through reflection.
 */
package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.MyApplication;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.huanxin.db.UserDao;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /** A text sent in ChatActivity is kept in the conversation; a reply arriving in the background is notified, and the tap opens the chat with it. */
    @Test
    public void chatSendsATextAndAReplyInTheBackgroundOpensTheChat() throws Exception {
        // MainActivity is kept as a controller so it can be paused later; Backend.settle runs
        // before the current chat user is read.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD)).setup();
        Backend.settle();
        // The logged-in chat user is both the sender of the sent message and the recipient of the
        // reply.
        String me = EMClient.getInstance().getCurrentUser();

        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", "kh_job1").putExtra("usermc", "客户甲")).setup();
        assertEquals("客户甲", text(chat.get(), R.id.chat_tv_title));
        // Sending clears the input, shows one row and stores the message in the kh_job1
        // conversation with this user as sender; own rows align right.
        send(chat.get(), "您好，发票已寄出");
        assertEquals("", text(chat.get(), R.id.chat_et_content));
        assertEquals(Arrays.asList("您好，发票已寄出"), rows(chat.get()));
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("kh_job1").getAllMessages().get(0);
        assertEquals(me, sent.getFrom());
        assertEquals(Gravity.RIGHT, gravity(chat.get(), 0));

        // 应用退到后台，客户回复
        chat.pause().stop().destroy();
        // The chat is destroyed and main is paused so the reply arrives with no screen in front;
        // allScreensPaused also drops screens left resumed by earlier tests.
        main.pause();
        allScreensPaused();
        // The notifier's ticker joins sender and text, and its launch intent targets ChatActivity
        // with chatType 1.
        EMClient.getInstance().chatManager().deliverMessages(Collections.singletonList(reply("kh_job1", me, "收到，谢谢")));
        assertEquals("kh_job1: 收到，谢谢", EaseUI.getInstance().getNotifier().getTickerText());
        Intent tap = EaseUI.getInstance().getNotifier().getLaunchIntent();
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("chatType", 0));

        // The chat opened from that intent is titled with the user id, lists both messages with
        // the reply on the left, and leaves the notifier with no new messages.
        ChatActivity opened = Robolectric.buildActivity(ChatActivity.class, tap).setup().get();
        assertEquals("kh_job1", text(opened, R.id.chat_tv_title));
        assertEquals(Arrays.asList("您好，发票已寄出", "收到，谢谢"), rows(opened));
        assertEquals(Gravity.LEFT, gravity(opened, 1));
        assertTrue(EaseUI.getInstance().getNotifier().getNewMessages().isEmpty());
    }

    /** The client list for chat (clients in service); tapping one saves him as a contact and opens the chat. */
    @Test
    public void tappingAClientSavesHimAndOpensTheChat() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // addClient returns early if KHCHAT1 already exists, so the client is added once whatever
        // ran before.
        addClient("KHCHAT1", "聊天甲商贸有限公司", "1");
        HuanXinContactsActivity contacts = Backend.start(HuanXinContactsActivity.class, new Intent().putExtra("mark", "contacts"));
        assertEquals("联系人列表", text(contacts, R.id.client_tv_title));
        ((EditText) contacts.findViewById(R.id.client_et_search)).setText("聊天甲商贸");
        contacts.findViewById(R.id.client_tv_search).performClick();
        Backend.settle();
        ListView list = ((PullToRefreshListView) contacts.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
        // Header and footer views are subtracted, so exactly one client matches the search.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Position 1 skips the list's pull-to-refresh header and taps the single match.
        list.performItemClick(null, 1, 1);
        Intent toChat = Shadows.shadowOf(contacts).getNextStartedActivity();
        // The chat user id is the lower-cased khbm; the client is saved in UserDao under that id
        // with the company as nick, and the picker finishes.
        assertEquals("khchat1", toChat.getStringExtra("userId"));
        assertEquals("聊天甲商贸有限公司", toChat.getStringExtra("usermc"));
        assertTrue(contacts.isFinishing());
        EaseUser saved = new UserDao(MyApplication.getInstance()).getContactList().get("khchat1");
        assertEquals("聊天甲商贸有限公司", saved.getNick());
        ChatActivity chat = Backend.start(ChatActivity.class, toChat);
        assertEquals("聊天甲商贸有限公司", text(chat, R.id.chat_tv_title));
    }

    /** MainActivity sets the push tags from the user's values, and its receiver shows a pushed message. */
    @Test
    public void pushTagsAreTheUsersAndAPushedMessageIsShown() throws Exception {
        MainActivity main = Backend.start(MainActivity.class, Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        // The alias is empty, and the tags are exactly these three values; both sides are sets, so
        // order does not matter.
        assertEquals("", JPushInterface.getAlias());
        assertEquals(new HashSet<>(Arrays.asList("13800138000", "Z001", "DL001")), JPushInterface.getTags());

        // the receiver MainActivity registers for MESSAGE_RECEIVED_ACTION gets the push as LocalBroadcastManager hands it on
        Intent push = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
                .putExtra(MainActivity.KEY_MESSAGE, "服务将于30天后到期").putExtra(MainActivity.KEY_EXTRAS, "{\"type\":\"1\"}");
        // onReceive is called directly on the receiver MainActivity holds, and the toast joins the
        // message and extras lines, each ending in a newline.
        receiver(main).onReceive(main, push);
        assertTrue(Backend.toasted("message : 服务将于30天后到期\nextras : {\"type\":\"1\"}\n"));
    }

    // ---- helpers shared with ChatRulesTest

    static void send(ChatActivity chat, String content) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.chat_et_content)).setText(content);
        // Backend.later runs between setting the text and the click; send passes on its
        // InterruptedException.
        Backend.later();
        chat.findViewById(R.id.chat_tv_send).performClick();
    }

    static EMMessage reply(String from, String to, String content) {
        // Built as a received text message, so the chat shows it on the left and the notifier
        // counts it as new.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.setTo(to);
        message.addBody(new EMTextMessageBody(content));
        return message;
    }

    static List<String> rows(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_lv);
        // Each row is bound fresh with a null convertView and read as a TextView, so this helper
        // needs the adapter's rows to be plain TextViews.
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
        }
        return Arrays.asList(rows);
    }

    static int gravity(ChatActivity chat, int row) {
        ListView list = chat.findViewById(R.id.chat_lv);
        // Masking with HORIZONTAL_GRAVITY_MASK drops the vertical part, so a row that is both
        // centred vertically and right-aligned still equals Gravity.RIGHT.
        return ((TextView) list.getAdapter().getView(row, null, list)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    /** Screens of earlier tests are left resumed, and each counts as an EaseUI screen in the foreground. */
    static void allScreensPaused() throws Exception {
        // Clearing EaseUI's private activityList by reflection makes the notifier see no screen in
        // the foreground.
        Field screens = EaseUI.class.getDeclaredField("activityList");
        screens.setAccessible(true);
        ((List<?>) screens.get(EaseUI.getInstance())).clear();
    }

    /** A client of the manager's agency, as the back office keeps it. */
    private static BroadcastReceiver receiver(MainActivity main) throws Exception {
        // Reads MainActivity's private mMessageReceiver so the test can call onReceive without a
        // broadcast.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("mMessageReceiver");
        field.setAccessible(true);
        return (BroadcastReceiver) field.get(main);
    }

    static void addClient(String khbm, String gsmc, String fwzt) {
        State state = Backend.server().state;
        // Locks the shared state so the lookup and the add happen as one step.
        synchronized (state) {
            if (state.find("clients", "khbm", khbm) != null) {
                return;
            }
            com.google.gson.JsonObject client = new com.google.gson.JsonObject();
            // The id is parsed as a long from state.newId, so a non-numeric id would throw
            // NumberFormatException here.
            client.addProperty("id", Long.parseLong(state.newId()));
            client.addProperty("khbm", khbm);
            client.addProperty("gsmc", gsmc);
            // bmdm, khjl_dm and dljgbm are fixed, so every client added here shares those codes;
            // only khbm, gsmc and fwzt vary.
            client.addProperty("bmdm", "B01");
            client.addProperty("khjl_dm", "Z001");
            client.addProperty("dljgbm", "DL001");
            client.addProperty("fwzt", fwzt);
            client.addProperty("fwzydm", "");
            state.table("clients").add(client);
        }
    }

    /**
     * Reads a view's text as a String; the view must be a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
