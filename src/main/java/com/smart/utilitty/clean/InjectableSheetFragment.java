/*
 * Base fragment on BaseFragment that wires Hilt by hand for MainFragment. It supplies a context
 * and a layout inflater wrapped around this fragment, builds the fragment component lazily on
 * first request, and injects fields once during the first attach. On attach, the wrapper is set up
 * first and then injectIfNeeded casts this to MainFragment for SheetInjector, so a subclass that
 * is not a MainFragment throws ClassCastException there.
 */
package com.smart.utilitty.clean;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

public abstract class InjectableSheetFragment
    extends BaseFragment
    implements GeneratedComponentManager<Object> {

  /**
   * Never cleared, so getContext keeps returning it after the host goes away.
   */
  private ContextWrapper componentContext;

  private final Object componentLock = new Object();

  private volatile FragmentComponentManager componentManager;

  /**
   * Guards injectIfNeeded so fields are injected only once per fragment instance.
   */
  private boolean injected = false;

  /**
   * Wraps the host context once; later calls reuse the wrapper.
   */
  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
    }
  }

  // Double-checked lazy creation of the component holder
  private FragmentComponentManager createComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  /**
   * The flag flips before inject runs, so an exception during injection leaves the fragment marked
   * injected.
   */
  private void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ((SheetInjector) generatedComponent()).inject((MainFragment) this);
    }
  }

  @Override
  public final Object generatedComponent() {
    return createComponentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Returns null only when no host context has ever been seen. Once a wrapper exists, it is
    // returned even without a host.
    if (super.getContext() == null && componentContext == null) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The default factory is wrapped so Hilt-annotated ViewModels can be created for this
    // fragment.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // A second attach must come from the activity the existing wrapper was created for, or
    // checkState throws IllegalStateException.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                    "onAttach called multiple times with different Context! Hilt Fragments should not"
                            + " be retained.",
                    new Object[0]);
    initializeComponentContext();
    injectIfNeeded();
  }

  @Override
  public void onAttach(Context context) {
    // When the host is an activity, the super call already routes through onAttach(Activity), so
    // these calls are then no-ops.
    super.onAttach(context);
    initializeComponentContext();
    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Gives inflated views a context tied to this fragment, so Hilt views reach its component.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
