/*
 * Base fragment that wires Hilt by hand for CleanAppsFragment. Its getContext and
 * onGetLayoutInflater return wrappers that lead to this fragment's component. That component is
 * built lazily with double-checked locking, and fields are injected once on the first attach.
 * Attach creates the context wrapper before injecting, and injectIfNeeded casts this to
 * CleanAppsFragment for HostInjector, so any other subclass throws ClassCastException when
 * attached.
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

public abstract class InjectableFragment extends BaseCleanFragment implements GeneratedComponentManager<Object> {

  /**
   * Built once from the first non-null host context and kept afterwards, even once the fragment is
   * detached.
   */
  private ContextWrapper contextWrapper;

  private final Object componentLock = new Object();

  private volatile FragmentComponentManager componentManager;
  /**
   * Stays true for the life of the instance, so reattaching never injects twice.
   */
  private boolean injected = false;

  private void initializeComponentContext() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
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
   * Marks the instance injected before calling inject, so a failed injection is not attempted
   * again.
   */
  private void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ((HostInjector) generatedComponent()).inject((CleanAppsFragment) this);
    }
  }

  @Override
  public final Object generatedComponent() {
    return createComponentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // With no host and no wrapper yet, null is returned. Otherwise the wrapper is created on
    // demand and reused.
    if (super.getContext() == null && contextWrapper == null) {
      return null;
    }
    initializeComponentContext();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's fragment factory wraps the default factory for this fragment's ViewModels.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    // If a wrapper already exists, the new activity must be the one it was built from, otherwise
    // IllegalStateException is thrown.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                    "onAttach called multiple times with different Context! Hilt Fragments should not"
                            + " be retained.",
                    new Object[0]);

    initializeComponentContext();
    injectIfNeeded();
  }

  @Override
  public void onAttach(Context context) {
    // super.onAttach(context) may already have run onAttach(Activity), so the next two calls then
    // find their work done.
    super.onAttach(context);
    initializeComponentContext();
    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The inflater's context is wrapped so views inflated here resolve this fragment's component.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
