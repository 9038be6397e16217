package unnamed;

/**
 * A menu that a MenuPresenter2 presents.
 */
public class MenuBuilder {
}
