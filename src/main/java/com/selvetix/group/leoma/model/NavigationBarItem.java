/*
 * One navigation bar item with a name, an integer type and optional sub-items of the same class,
 * so items can nest.
 */
package com.selvetix.group.leoma.model;

import java.io.Serializable;

public class NavigationBarItem implements Serializable {

    /**
     * The constants share values in pairs: CLOSE and REFRESH are 1, HOME and SHARE are 2, MORE and
     * OPEN_URL are 3. The type number alone cannot tell the two members of a pair apart.
     */
    public static final int CLOSE = 1;
    public static final int HOME = 2;
    public static final int MORE = 3;
    public static final int OPEN_URL = 3;
    public static final int REFRESH = 1;
    public static final int SHARE = 2;

    private String name;

    private NavigationBarItem[] subItem;

    private int type;

    public String getName() {
        return name;
    }

    public NavigationBarItem[] getSubItem() {
        return subItem;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubItem(NavigationBarItem[] subItem) {
        this.subItem = subItem;
    }

    public void setType(int type) {
        this.type = type;
    }

}
