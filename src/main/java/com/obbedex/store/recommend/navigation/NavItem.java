package com.obbedex.store.recommend.navigation;

/**
 * One anchor of the sub-navigation: the title shown (name), the list position that a click scrolls
 * to (position), and its type (0 a card group, 1 the trailing card label).
 */
public class NavItem {
    String name;
    int position;
    private int type;

    public void setTitle(String title) {
        this.name = title;
    }

    public int getIndex() {
        return position;
    }

    public void setIndex(int index) {
        this.position = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
