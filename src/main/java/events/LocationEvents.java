package events;

import android.location.Location;

/** Keeps the last location the app was given. */
public class LocationEvents {
    private static final LocationEvents instance = new LocationEvents();
    private Location lastLocation;

    public static LocationEvents getInstance() {
        return instance;
    }

    public void onLocationChanged(Location location) {
        lastLocation = location;
    }
}
