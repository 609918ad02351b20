/*
 * Builds the page's title bar from a NavigationBarModel and turns taps into calls on one
 * NavigationOperationListener. initItems fills the title and back text and rebuilds the right
 * side, one TextView per item. A tap routes by type either straight to the listener or, for MORE,
 * through a popup menu of its sub items. The listener is read at click time, so setListener may
 * come before or after initItems, and bar taps with no listener set do nothing.
 */
package com.selvetix.group.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetix.group.leoma.model.NavigationBarItem;
import com.selvetix.group.leoma.model.NavigationBarModel;
import com.selvetix.group.model.protocol.NavigationOperationListener;
import com.selvetix.htkjtrip.R;

/**
 * The page's title bar: the back button on the left, the title, and the model's right items.
 * The item type codes are shared, so the place tells them apart: on the bar 1 is CLOSE, 2 HOME
 * and 3 MORE, which opens a menu of its sub items, where 1 is REFRESH, 2 SHARE and 3 OPEN_URL.
 */
public class NavigationBar extends RelativeLayout {

    private TextView backView;
    private TextView titleView;
    private LinearLayout rightLayout;
    /**
     * Set by setListener and null until then; the back button and the bar items do nothing while
     * it is null.
     */
    private NavigationOperationListener listener;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates with attachToRoot true, so the layout's views become children of this bar and
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_navigation_bar, this, true);
        backView = (TextView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        rightLayout = (LinearLayout) findViewById(R.id.navigation_right);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickBackButton();
                }
            }
        });
    }

    public void setListener(NavigationOperationListener listener) {
        this.listener = listener;
    }

    public void setTransparentBg() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * An empty text falls back to the word for "back", so the button never goes blank.
     */
    public void setPreTitle(String preTitle) {
        backView.setText(TextUtils.isEmpty(preTitle) ? getResources().getString(R.string.dialog_return) : preTitle);
    }

    public void initItems(NavigationBarModel model) {
        setTitle(model.getTitle());
        setPreTitle(model.getPreTitle());
        // hideLeft only hides the back button; its text is still set on the line above.
        backView.setVisibility(model.isHideLeft() ? View.GONE : View.VISIBLE);
        // Clears earlier items first, so calling initItems again replaces the right side instead
        // of adding to it; with no right list the side stays empty.
        rightLayout.removeAllViews();
        if (model.getRight() == null) {
            return;
        }
        for (final NavigationBarItem item : model.getRight()) {
            TextView itemView = new TextView(getContext());
            itemView.setText(itemName(item, false));
            // Right items copy the back button's text color and horizontal padding so both sides
            // of the bar look alike.
            itemView.setTextColor(backView.getCurrentTextColor());
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setPadding(backView.getPaddingLeft(), 0, backView.getPaddingRight(), 0);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickBarItem(item, v);
                }
            });
            // Full bar height with wrapped width, so each item's tap area spans the height of the
            // bar.
            rightLayout.addView(itemView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void onClickBarItem(NavigationBarItem item, View anchor) {
        if (listener == null) {
            return;
        }
        // Types other than the three bar codes fall to default and are ignored.
        switch (item.getType()) {
            case NavigationBarItem.CLOSE:
                listener.onClickCloseButton();
                break;
            case NavigationBarItem.HOME:
                listener.onClickHomeButton();
                break;
            case NavigationBarItem.MORE:
                // The tapped view anchors the popup, so the menu opens next to the MORE item.
                showMoreMenu(item.getSubItem(), anchor);
                break;
            default:
                break;
        }
    }

    private void showMoreMenu(final NavigationBarItem[] subItems, View anchor) {
        // A MORE item without sub items opens nothing.
        if (subItems == null || subItems.length == 0) {
            return;
        }
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        for (int i = 0; i < subItems.length; i++) {
            // Each menu item's id and order are its index in subItems, which the click handler
            // uses to find the tapped item again; for example, the third sub item gets id 2.
            popupMenu.getMenu().add(Menu.NONE, i, i, itemName(subItems[i], true));
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (subItems[menuItem.getItemId()].getType()) {
                    case NavigationBarItem.REFRESH:
                        listener.onClickRefreshButton();
                        break;
                    case NavigationBarItem.SHARE:
                        listener.onClickShareButton();
                        break;
                    case NavigationBarItem.OPEN_URL:
                        listener.onClickOpenUrlButton();
                        break;
                    default:
                        break;
                }
                // Returns true to mark the click as handled for every id, unknown types included.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * The item's own name, else the word for its type on the bar or in the menu.
     */
    private String itemName(NavigationBarItem item, boolean inMenu) {
        if (!TextUtils.isEmpty(item.getName())) {
            return item.getName();
        }
        int[] names = inMenu
                ? new int[]{R.string.navigation_refresh, R.string.navigation_share, R.string.navigation_open_url}
                : new int[]{R.string.navigation_close, R.string.navigation_home, R.string.navigation_more};
        int type = item.getType();
        // Maps type 1..3 to the array's index 0..2: type 2 gives navigation_home on the bar and
        // navigation_share in the menu; any other type gives an empty name.
        return type >= 1 && type <= 3 ? getResources().getString(names[type - 1]) : "";
    }
}
