/*
 * Holds only a static call that asks PlayerModule for an EditPlayer with the given Context,
 * throwing NullPointerException if the module returns null.
 */
package app.di;

import android.content.Context;

import com.lordevio.ui.edit.player.EditPlayer;

import dagger.internal.Preconditions;

public final class PlayerProviderFactory {

    public static EditPlayer providePlayer(PlayerModule module, Context context) {
        return Preconditions.checkNotNull(module.providePlayer(context), "Cannot return null from a non-@Nullable @Provides method");
    }

}
