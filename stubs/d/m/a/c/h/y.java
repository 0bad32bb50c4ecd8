package d.m.a.c.h;

import java.util.concurrent.Executor;

/**
 * Stand-in for the Play Services Task implementation: a task already finished with a result or
 * an exception, whose listeners run on the executor they are added with.
 */
public class y<T> extends f_2<T> {
    private final T result;
    private final Exception exception;

    public y(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    @Override
    public f_2<T> b(Executor executor, e_2<? super T> listener) {
        if (exception == null) {
            executor.execute(() -> listener.b(result));
        }
        return this;
    }

    @Override
    public f_2<T> a(Executor executor, d_2 listener) {
        if (exception != null) {
            executor.execute(() -> listener.c(exception));
        }
        return this;
    }
}
