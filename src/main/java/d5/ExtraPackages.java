package d5;

import com.facebook.react.ReactPackage;

import java.util.ArrayList;
import java.util.List;

/** Third-party RN packages added to the hosts: none is available, so the list is empty. */
public class ExtraPackages {
    public static List<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
