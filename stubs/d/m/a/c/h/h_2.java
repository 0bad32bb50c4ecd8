package d.m.a.c.h;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Stand-in for the Play Services TaskExecutors: a is MAIN_THREAD. */
public class h_2 {
    public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);
}
