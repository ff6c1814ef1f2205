// Stand-in for BadgeView by qstumn (q.rorbin.badgeview). Written for this project; not the maker's code.
package q.rorbin.badgeview;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * 角标控件。这里只记录绑定的目标、数字和字号，不改动目标的布局也不绘制。
 */
public class QBadgeView extends View implements Badge {

    private View mTargetView;
    private int mBadgeNumber;
    private float mBadgeTextSize;

    public QBadgeView(Context context) {
        super(context);
        mBadgeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public Badge bindTarget(View targetView) {
        mTargetView = targetView;
        return this;
    }

    @Override
    public View getTargetView() {
        return mTargetView;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
        invalidate();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return mBadgeNumber;
    }

    /**
     * isSpValue 为 true 时 size 以 sp 计，否则以 px 计
     */
    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        mBadgeTextSize = isSpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()) : size;
        invalidate();
        return this;
    }

    /**
     * 以 px 返回字号
     */
    public float getBadgeTextSize() {
        return mBadgeTextSize;
    }
}
