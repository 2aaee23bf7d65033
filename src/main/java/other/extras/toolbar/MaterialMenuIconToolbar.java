package other.extras.toolbar;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import mivavo.lib.materialdesign.menu.MaterialMenu;
import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;

/**
 * Puts a MaterialMenuDrawable as the navigation icon of the activity's v7 Toolbar. Create it
 * after setContentView, as HomeActivity does right after setSupportActionBar.
 */
public abstract class MaterialMenuIconToolbar implements MaterialMenu {

    /**
     * Created once and shared with the toolbar, so setState and setTransformationOffset change the
     * same icon the toolbar draws.
     */
    private final MaterialMenuDrawable drawable;

    public MaterialMenuIconToolbar(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        drawable = new MaterialMenuDrawable(activity, color, stroke);
        // Called from the constructor, so a subclass must return a constant id.
        Toolbar toolbar = (Toolbar) activity.findViewById(getToolbarViewId());
        // Throws NullPointerException when the id is not in the activity's content, as happens if
        // this is created before setContentView.
        toolbar.setNavigationIcon(drawable);
    }

    public abstract int getToolbarViewId();

    /**
     * The drawable draws no touch feedback of its own (the toolbar's button does), so there is
     * nothing to switch; kept for callers.
     */
    public void setNeverDrawTouch(boolean neverDrawTouch) {
    }

    @Override
    public void setState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }

    @Override
    public void setTransformationOffset(MaterialMenuDrawable.AnimationState animationState, float value) {
        drawable.setTransformationOffset(animationState, value);
    }
}
