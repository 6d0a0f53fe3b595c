/*
 * An event of type FILES recording, for each configured FileCheck, whether any of its candidate
 * paths exists. collectFileStates parses each check's paths as a JSON array and writes the check
 * key mapped to a boolean into data.
 */
package sdk.events;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.json.JSONArray;
import org.json.JSONException;

public final class FileInfoEvent extends BaseEvent implements FileInfoProvider {
    public final boolean enabled;

    @Override
    public boolean isCacheValid() throws JSONException {
        return CachePolicy.isValid(this);
    }

    public FileInfoEvent() {
        super(EventType.FILES);
        this.enabled = true;
    }

    @Override
    public boolean isAvailable() {
        return AvailabilityCheck.isAvailable(this);
    }

    @Override
    public boolean hasFileInfo() {
        // True when at least one check is configured.
        return !(((FileCheck[]) this.lazyConfig.getValue()).length == 0);
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public Object collectFileStates(Context context, final Continuation continuation) {
        for (FileCheck check : (FileCheck[]) this.lazyConfig.getValue()) {
            String fileName = check.key;
            String fullPath = check.paths;
            try {
                     // If paths is not a valid JSON array, the exception is swallowed and the key
                     // is left out of data rather than set to false.
                     final JSONArray fileArray = new JSONArray(fullPath);
                     boolean fileExists = false;
                    int size = fileArray.length()-1;
                    for (int i = 0; i <= size; i++) {
                             // Null or empty entries are skipped, and the first existing path ends
                             // the search: with ["", "/a", "/b"] and only /b present, the result
                             // is true.
                             String optString = fileArray.optString(i, null);
                             if (!TextUtils.isEmpty(optString) && new File(optString).exists()) {
                               fileExists = true;
                                break;
                            }
                        }
                    this.data.put(fileName,  fileExists);
                } catch (Exception ignored) {
                }
            }
        // Completes without suspending; the continuation is not used.
        return Unit.INSTANCE;
    }
}
