/*
 * Keeps a menu icon in step with the start-edge drawer of a DrawerLayout. init finds the drawer
 * under the given parent view and must run before any other instance method, which would otherwise
 * hit a null drawer or icon. The direction flag is true once the drawer has opened and false once
 * it has closed; it drives both the icon animation and isOpen. openMenu and closeMenu set the
 * icon, move the drawer and set the flag together, while refreshDrawerState reads the flag back
 * from the drawer.
 */
package other.extras.toolbar;

import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.awabe.turkishvocabulary.R;

import mivavo.lib.materialdesign.menu.MaterialMenu;
import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;

/**
 * Activity Helper
 */
public class BaseActivityHelper {

    private MaterialMenu materialIcon;
    private DrawerLayout drawerLayout;
    private boolean direction;

    public void init(View parent, MaterialMenu actionBarIcon) {
        materialIcon = actionBarIcon;

        this.drawerLayout = (DrawerLayout) parent.findViewById(R.id.drawer_layout);
        this.drawerLayout.setScrimColor(Color.parseColor("#66000000"));
        this.drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Opening from closed passes slideOffset as is (0.25 gives 0.25), while closing
                // from open passes 2 - slideOffset (0.25 gives 1.75), so the offset moves over 0
                // to 1 on the way open and 1 to 2 on the way closed.
                materialIcon.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW, direction ? 2 - slideOffset : slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                direction = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                direction = false;
            }
        });
    }

    public void openMenu() {
        materialIcon.setState(MaterialMenuDrawable.IconState.ARROW);
        changeStatus(true);
        direction = true;
    }

    public void closeMenu() {
        materialIcon.setState(MaterialMenuDrawable.IconState.BURGER);
        changeStatus(false);
        direction = false;
    }

    public boolean isOpen() {
        return direction;
    }

    public void changeStatus(boolean status) {
        if (status)
            this.drawerLayout.openDrawer(Gravity.START);
        else
            this.drawerLayout.closeDrawer(Gravity.START);
    }

    public void refreshDrawerState() {
        this.direction = this.drawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * This is the inverse of isOpen: true means the drawer was last seen closed.
     */
    public boolean getState() {
        return !direction;
    }

    public static MaterialMenuDrawable.IconState intToState(int state) {
        switch (state) {
            case 0:
                return MaterialMenuDrawable.IconState.BURGER;
            case 1:
                return MaterialMenuDrawable.IconState.ARROW;
            case 2:
                return MaterialMenuDrawable.IconState.X;
            case 3:
                return MaterialMenuDrawable.IconState.CHECK;
        }

        // Only 0, 1, 2 and 3 map to states; any other value reaches this throw.
        throw new IllegalArgumentException("Must be a number [0,3)");
    }
}
