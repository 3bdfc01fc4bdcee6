/*
 * Base of the helpers that keep one controller's listeners and bindings. FxmlHelper drives them:
 * setController after the controllers exist, createListeners before the controllers attach
 * listeners, and resetFxmlHelper when the controllers are deleted.
 */
package gui.helpers;

/**
 * The base of the helpers that hold the listeners and bindings of one controller's nodes. The
 * nodes come in the order that the controller passes them.
 */
public abstract class FxmlHelpersAbstractClass {
	private final FxmlHelper fxmlHelper;

	public FxmlHelpersAbstractClass(FxmlHelper fxmlHelper) {
		this.fxmlHelper = fxmlHelper;
	}

	public FxmlHelper getFxmlHelper() {
		return fxmlHelper;
	}

	/**
	 * Takes this helper's controller from the FxmlHelper.
	 */
	protected abstract void setController();

	/**
	 * Called from FxmlHelper.deleteControllers, before the controllers are replaced in a language
	 * change.
	 */
	protected abstract void resetFxmlHelper();

	/**
	 * Called through FxmlHelper.createListeners before addListeners attaches the listeners to the
	 * nodes passed in.
	 */
	protected abstract void createListeners();

	public abstract void addListeners(Object... nodes);

	public abstract void removeListeners(Object... nodes);

	public abstract void bindProperties(Object... properties);

	public abstract void unbindProperties(Object... properties);
}
