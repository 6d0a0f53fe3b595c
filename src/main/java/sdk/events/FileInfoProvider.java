package sdk.events;

import android.content.Context;

import kotlin.coroutines.Continuation;

import org.json.JSONException;

/** An event that reports which configured device files exist. */
public interface FileInfoProvider {
    boolean isCacheValid() throws JSONException;

    boolean isAvailable();

    boolean hasFileInfo();

    boolean isEnabled();

    Object collectFileStates(Context context, Continuation continuation);
}
