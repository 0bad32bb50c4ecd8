package app.editor.image.edit.tools.setup;

import android.content.Context;

/**
 * Sets up the helpers the editor's tools share before a tool first runs. The helpers here read
 * the display's metrics and the app's preferences themselves, so there is nothing to prepare.
 */
public class ToolsInitializer {
    public static void init(Context context) {
    }
}
