/*
 * Robolectric tests of the chat rules: a whitespace-only message is dropped, no notification is
 * raised while a screen of the app is resumed, a group message's notification opens the group chat
 * and the answer goes to the group, and a client added with "0" as the last addClient argument is
 * left out of the contacts search. Each test logs in as the manager first and reuses ChatJobsTest
 * helpers to send text, read the shown rows, build incoming messages and pause every screen.
 */
package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    @Test
    public void aBlankMessageIsNotSent() throws Exception {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "kh_rule_blank")).setup().get();
        ChatJobsTest.send(chat, "   ");
        // Both checks are needed: no conversation exists at all for that peer id, and the chat
        // screen shows no row.
        assertNull(EMClient.getInstance().chatManager().getConversation("kh_rule_blank"));
        assertEquals(0, ChatJobsTest.rows(chat).size());
    }

    @Test
    public void noNotificationWhileAScreenOfTheAppIsInFront() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD)).setup();
        // After allScreensPaused, pausing and resuming MainActivity puts one screen of the app
        // back in the resumed state before the message is delivered.
        Backend.settle();
        ChatJobsTest.allScreensPaused();
        main.pause().resume();
        EMClient.getInstance().chatManager().deliverMessages(Collections.singletonList(
                ChatJobsTest.reply("kh_rule_front", EMClient.getInstance().getCurrentUser(), "在吗")));
        // An empty new-message list on the notifier means the delivered message queued no
        // notification.
        assertTrue(EaseUI.getInstance().getNotifier().getNewMessages().isEmpty());
    }

    /** A group message is notified with the group as the chat, and what is sent from there goes to the group. */
    @Test
    public void aGroupMessageOpensTheGroupChatAndTheAnswerGoesToTheGroup() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD)).setup();
        Backend.settle();
        // Unlike the previous test, MainActivity stays paused here, so the notifier does handle
        // the delivered message.
        main.pause();
        ChatJobsTest.allScreensPaused();
        EMMessage message = ChatJobsTest.reply("kh_rule_member", "group_rule_1", "月底前交资料");
        // Marking the message GroupChat is what makes the launch intent carry the group id, not
        // the sender, as its userId.
        message.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().deliverMessages(Collections.singletonList(message));
        Intent tap = EaseUI.getInstance().getNotifier().getLaunchIntent();
        assertEquals("group_rule_1", tap.getStringExtra("userId"));
        // The default of 0 in getIntExtra means a missing chatType extra fails this check rather
        // than passing by chance.
        assertEquals(2, tap.getIntExtra("chatType", 0));

        // The chat screen is started from the notifier's own launch intent, as a tap on the
        // notification would.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, tap).setup().get();
        ChatJobsTest.send(chat, "好的");
        assertEquals(Arrays.asList("月底前交资料", "好的"), ChatJobsTest.rows(chat));
        List<EMMessage> all = EMClient.getInstance().chatManager().getConversation("group_rule_1").getAllMessages();
        // Index 1 is the answer just sent; index 0 is the delivered group message.
        assertEquals(EMMessage.ChatType.GroupChat, all.get(1).getChatType());
        assertEquals("group_rule_1", all.get(1).getTo());
    }

    @Test
    public void aStoppedClientIsNotAmongTheContacts() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ChatJobsTest.addClient("KHCHAT2", "聊天乙停服有限公司", "0");
        HuanXinContactsActivity contacts = Backend.start(HuanXinContactsActivity.class, new Intent().putExtra("mark", "contacts"));
        // The empty-state view is checked hidden before the search, so its becoming visible
        // afterwards comes from the search finding no match.
        assertEquals(View.GONE, contacts.findViewById(R.id.rl_not_data).getVisibility());
        ((EditText) contacts.findViewById(R.id.client_et_search)).setText("聊天乙停服");
        contacts.findViewById(R.id.client_tv_search).performClick();
        Backend.settle();
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.rl_not_data).getVisibility());
    }
}
