/*
 * Inflates fragment_container in a plain activity and drives the NavigationBar in it with a
 * NavigationBarModel, checking the views it builds and the listener calls its clicks make. Each
 * click appends a name to calls, so the final list records the order in which buttons and menu
 * items reached the listener. The same bar is then given a model with the left side hidden and no
 * right items, and must drop the views it built before.
 */
package com.selvetix.group.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selvetix.group.leoma.model.NavigationBarItem;
import com.selvetix.group.leoma.model.NavigationBarModel;
import com.selvetix.group.model.protocol.NavigationOperationListener;
import com.selvetix.htkjtrip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationBarTest {

    /**
     * Click log in arrival order, checked by one assert after all clicks.
     */
    private final List<String> calls = new ArrayList<>();

    private final NavigationOperationListener listener = new NavigationOperationListener() {
        public void onClickBackButton() { calls.add("back"); }
        public void onClickCloseButton() { calls.add("close"); }
        public void onClickHomeButton() { calls.add("home"); }
        public void onClickRefreshButton() { calls.add("refresh"); }
        public void onClickShareButton() { calls.add("share"); }
        public void onClickOpenUrlButton() { calls.add("open_url"); }
    };

    /**
     * Builds one model item; passing subItems to a MORE item gives the entries of its popup menu.
     */
    private static NavigationBarItem item(int type, String name, NavigationBarItem... subItems) {
        NavigationBarItem item = new NavigationBarItem();
        item.setType(type);
        item.setName(name);
        item.setSubItem(subItems);
        return item;
    }

    @Test
    public void showsTheModelsItemsAndCallsTheirButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.fragment_container, null);
        activity.setContentView(root);
        NavigationBar bar = (NavigationBar) root.findViewById(R.id.topBar);
        NavigationBarModel model = new NavigationBarModel();
        model.setTitle("Orders");
        // Three right items. CLOSE has no name and shows the navigation_close string, HOME shows
        // its name Start, and MORE holds refresh, share and open_url.
        model.setRight(new NavigationBarItem[]{
                item(NavigationBarItem.CLOSE, null),
                item(NavigationBarItem.HOME, "Start"),
                item(NavigationBarItem.MORE, null, item(NavigationBarItem.REFRESH, null),
                        item(NavigationBarItem.SHARE, null), item(NavigationBarItem.OPEN_URL, "Browser"))});
        bar.setListener(listener);
        bar.initItems(model);

        assertEquals("Orders", ((TextView) bar.findViewById(R.id.navigation_title)).getText().toString());
        TextView back = (TextView) bar.findViewById(R.id.navigation_back);
        // With no left item set, the back button shows the dialog_return string.
        assertEquals(activity.getString(R.string.dialog_return), back.getText().toString());
        ViewGroup right = (ViewGroup) bar.findViewById(R.id.navigation_right);
        assertEquals(3, right.getChildCount());
        assertEquals(activity.getString(R.string.navigation_close), ((TextView) right.getChildAt(0)).getText().toString());
        assertEquals("Start", ((TextView) right.getChildAt(1)).getText().toString());

        back.performClick();
        right.getChildAt(0).performClick();
        right.getChildAt(1).performClick();
        // Clicking MORE opens a popup whose third entry shows the name Browser. Clicking its three
        // entries in order calls refresh, share and then open_url.
        right.getChildAt(2).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Browser", menu.getMenu().getItem(2).getTitle().toString());
        for (int i = 0; i < 3; i++) {
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
        }
        assertEquals("[back, close, home, refresh, share, open_url]", calls.toString());

        // Hiding the left side and clearing the right side must hide back and remove the three
        // right views.
        model.setHideLeft(true);
        model.setRight(null);
        bar.initItems(model);
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(0, right.getChildCount());
    }
}
