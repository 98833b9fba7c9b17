package com.smart.utilitty.clean;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import moxy.MvpAppCompatActivity;

/**
 * Builds its component lazily and supplies view model factories drawn from that component.
 */
public abstract class InjectableActivity extends MvpAppCompatActivity implements ComponentHolder {

    private final Object componentLock = new Object();
    private volatile ActivityComponentHolder componentManager;
    boolean injected = false;

    /**
     * Injection is tied to the moment the activity first gets a context, which comes before any
     * component lookups.
     */
    public InjectableActivity() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                // Builds the component only once, when the first context becomes available
                InjectableActivity activity = InjectableActivity.this;
                // The flag makes later context callbacks do nothing, so the component is requested
                // only once here.
                if (!activity.injected) {
                    activity.injected = true;
                    activity.generatedComponent();
                }
            }
        });
    }

    // Double-checked lazy creation of the component holder
    private ActivityComponentHolder createComponentManager() {
        // The volatile field and the second null check under the lock give one holder per
        // activity, even with concurrent callers.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentHolder(this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return createComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The framework default factory is wrapped, not replaced, and the intent extras go along,
        // or null when there is no intent.
        ViewModelProvider.Factory factory = super.getDefaultViewModelProviderFactory();
        ViewModelFactories.ActivityEntryPoint component =
                EntryPointAccessor.get(
                        this,
                        ViewModelFactories.ActivityEntryPoint.class);
        // The entry point lookup goes through this activity's component, which is created here if
        // nothing has built it yet.
        return component
                .getFactoryCreator()
                .fromActivity(
                        this,
                        getIntent() != null ? getIntent().getExtras() : null,
                        factory);
    }
}
