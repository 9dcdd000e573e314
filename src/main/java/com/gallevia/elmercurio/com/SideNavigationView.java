/*
 * Shows the items of a menu resource as a plain text list and reports clicks by item id.
 * setMenuItems fills two parallel lists in menu order: the ids go into itemIds and the titles go
 * to the adapter. A clicked row's position therefore indexes straight into itemIds. The click
 * listener calls the registered callback, if there is one, and then hides the list. Callers set
 * visibility and side (left or right gravity) from outside.
 */
package com.gallevia.elmercurio.com;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu: lists the items of a menu resource; a click calls back with the item's id and hides the menu.
 */
public class SideNavigationView extends ListView {

    public enum Mode {LEFT, RIGHT}

    /**
     * Runs parallel to the adapter's rows: index i holds the id of the item shown in row i.
     */
    private final List<Integer> itemIds = new ArrayList<>();
    private ISideNavigationCallback callback;

    public SideNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If no callback is set, a click only hides the menu.
                if (callback != null) {
                    callback.onSideNavigationItemClick(itemIds.get(position));
                }
                hideMenu();
            }
        });
    }

    public void setMenuItems(int menuId) {
        // The PopupMenu is built only for the empty Menu it supplies, which the inflater then
        // fills; the popup itself is never shown.
        Menu menu = new PopupMenu(getContext(), this).getMenu();
        new MenuInflater(getContext()).inflate(menuId, menu);

        List<CharSequence> titles = new ArrayList<>();
        // Clearing first means a second call replaces the items instead of appending to them,
        // which keeps the ids aligned with the new adapter.
        itemIds.clear();
        for (int i = 0; i < menu.size(); i++) {
            itemIds.add(menu.getItem(i).getItemId());
            titles.add(menu.getItem(i).getTitle());
        }

        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
    }

    public void setMenuClickCallback(ISideNavigationCallback callback) {
        this.callback = callback;
    }

    public void setMode(Mode mode) {
        // Precondition: the view already has FrameLayout layout params, meaning it sits in a
        // FrameLayout; otherwise this cast throws.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = mode == Mode.RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        setLayoutParams(params);
    }

    public void toggleMenu() {
        // GONE is used rather than INVISIBLE, so a hidden menu takes no space in the layout.
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void hideMenu() {
        setVisibility(GONE);
    }
}
