package unnamed;

/**
 * A menu that a MenuPresenter presents.
 */
public class MenuBuilder {
}
