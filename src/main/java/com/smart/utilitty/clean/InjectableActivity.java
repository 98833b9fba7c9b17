/*
 * Base Moxy activity that wires Hilt by hand. It lazily creates one ActivityComponentManager,
 * builds the component as soon as a context is available, and routes ViewModel creation through an
 * entry-point factory. getDefaultViewModelProviderFactory reaches that entry point through the
 * component. The listener registered in the constructor builds the component early in the
 * activity's startup.
 */
package com.smart.utilitty.clean;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.EntryPoints;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import moxy.MvpAppCompatActivity;

public abstract class InjectableActivity extends MvpAppCompatActivity implements GeneratedComponentManager<Object> {

    /**
     * Lock object used only for the one-time creation of componentManager.
     */
    private final Object componentLock = new Object();
    private volatile ActivityComponentManager componentManager;
    /**
     * Set by the context listener, so that later context events do not call generatedComponent
     * again.
     */
    boolean injected = false;

    public InjectableActivity() {
        // Registered in the constructor so the listener is in place before the activity first
        // dispatches its context.
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                // Builds the component only once, when the first context becomes available
                InjectableActivity activity = InjectableActivity.this;
                if (!activity.injected) {
                    activity.injected = true;
                    activity.generatedComponent();
                }
            }
        });
    }

    // Double-checked lazy creation of the component holder
    private ActivityComponentManager createComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        // Repeated calls go through the same manager instance created by createComponentManager.
        return createComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The base factory is handed on to the factory creator together with the activity.
        ViewModelProvider.Factory factory = super.getDefaultViewModelProviderFactory();
        ViewModelFactories.ActivityEntryPoint component =
                EntryPoints.get(
                        this,
                        ViewModelFactories.ActivityEntryPoint.class);
        // Passes the intent extras, or null when there is no intent, along with the base factory.
        return component
                .getFactoryCreator()
                .fromActivity(
                        this,
                        getIntent() != null ? getIntent().getExtras() : null,
                        factory);
    }
}
