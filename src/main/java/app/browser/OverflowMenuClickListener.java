/*
 * Opens the toolbar's overflow menu. Its one item asks for the notification permission: under 109
 * to turn push on, and under 110 to reach the notification settings once push is on.
 */
package app.browser;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.zaldevia.university.MainActivity;
import com.zaldevia.university.R;

public final class OverflowMenuClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;
    public final View anchor;

    public OverflowMenuClickListener(MainActivity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View view) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.getMenu().add(R.string.push_notifications);
        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean enabled = activity.getSharedPreferences("pillars_push_pilot", Context.MODE_PRIVATE).getBoolean("enabled", false);
        activity.requestPermissions(new String[] {"android.permission.POST_NOTIFICATIONS"}, enabled ? 110 : 109);
        return true;
    }
}
