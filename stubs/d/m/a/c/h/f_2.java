package d.m.a.c.h;

import java.util.concurrent.Executor;

/**
 * Stand-in for the Play Services Task (com.google.android.gms.tasks.Task) under the obfuscated
 * name the code calls: b adds a success listener, a a failure listener.
 */
public abstract class f_2<T> {
    public abstract f_2<T> b(Executor executor, e_2<? super T> listener);

    public abstract f_2<T> a(Executor executor, d_2 listener);
}
