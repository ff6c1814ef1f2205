// Stand-in for Hyphenate easeui (com.hyphenate.easeui.model). Written for this project; not the maker's code.
package com.hyphenate.easeui.model;

import android.content.Intent;

import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新消息通知：记录未处理的新消息，并用 provider 生成最近一条的提示文字和跳转 Intent。
 * 没有系统通知栏，reset() 时清空。
 */
public class EaseNotifier {

    private EaseNotificationInfoProvider notificationInfoProvider;
    private final List<EMMessage> newMessages = new ArrayList<EMMessage>();
    private String tickerText;
    private Intent launchIntent;

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        this.notificationInfoProvider = provider;
    }

    /**
     * 收到新消息
     */
    public synchronized void onNewMesg(List<EMMessage> messages, boolean isOtherActivity) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Messages are only kept here and isOtherActivity is ignored. The easeui notifier posts a
        // status-bar notification and plays a sound or vibrates.
        newMessages.addAll(messages);
        EMMessage latest = messages.get(messages.size() - 1);
        if (notificationInfoProvider != null) {
            tickerText = notificationInfoProvider.getDisplayedText(latest);
            launchIntent = notificationInfoProvider.getLaunchIntent(latest);
        }
    }

    /**
     * 清空通知
     */
    public synchronized void reset() {
        newMessages.clear();
        tickerText = null;
        launchIntent = null;
    }

    public synchronized List<EMMessage> getNewMessages() {
        return Collections.unmodifiableList(new ArrayList<EMMessage>(newMessages));
    }

    public synchronized String getTickerText() {
        return tickerText;
    }

    public synchronized Intent getLaunchIntent() {
        return launchIntent;
    }

    /**
     * 由应用提供通知的内容
     */
    public interface EaseNotificationInfoProvider {

        String getDisplayedText(EMMessage message);

        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        Intent getLaunchIntent(EMMessage message);
    }
}
