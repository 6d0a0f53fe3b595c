/*
 * Holds five views that are looked up once from a root. showLoading, showError and hide switch the
 * loading and error layers, and each hides the other layer before showing its own. After any of
 * them at most one layer is visible; setBackgroundColor leaves visibility alone.
 */
package support;

import android.view.View;
import android.widget.TextView;

/** The loading and error layers laid over a web page. */
public final class StatusOverlay {

    private final View loading;
    private final View error;
    private final View loadingLabel;
    private final TextView errorTitle;
    private final TextView errorAction;

    /**
     * Every id must resolve under root, because findViewById returns null for a missing view and
     * the later calls would then throw NullPointerException.
     */
    public StatusOverlay(View root, int loadingId, int errorId, int loadingLabelId, int errorTitleId, int errorActionId) {
        loading = root.findViewById(loadingId);
        error = root.findViewById(errorId);
        loadingLabel = root.findViewById(loadingLabelId);
        errorTitle = root.findViewById(errorTitleId);
        errorAction = root.findViewById(errorActionId);
    }

    public void setBackgroundColor(int color) {
        loading.setBackgroundColor(color);
        error.setBackgroundColor(color);
    }

    /** Shows the loading layer with its progress ring; the label only when asked. */
    public void showLoading(boolean withLabel) {
        error.setVisibility(View.GONE);
        loadingLabel.setVisibility(withLabel ? View.VISIBLE : View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    public void hide() {
        loading.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
    }

    /**
     * The listener replaces any listener set by an earlier showError. actionBgRes is a resource
     * id, while actionTextColor is a colour value.
     */
    public void showError(String title, String action, int actionBgRes, int actionTextColor, View.OnClickListener onAction) {
        loading.setVisibility(View.GONE);
        errorTitle.setText(title);
        errorAction.setText(action);
        errorAction.setBackgroundResource(actionBgRes);
        errorAction.setTextColor(actionTextColor);
        errorAction.setOnClickListener(onAction);
        error.setVisibility(View.VISIBLE);
    }
}
