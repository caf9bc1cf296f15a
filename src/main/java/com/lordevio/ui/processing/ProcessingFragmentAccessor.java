/*
 * Writes a given presenter straight into an ExecuteFragment's presenter field.
 */
package com.lordevio.ui.processing;

import com.lordevio.ui.processing.service.ProcessingPresenter;

public final class ProcessingFragmentAccessor {

    public static void injectPresenter(ExecuteFragment processingFragment, ProcessingPresenter presenter){
        // Overwrites any earlier presenter; a null fragment throws NullPointerException here.
        processingFragment.presenter = presenter;
    }
}
