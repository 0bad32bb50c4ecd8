package support.gallery.core.data;

import java.util.ArrayList;

/** The list the gallery hands to the saved-works viewer, which browses and changes it in place. */
public class ImageRepository {
    public static ArrayList<String> imagePaths = new ArrayList<>();
}
