package cn.quabevio.ui.view.slideAndDragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The slide menu of the rows whose adapter view type is viewType. With wannaOver the buttons stay
 * in place and the row slides off them; otherwise they slide in with the row.
 * The ITEM_ values are what OnMenuItemClickListener returns to say what the row does next.
 */
public class Menu {

    public static final int ITEM_NOTHING = 0;
    public static final int ITEM_SCROLL_BACK = 1;
    public static final int ITEM_DELETE_FROM_BOTTOM_TO_TOP = 2;

    final boolean wannaOver;
    final int viewType;
    final List<MenuItem> items = new ArrayList<>();

    /**
     * Without a view type the menu is for type 0, but when it is the only menu set, menuFor gives
     * it to every row whatever its type.
     */
    public Menu(boolean wannaOver) {
        this(wannaOver, 0);
    }

    public Menu(boolean wannaOver, int viewType) {
        this.wannaOver = wannaOver;
        this.viewType = viewType;
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }

    /** The buttons on one side, in the order they were added. */
    List<MenuItem> items(int direction) {
        // A new list on every call: Row.width and Row.fill call this for each side, and edits to
        // the result never reach the menu.
        List<MenuItem> side = new ArrayList<>();
        for (MenuItem item : items) {
            if (item.direction == direction) {
                side.add(item);
            }
        }
        return side;
    }
}
