/*
 * Hosts the five-tab main screen and wires up the app's push and chat listeners. onCreate builds
 * the tab views, selects the home tab through clickMenu, sets push tags and a local receiver,
 * creates huanXinModel, and then installs the notification and user-profile providers. The chat
 * message listener is added in onResume and removed in onDestroy. clickMenu restyles the tab bar,
 * hides every fragment already created, and shows or lazily adds the chosen one, all in a single
 * transaction. Received chat messages are cached into contactList and saved through UserDao;
 * getUserInfo reads the same cache when notifications and the chat UI ask for a user's nick and
 * avatar.
 */
package com.brivibex.caiyunguanjia.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.MyApplication;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.fragment.FragmentApprove;
import com.brivibex.caiyunguanjia.fragment.FragmentClient;
import com.brivibex.caiyunguanjia.fragment.FragmentCommercialManager;
import com.brivibex.caiyunguanjia.fragment.FragmentHome;
import com.brivibex.caiyunguanjia.fragment.FragmentMe;
import com.brivibex.caiyunguanjia.huanxin.db.UserDao;
import com.brivibex.caiyunguanjia.huanxin.util.HuanXinModel;
import com.brivibex.caiyunguanjia.huanxin.util.SharedPreferencesUtils;
import com.brivibex.caiyunguanjia.util.ExampleUtil;
import com.brivibex.caiyunguanjia.util.StatusBarUtil;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 首页
 */
public class MainActivity extends BaseActivity {
    @Override
    protected boolean enableSliding() {
        return false;
    }

    private FragmentManager mFragmentManager;
    private ImageView img_menu_home, iv_menu_sp, iv_menu_sj, iv_menu_me, img_menu_kh;
    private TextView tv_menu_home, tv_menu_sp, tv_menu_sj, tv_menu_me, tv_menu_kh;
    /**
     * Each tab fragment stays null until its tab is first selected. setFragment then creates and
     * adds it once and afterwards only shows it, while hideFrament skips the ones still null.
     */
    private FragmentHome mFragment_home;
    private FragmentCommercialManager mFragment_commercail;
    private FragmentMe mFragment_me;
    private FragmentApprove mFragment_approve;
    private FragmentClient mFragment_kh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();

        // Going through the same path as a tab tap adds FragmentHome and highlights its icon. Only
        // the view's id is read, so passing the container view is enough.
        clickMenu(findViewById(R.id.ll_menu_home));

        registerMessageReceiver();  // 消息接收通道

        // Must be assigned before any contact lookup: getContactList reads huanXinModel, and
        // NotificationListener installs providers that reach getContactList through getUserInfo.
        huanXinModel = new HuanXinModel(this); // 环信

        registerBroadcastReceiver();    // 注册监听请求接收广播

        NotificationListener();     /** 全局监听消息列表 */

        // On first launch this creates the image cache directory; mkdirs also creates any missing
        // parent folders.
        File cacheFile = new File(Constant.CHECK_PHOTO_PATH);   // 创建图片缓存文件夹
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
    }

    /**
     * Looks up the tab-bar icons and labels that setMenuStyle recolours. It must run before the
     * first clickMenu, which uses mFragmentManager and these views.
     */
    private void initViews() {
        mFragmentManager = getFragmentManager();
        img_menu_home = (ImageView) findViewById(R.id.iv_menu_home);
        tv_menu_home = (TextView) findViewById(R.id.tv_menu_home);

        iv_menu_sp = (ImageView) findViewById(R.id.iv_menu_sp);
        tv_menu_sp = (TextView) findViewById(R.id.tv_menu_sp);

        iv_menu_sj = (ImageView) findViewById(R.id.iv_menu_sj);
        tv_menu_sj = (TextView) findViewById(R.id.tv_menu_sj);

        iv_menu_me = (ImageView) findViewById(R.id.iv_menu_me);
        tv_menu_me = (TextView) findViewById(R.id.tv_menu_me);

        img_menu_kh = (ImageView) findViewById(R.id.iv_menu_kh);
        tv_menu_kh = (TextView) findViewById(R.id.tv_menu_kh);
    }

    /**
     * True only between onResume and onPause of this activity, and static so it can be read
     * without an instance.
     */
    public static boolean isForeground = false;

    private MessageReceiver mMessageReceiver;
    /**
     * This is the action of the local broadcast that MessageReceiver turns into a toast;
     * KEY_MESSAGE and KEY_EXTRAS name the string extras it reads.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.brivibex.caiyunguanjia" + ".MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    @Override
    protected void onResume() {
        isForeground = true;
        // The listener is added on every resume but removed only in onDestroy, so it keeps
        // receiving messages while the activity is paused.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // mMessageReceiver is set by registerMessageReceiver in onCreate; the null check covers a
        // destroy that happens before that point.
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }
        unregisterBroadcastReceiver();
        // 取消全局通知监听
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroy();
    }

    /**
     * 设置"极光推送"标签，并动态注册广播接收器
     */
    public void registerMessageReceiver() {

        // Builds the push tag set from the four Global strings, skipping any that are empty. The
        // HashSet drops duplicates, so if the account and telephone hold the same number they
        // yield one tag. Each Global field must be non-null, since length() is called on it.
        Set<String> tags = new HashSet<>();
        if (Global.global_user_account.length() > 0) {
            tags.add(Global.global_user_account);
        }
        if (Global.global_zydm.length() > 0) {
            tags.add(Global.global_zydm);
        }
        if (Global.global_dljgbm.length() > 0) {
            tags.add(Global.global_dljgbm);
        }
        if (Global.global_telephone.length() > 0) {
            tags.add(Global.global_telephone);
        }
        // Sets an empty alias together with the tags; the callback does nothing with the result
        // code.
        JPushInterface.setAliasAndTags(MyApplication.getInstance(), "", tags, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {

            }
        });
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // Because this is registered with LocalBroadcastManager, only broadcasts sent through the
        // same manager in this process reach MessageReceiver. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Both fields are null if registerBroadcastReceiver never ran, and in that case nothing is
     * unregistered.
     */
    private void unregisterBroadcastReceiver() {
        if ((broadcastManager != null) && (broadcastReceiver != null)) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * 注册监听请求接收广播
     */
    private void registerBroadcastReceiver() {

        // The manager is kept in a field so that unregisterBroadcastReceiver uses the same
        // instance in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        intentFilter.addAction("refresh_group_money_action");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action_group_changed")) {
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * For the MESSAGE_RECEIVED_ACTION action, shows a short toast with the message extra, plus the
     * extras extra when that is not empty. For example, message "hi" with no extras shows "message
     * : hi". Intents with other actions are ignored, as is any exception raised while building the
     * toast.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    // A missing message extra is appended as the text null.
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    Toast.makeText(MainActivity.this, showMsg.toString(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**************************************** 环信 */
    private Map<String, EaseUser> contactList;
    /**
     * Assigned in onCreate. getContactList calls into it whenever the user is logged in, so any
     * lookup before onCreate's assignment would hit null.
     */
    private HuanXinModel huanXinModel = null;

    /**
     * 全局监听消息列表
     */
    private void NotificationListener() {

        EaseUI.getInstance().getNotifier().setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {

            @Override
            public String getTitle(EMMessage message) {
                return null;
            }

            @Override
            public int getSmallIcon(EMMessage message) {
                return 0;
            }

            @Override
            public String getDisplayedText(EMMessage message) {
                // 设置状态栏的消息提示，可以根据message的类型做相应提示
                String ticker = EaseCommonUtils.getMessageDigest(message, MyApplication.getInstance());
                if (message.getType() == EMMessage.Type.TXT) {
                    // Replaces each bracketed token of two or three characters with [表情]. For
                    // example, "hi[微笑]" becomes "hi[表情]"; "[ok]" is replaced as well, since only
                    // the length inside the brackets is checked.
                    ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                }
                //获取用户信息
                EaseUser user = getUserInfo(message.getFrom());
                if (user != null) {
                    return getUserInfo(message.getFrom()).getNick() + ": " + ticker;
                } else {
                    return message.getFrom() + ": " + ticker;
                }
            }

            @Override
            public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
                return null;
            }

            @Override
            public Intent getLaunchIntent(EMMessage message) {
                // Tapping the notification opens ChatActivity. chatType 1 marks a one-to-one chat
                // keyed by the sender id; 2 marks a group chat and 3 any other chat type, and both
                // of those are keyed by the recipient id.
                Intent intent = new Intent(MyApplication.getInstance(), ChatActivity.class);
                EMMessage.ChatType chatType = message.getChatType();
                if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
                    intent.putExtra("userId", message.getFrom());
                    intent.putExtra("chatType", 1);
                } else { // 群聊信息
                    // message.getTo()为群聊id
                    intent.putExtra("userId", message.getTo());
                    if (chatType == EMMessage.ChatType.GroupChat) {
                        intent.putExtra("chatType", 2);
                    } else {
                        intent.putExtra("chatType", 3);
                    }
                }
                return intent;
            }
        });


        /**
         * 设置自定义头像
         */
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {

            @Override
            public EaseUser getUser(String username) {
                return getUserInfo(username);
            }
        });

    }

    /**
     * 获取用户信息
     */
    private EaseUser getUserInfo(String username) {
        // The result is never null. The logged-in user is built fresh from saved preferences,
        // others come from contactList, and an unknown id gets a new EaseUser with only its
        // initial letter set. username must not be null, because equals is called on it.
        EaseUser user = null;
        String loginName = EMClient.getInstance().getCurrentUser();

        if (username.equals(loginName)) {
            user = new EaseUser(username);

            // Reads the avatar and nick saved under the keys userIcon and nickName, passing
            // Global.global_grtx and Global.global_yhmc as the fallback arguments.
            String userIcon = (String) SharedPreferencesUtils.getParam(MyApplication.getInstance(), "userIcon", Global.global_grtx);
            String nickName = (String) SharedPreferencesUtils.getParam(MyApplication.getInstance(), "nickName", Global.global_yhmc);
            user.setAvatar(userIcon);
            user.setNick(nickName);
        } else {
            // 获取远程用户信息
            if (contactList != null && contactList.containsKey(username)) {
                user = contactList.get(username);
            } else {
                // On a miss the whole map is reloaded, so every lookup of an id that is not a
                // contact rebuilds contactList, and the get that follows can still return null.
                contactList = getContactList();
                user = contactList.get(username);
            }

            if (user == null) {
                user = new EaseUser(username);
                EaseCommonUtils.setUserInitialLetter(user);
            } else {
                // A contact without an avatar or nick gets its username as nick. This changes
                // the cached object itself.
                if (TextUtils.isEmpty(user.getAvatar()) && TextUtils.isEmpty(user.getNick())) {
                    user.setNick(user.getUsername());
                }
            }
        }
        return user;
    }

    /**
     * 获取联系人信息
     */
    public Map<String, EaseUser> getContactList() {
        // 判断用户是否登录
        if (isLoggedIn()) {
            // When logged in, the field is replaced by the model's map; otherwise the previous map
            // is kept. The return is never null: a null field yields a new empty Hashtable, which
            // callers that assign the result back, as messageListener does, then hold on to.
            contactList = new HashMap<String, EaseUser>();
            contactList = huanXinModel.getContactList();
        }
        // 返回一个空对象
        return contactList == null ? new Hashtable<String, EaseUser>() : contactList;
    }

    /**
     * check if logged into server, if there is ui component that is must logged
     * in to server, use this method to check if user logged in.
     * 检查是否登录到服务器，如果有连接服务器组件，则用此方法检测用户是否登录。
     */
    public boolean isLoggedIn() {
        // getContactList uses this to decide whether to reload contacts from huanXinModel.
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * 全局消息监听
     */
    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // For each message, this builds an EaseUser from the sender id and the nickName and
            // userIcon attributes, which become empty strings when absent. It caches that user
            // under the sender id and saves it through UserDao, replacing any earlier cache entry
            // for that id. A sender whose user has neither value is later given its username as
            // nick by getUserInfo.
            for (EMMessage message : messages) {
                String userName = message.getStringAttribute("nickName", "");
                message.getStringAttribute("userid", "");
                String userPic = message.getStringAttribute("userIcon", "");
                String hxIdFrom = message.getFrom();
                EaseUser user = new EaseUser(hxIdFrom);
                user.setAvatar(userPic);
                user.setNick(userName);

                // getContactList may replace contactList with a freshly loaded map (it is null before
                // the first lookup), so the entry is put into the map it returns. The DAO save
                // persists it so later lookups find it after a reload.
                contactList = getContactList();
                contactList.put(hxIdFrom, user);
                UserDao dao = new UserDao(MyApplication.getInstance());
                dao.saveContact(user);
            }

            EaseUI easeUI = EaseUI.getInstance();
            // The notifier is called only when no EaseUI activity is in the foreground and
            // Global.isOtherActivity is true. Otherwise no notification is raised for this batch,
            // though the messages have already been cached above.
            if (!easeUI.hasForegroundActivies() && Global.isOtherActivity) {
				easeUI.getNotifier().onNewMesg(messages, Global.isOtherActivity);
            }

        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {

        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {

        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {

        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {

        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {

        }
    };

    /**
     * 菜单点击事件
     */
    public void clickMenu(View v) {

        // Takes the tapped tab container. An id other than the five ll_menu containers sets every
        // tab to the normal style, hides every fragment and shows none.
        FragmentTransaction trans = mFragmentManager.beginTransaction();
        int vID = v.getId();
        setMenuStyle(vID);  // 设置按钮样式
        // Hiding every created fragment first keeps just the chosen tab visible. If the chosen
        // fragment already exists, it is hidden and then shown in the same transaction, so it ends
        // up visible.
        hideFrament(trans);     // 隐藏碎片
        setFragment(vID, trans);    // 选中碎片并展现
        trans.commit();
    }

    /**
     * 展现碎片
     */
    private void setFragment(int vID, FragmentTransaction trans) {
        // A first visit adds the new fragment to R.id.content, and later visits only show the
        // existing instance, so each tab keeps its fragment while the user switches tabs.
        switch (vID) {
            case R.id.ll_menu_home:// 首页
                if (mFragment_home == null) {
                    mFragment_home = new FragmentHome();
                    trans.add(R.id.content, mFragment_home);
                } else {
                    trans.show(mFragment_home);
                }
                break;
            case R.id.ll_menu_kh: // 客户
                if (mFragment_kh == null) {
                    mFragment_kh = new FragmentClient();
                    trans.add(R.id.content, mFragment_kh);
                } else {
                    trans.show(mFragment_kh);
                }
                break;
            case R.id.ll_menu_sp://审批
                if (mFragment_approve == null) {
                    mFragment_approve = new FragmentApprove();
                    trans.add(R.id.content, mFragment_approve);
                } else {
                    trans.show(mFragment_approve);
                }
                break;
            case R.id.ll_menu_sj://商机
                if (mFragment_commercail == null) {
                    mFragment_commercail = new FragmentCommercialManager();
                    trans.add(R.id.content, mFragment_commercail);
                } else {
                    trans.show(mFragment_commercail);
                }
                break;
            case R.id.ll_menu_me://我
                if (mFragment_me == null) {
                    mFragment_me = new FragmentMe();
                    trans.add(R.id.content, mFragment_me);
                } else {
                    trans.show(mFragment_me);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 隐藏碎片
     */
    private void hideFrament(FragmentTransaction trans) {
        if (mFragment_home != null) {
            trans.hide(mFragment_home);
        }
        if (mFragment_commercail != null) {
            trans.hide(mFragment_commercail);
        }
        if (mFragment_me != null) {
            trans.hide(mFragment_me);
        }
        if (mFragment_approve != null) {
            trans.hide(mFragment_approve);
        }
        if (mFragment_kh != null) {
            trans.hide(mFragment_kh);
        }

    }

    /**
     * 选中的按钮置为高亮样式，其余按钮置为普通样式
     */
    private void setMenuStyle(int vID) {
        // Runs on every tab change. It makes the status bar transparent, then gives the chosen tab
        // its select icon and yellow text and every other tab its normal icon and the menu_nomarl
        // colour.
        StatusBarUtil.transparencyBar(this);
        // 首页
        if (vID == R.id.ll_menu_home) {
            img_menu_home.setBackground(getResources().getDrawable(R.mipmap.main_home_select));
            tv_menu_home.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            img_menu_home.setBackground(getResources().getDrawable(R.mipmap.main_home_normal));
            tv_menu_home.setTextColor(getResources().getColor(R.color.menu_nomarl));
        }

        // 客户
        if (vID == R.id.ll_menu_kh) {
            img_menu_kh.setBackground(getResources().getDrawable(R.mipmap.main_client_select));
            tv_menu_kh.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            img_menu_kh.setBackground(getResources().getDrawable(R.mipmap.main_client_normal));
            tv_menu_kh.setTextColor(getResources().getColor(R.color.menu_nomarl));
        }

        // 审批
        if (vID == R.id.ll_menu_sp) {
            iv_menu_sp.setBackground(getResources().getDrawable(R.mipmap.main_sp_select));
            tv_menu_sp.setTextColor(getResources().getColor(R.color.yellow));

        } else {
            iv_menu_sp.setBackground(getResources().getDrawable(R.mipmap.main_sp_normal));
            tv_menu_sp.setTextColor(getResources().getColor(R.color.menu_nomarl));

        }

        // 我
        if (vID == R.id.ll_menu_me) {
            iv_menu_me.setBackground(getResources().getDrawable(R.mipmap.main_me_select));
            tv_menu_me.setTextColor(getResources().getColor(R.color.yellow));

        } else {
            iv_menu_me.setBackground(getResources().getDrawable(R.mipmap.main_me_normal));
            tv_menu_me.setTextColor(getResources().getColor(R.color.menu_nomarl));

        }

        // 商机
        if (vID == R.id.ll_menu_sj) {
            iv_menu_sj.setBackground(getResources().getDrawable(R.mipmap.main_sj_select));
            tv_menu_sj.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            iv_menu_sj.setBackground(getResources().getDrawable(R.mipmap.main_sj_normal));
            tv_menu_sj.setTextColor(getResources().getColor(R.color.menu_nomarl));
        }

    }

    /**
     * Holds the time of the last back press that showed the exit hint. It starts at 0, so the
     * first press always shows the hint.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            long lastTime = System.currentTimeMillis();
            // Two back presses no more than 2000 ms apart leave the app: the second one starts the
            // home screen and then ends the process with System.exit. Presses at t and t+1500
            // exit, while presses at t and t+2500 only show the hint again and reset firstTime.
            if (lastTime - firstTime > 2000) {
                MsgToast.toast(this, "再按一次退出应用", "s", "buttom", 0, 200);
                firstTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                startActivity(intent);
                System.exit(0);
            }

            // The back key-down is consumed in both branches, so the default handler never
            // finishes the activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
