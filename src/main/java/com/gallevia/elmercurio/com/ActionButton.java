/*
 * Image button that stands in for one menu item. setMenuData copies the item's icon, title and id
 * onto the view. A tap forwards the item id to the owning Menu, and a long press shows the title
 * in a toast. Padding is set once in the constructor from the screen-size class. setMenuData must
 * run before the first tap or long press, because both listeners read the stored menu and item.
 */
package com.gallevia.elmercurio.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class ActionButton extends ImageView {

    @SuppressLint("InlinedApi")
    public static final int ATTR_STYLE = android.R.attr.actionButtonStyle;

    private MenuItem mMenuItem;
    private Menu mMenu;
    private int screenSize;

    private OnClickListener mOnClick = new OnClickListener() {

        @SuppressLint("NewApi")
        public void onClick(View v) {

            // Flag 0 asks performIdentifierAction for no extra behaviour.
            mMenu.performIdentifierAction(mMenuItem.getItemId(), 0);

        }
    };

    private OnLongClickListener mOnLongClick = new OnLongClickListener() {

        public boolean onLongClick(View v) {

            Toast.makeText(v.getContext(), mMenuItem.getTitle(), Toast.LENGTH_SHORT).show();
            // Returning true consumes the long press, so the click does not also fire on release.
            return true;

        }
    };

    public ActionButton(Context context) {
        this(context, null);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, ATTR_STYLE);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setOnClickListener(mOnClick);
        this.setOnLongClickListener(mOnLongClick);

        // Masking keeps only the size bits of screenLayout, giving values such as SMALL or NORMAL.
        screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        //Remove emptySpaces between icon and the nextIcon
        setMinimumWidth(0);

        // Adapt padding depending on screenSize
        if (screenSize <= Configuration.SCREENLAYOUT_SIZE_SMALL) {
            // The test covers SMALL and also UNDEFINED, which is 0. Values are raw pixels, so a
            // small screen gets 5 px left and right, and any larger one gets 10 px.
            setPadding(5, 0, 5, 0);
        } else {
            setPadding(10, 0, 10, 0);
        }
    }


    public void setMenuData(Menu menu, int iconId) {

        mMenu = menu;
        // iconId must be an item of this menu, because findItem yields null otherwise and the
        // lines below read from the result.
        mMenuItem = menu.findItem(iconId);

        // The button takes the menu item's id, so it can be found by the same id.
        this.setId(iconId);
        this.setImageDrawable(mMenuItem.getIcon());
        this.setContentDescription(mMenuItem.getTitle());
    }

}
