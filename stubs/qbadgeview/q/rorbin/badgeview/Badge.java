// Stand-in for BadgeView by qstumn (q.rorbin.badgeview). Written for this project; not the maker's code.
package q.rorbin.badgeview;

import android.view.View;

/**
 * 角标：绑定到一个目标控件，显示数字
 */
public interface Badge {

    Badge setBadgeNumber(int badgeNum);

    int getBadgeNumber();

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge bindTarget(View view);

    View getTargetView();
}
