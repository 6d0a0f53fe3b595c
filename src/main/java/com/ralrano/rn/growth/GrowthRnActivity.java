/*
 * Shows the growth page's React root view, which it takes from AviaGrowthManager instead of
 * building one, and closes at once when none is handed over. Lifecycle, activity results and back
 * presses are passed on to the host's ReactInstanceManager, and destruction is reported to the
 * manager.
 */
package com.ralrano.rn.growth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.soloader.SoLoader;

/** Full-screen host of the preloaded growth root view; forwards lifecycle and back to RN like the VIP page. */
public class GrowthRnActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {
    private GrowthRnHost reactHost;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // SoLoader is initialised before any React code in this method runs.
        SoLoader.init(this, false);
        super.onCreate(savedInstanceState);
        ReactRootView rootView = AviaGrowthManager.getInstance().onPageCreate(this);
        // With no view, the activity finishes and reactHost stays null, so the later callbacks
        // skip React; onDestroy still reports to the manager.
        if (rootView == null) {
            finish();
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        setContentView(rootView);
        reactHost = AviaGrowthManager.getInstance().getHost();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reactHost != null) {
            // The activity is passed twice, the second time as the back handler, so React can call
            // invokeDefaultOnBackPressed on it.
            reactHost.getReactInstanceManager().onHostResume(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (reactHost != null) {
            reactHost.getReactInstanceManager().onHostPause(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (reactHost != null) {
            reactHost.getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (reactHost != null) {
            reactHost.getReactInstanceManager().onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Runs the platform's back handling directly; calling this.onBackPressed would send the
        // press to React again.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AviaGrowthManager.getInstance().onPageDestroy(this);
    }
}
