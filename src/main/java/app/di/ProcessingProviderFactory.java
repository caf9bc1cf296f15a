/*
 * Holds only a static call that asks ProcessingModule for a ProcessingPresenter with the given
 * Context; a null result throws NullPointerException instead of being returned.
 */
package app.di;

import android.content.Context;

import com.lordevio.ui.processing.service.ProcessingPresenter;

import dagger.internal.Preconditions;

public final class ProcessingProviderFactory {

    public static ProcessingPresenter provideProcessingHelper(ProcessingModule module, Context context) {
        return Preconditions.checkNotNull(module.provideProcessingHelper(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
