package session;

import android.app.Activity;
import android.app.Application;

import com.ralrano.rn.customer.rn.CustomerModule;
import com.ralrano.rn.customer.rn.CustomerRnActivity;

import org.json.JSONObject;

import f5.ConfigManager;

/** The game's customer-service session: the user's token and the app info the page is given. */
public class UserSessionManager {
    private static final UserSessionManager instance = new UserSessionManager();
    private String token;
    private JSONObject appInfo = new JSONObject();

    public static UserSessionManager getInstance() {
        return instance;
    }

    /** Keeps the init payload as the app info and its "token" as the session's token. */
    public void init(Application application, JSONObject payload) {
        appInfo = payload != null ? payload : new JSONObject();
        token = appInfo.has("token") ? appInfo.optString("token") : null;
        ConfigManager.getInstance().init(application);
    }

    public String getToken() {
        return token;
    }

    public JSONObject getAppInfo() {
        return appInfo;
    }

    public void setReceiveMessageCallback(CustomerModule.ReceiveMessageCallback callback) {
        CustomerModule.rn2GameCallBack = callback;
    }

    /** Tells the page to open (queued until the page has launched) and starts it. */
    public void openPage(Activity activity, JSONObject payload) {
        if (payload != null && payload.has("token")) {
            token = payload.optString("token");
        }
        CustomerModule module = CustomerModule.get();
        if (module != null) {
            module.sendOpenPage();
        }
        CustomerRnActivity.startActivity(activity);
    }

    public void sendMessage(JSONObject message) {
        CustomerModule module = CustomerModule.get();
        if (module != null) {
            module.sendDataToRN(message);
        }
    }
}
