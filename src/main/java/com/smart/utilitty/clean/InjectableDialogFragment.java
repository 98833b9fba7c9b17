package com.smart.utilitty.clean;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

/**
 * Attaching wraps the host context and injects this fragment once through FragmentInjector.
 */
public abstract class InjectableDialogFragment extends BaseCleanFragment implements ComponentHolder {

  private ContextWrapper componentContext;

  private final Object componentLock = new Object();

  private volatile FragmentComponentHolder componentManager;

  private boolean injected = false;

  /**
   * The host context is wrapped only once, and every later call reuses the same wrapper.
   */
  private void getResourceManager() {
    if (componentContext == null) {
      componentContext = FragmentComponentHolder.wrapContext(super.getContext(), this);
    }
  }

  // Double-checked lazy creation of the component holder
  private FragmentComponentHolder createComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentHolder(this);
        }
      }
    }
    return componentManager;
  }

  private void injectIfNeeded() {
    if (!injected) {
      // The flag is set first, so injection runs at most once; the cast below throws unless this
      // is a CleanStorageFragment.
      injected = true;

      ((FragmentInjector) generatedComponent()).inject((CleanStorageFragment) this);
    }
  }

  @Override
  public final Object generatedComponent() {
    return createComponentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Returns null only before the first attach; once a wrapper exists, it is returned even after
    // detach.
    if (super.getContext() == null && componentContext == null) {
      return null;
    }
    getResourceManager();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return ViewModelFactories.fromFragment(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // A fragment reattached to a different activity would keep its old wrapper, so that case fails
    // this check.
    Checks.checkState(wrapper == null || FragmentComponentHolder.unwrapContext(wrapper) == activity,
                    "onAttach called multiple times with different Context! Hilt Fragments should not"
                            + " be retained.",
                    new Object[0]);

    // Wrapping comes first, so getContext already returns the wrapper while injection runs.
    getResourceManager();

    injectIfNeeded();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    getResourceManager();

    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views get a context built from the wrapped inflater, not the host's plain one.
    return LayoutInflater.from(FragmentComponentHolder.wrapInflaterContext(inflater, this));
  }
}
