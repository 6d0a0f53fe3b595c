/*
 * Declares a callback that accepts load, download and config result listeners, plus cancellation
 * and reset.
 */
package app.listener;

import updateresult.ConfigResult;
import updateresult.DownloadResult;
import updateresult.LoadResult;

public interface UpdateCallback {
    void setLoadListener(LoadResult listener);
    void setDownloadListener(DownloadResult listener);
    void setConfigListener(ConfigResult listener);
    void cancelled();
    void reset();
}
