package app.base.view.helper;

/** Small static helpers for views, text and lists that the screens share. */
public class CollectionViewUtils {
}
