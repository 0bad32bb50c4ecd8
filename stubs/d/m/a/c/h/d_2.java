package d.m.a.c.h;

/** Stand-in for the Play Services OnFailureListener: c is onFailure. */
public interface d_2 {
    void c(Exception exception);
}
