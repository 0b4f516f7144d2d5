package unnamed;

import android.content.Context;

import com.qo.android.filemanager.LormelioFileManager;

/**
 * Records the trial's count of launches and the time of the first launch.
 */
public class TrialManager {

    public static void saveLaunchInfo(Context context, long launches, long firstLaunchTime) {
        LormelioFileManager.getPreferences(context).edit()
                .putLong("numberOfLaunches", launches)
                .putLong("timeOfFirstLaunch", firstLaunchTime)
                .commit();
    }
}
