package com.elveza.android.lib.modules.service;

/**
 * Makes a module's service on its first use; later uses get the same instance.
 */
public abstract class ServiceCreator<T> {

    private T service;

    protected abstract T create();

    public synchronized T get() {
        if (service == null) {
            service = create();
        }
        return service;
    }
}
