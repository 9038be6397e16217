package unnamed;

/**
 * Asks the version answer at DebugConfig.updateUrl with the given parameters.
 */
public class UpdateRequest extends BaseRequest implements Runnable {
    public UpdateRequest(UpdateCallback callback, RequestParams params) {
        // One callback serves as both the success and the error listener.
        super(0, params.appendTo(DebugConfig.updateUrl), callback, callback);
    }

    @Override
    public void run() {
        // Meant to run as a Runnable, for example through TaskExecutor.execute.
        NetworkLib.send(this);
    }
}
