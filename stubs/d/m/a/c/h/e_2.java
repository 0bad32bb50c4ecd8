package d.m.a.c.h;

/** Stand-in for the Play Services OnSuccessListener: b is onSuccess. */
public interface e_2<T> {
    void b(T result);
}
