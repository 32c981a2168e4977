/*
 * Represents one app menu item as a serializable bean with an id, name, order, image reference and
 * optional child items, which are menu items too and can nest. The static factory builds the fixed
 * list of seven items without any server data. It fills only id, name, order and image resource
 * for each item.
 */
package com.melmetra.econference.entities;

import com.melmetra.econference.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuEntity implements Serializable
{
    public static final String MENU_JSON_STR       = "MENU-JSON";
    private            int  id;
    private            String menuName;
    private boolean isAdmin;
    private int     parentMenu;
    private int menuOrder;
    private String menuImageUrl;
    private int imageId;
    /**
     * Children are MenuEntity objects, so menus can nest to any depth; the array is null when no
     * children were set.
     */
    private MenuEntity[] childMenus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public int getParentMenu() {
        return parentMenu;
    }

    public void setParentMenu(int parentMenu) {
        this.parentMenu = parentMenu;
    }

    public int getMenuOrder() {
        return menuOrder;
    }

    public void setMenuOrder(int menuOrder) {
        this.menuOrder = menuOrder;
    }

    public String getMenuImageUrl() {
        return menuImageUrl;
    }

    public void setMenuImageUrl(String menuImageUrl) {
        this.menuImageUrl = menuImageUrl;
    }

    public MenuEntity[] getChildMenus() {
        return childMenus;
    }

    public void setChildMenus(MenuEntity[] childMenus) {
        this.childMenus = childMenus;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * Walks two parallel arrays by index, so imageIds must be at least as long as menus or the
     * loop throws ArrayIndexOutOfBoundsException. id and menuOrder are both i+1, so "Maps" at
     * index 3 gets id 4 and order 4. isAdmin, parentMenu, menuImageUrl and childMenus keep their
     * defaults of false, 0, null and null.
     */
    public static List<MenuEntity> getAppMenus()
    {
        final String[] menus = {"Home", "Agenda", "Speakers", "Maps", "Attendees", "Admin", "Logout"};
        final int[] imageIds = {R.drawable.home, R.drawable.agenda, R.drawable.speakers,
                R.drawable.maps, R.drawable.attendees_icon, R.drawable.settings_icon, R.drawable.speakers};
        List<MenuEntity> menuEntityList = new ArrayList<>();
        for(int i=0; i<menus.length; i++)
        {
            MenuEntity menu = new MenuEntity();
            menu.setId(i+1);
            menu.setMenuName(menus[i]);
            menu.setMenuOrder(i+1);
            menu.setImageId(imageIds[i]);
            menuEntityList.add(menu);
        }
        return menuEntityList;
    }

    @Override
    public String toString() {
        // childMenus goes through Arrays.toString, which prints "null" for an unset array and
        // otherwise calls toString on each child, so nested menus print recursively.
        return "MenuEntity{" +
                "id=" + id +
                ", menuName='" + menuName + '\'' +
                ", isAdmin=" + isAdmin +
                ", parentMenu=" + parentMenu +
                ", menuOrder=" + menuOrder +
                ", menuImageUrl='" + menuImageUrl + '\'' +
                ", childMenus=" + Arrays.toString(childMenus) +
                '}';
    }
}
