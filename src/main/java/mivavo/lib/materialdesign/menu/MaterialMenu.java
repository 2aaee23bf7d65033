package mivavo.lib.materialdesign.menu;

/**
 * A menu icon that shows a MaterialMenuDrawable state or a step between two states.
 */
public interface MaterialMenu {

	/**
	 * A still icon state, as opposed to the animated offset below.
	 */
	void setState(MaterialMenuDrawable.IconState state);

	/**
	 * value runs 0 to 2 for BURGER_ARROW: burger, arrow at 1, burger again at 2.
	 */
	void setTransformationOffset(MaterialMenuDrawable.AnimationState animationState, float value);
}
