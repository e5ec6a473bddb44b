/*
 * Base activity that injects MainActivity once. The constructor registers a listener that calls
 * injectOnce when a context becomes available, and the injected flag stops any repeat.
 */
package app.zenrenix;

import app.ui.base.BaseActivity;

import de.tallator.bibflirt.ui.main.MainActivity;

public abstract class HiltMainActivity extends BaseActivity {
    public boolean injected = false;

    public HiltMainActivity() {
        addOnContextAvailableListener(new ActivityContextListener(this));
    }

    @Override
    public void injectOnce() {
        if (this.injected) {
            return;
        }
        this.injected = true;
        ((MainActivityInjector) component()).inject((MainActivity) this);
    }
}
