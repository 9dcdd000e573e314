package com.gallevia.elmercurio.com;

/**
 * Callback from the side navigation
 */
public interface ISideNavigationCallback {

    /**
     * Will fire when a side navigation item is clicked.
     *
     * @param itemId id of the clicked item
     */
    public void onSideNavigationItemClick(int itemId);
}
