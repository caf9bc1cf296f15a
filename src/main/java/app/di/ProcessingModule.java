package app.di;

import android.content.Context;

import com.lordevio.ui.processing.service.ProcessingPresenter;

/**
 * Makes a new ProcessingPresenter for the given context on each call.
 */
public final class ProcessingModule {

    public ProcessingPresenter provideProcessingHelper(Context context) {
        return new ProcessingPresenter(context);
    }
}
