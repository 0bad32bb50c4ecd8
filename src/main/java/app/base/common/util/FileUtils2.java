package app.base.common.util;

/** File-system helpers: existence, listing, copying and deleting. */
public class FileUtils2 {
}
