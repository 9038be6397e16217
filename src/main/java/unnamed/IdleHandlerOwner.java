package unnamed;

/**
 * The owner an IdleMessageHandler is created for.
 */
public interface IdleHandlerOwner {
}
