/*
 * Contract a web container gives its plugins: the current Activity, plugin focus, and activity
 * launches that report back to a plugin.
 */
package qsbk.app.core.web.ui;

import android.app.Activity;
import android.content.Intent;

import qsbk.app.core.web.plugin.WebPlugin;

public interface WebHost {
    Activity getCurActivity();

    void setFocusPlugin(WebPlugin plugin);

    void startActivityForResult(WebPlugin plugin, Intent intent, int reqCode);
}
