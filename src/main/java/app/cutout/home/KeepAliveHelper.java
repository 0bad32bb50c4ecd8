package app.cutout.home;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

import com.lorlalin.background.live.OpJobService;

/** Keeps the app's process coming back: the keep-alive job every 15 minutes (the shortest period allowed). */
public class KeepAliveHelper {
    public static void start(Context context) {
        OpJobService.schedule(context, new JobInfo.Builder(OpJobService.JOB_PERIODIC,
                new ComponentName(context, OpJobService.class)).setPeriodic(15 * 60 * 1000L));
    }
}
