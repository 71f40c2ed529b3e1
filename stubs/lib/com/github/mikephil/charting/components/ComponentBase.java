/* Stand-in for the MPAndroidChart library (not served), written from this app's calls; the short names are the ones the app calls. */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Same as setEnabled. */
    public void b(boolean enabled) {
        setEnabled(enabled);
    }
}
