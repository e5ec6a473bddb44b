/*
 * Hilt base for MainActivity that injects it once, from a context-available listener registered in
 * the constructor; the injected flag keeps repeat calls from injecting again.
 */
package app.main.background;

import app.base.BaseActivity;

import de.tallator.bibflirt.ui.main.MainActivity;

public abstract class HiltMainActivity extends BaseActivity {
    public boolean injected = false;

    public HiltMainActivity() {
        addOnContextAvailableListener(new MainActivityContextListener(this));
    }

    @Override
    public final void inject() {
        if (!this.injected) {
            this.injected = true;
            ((MainActivityInjector) generatedComponent()).inject((MainActivity) this);
        }
    }
}
