package unnamed;

/**
 * The view a BaseMenuPresenter shows its menu in.
 */
public interface MenuBuilderCallback {
}
