package updateresult;

/** Listener of one hot-update phase, registered through app.listener.UpdateCallback. */
public interface ConfigResult {
}
