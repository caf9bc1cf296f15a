/*
 * Builds a new EditPlayer for the given context on each call.
 */
package app.di;

import android.content.Context;

import com.lordevio.ui.edit.player.EditPlayer;

public final class PlayerModule {

    public EditPlayer providePlayer(Context context) {
        return new EditPlayer(context);
    }
}
