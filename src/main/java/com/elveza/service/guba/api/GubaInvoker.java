package com.elveza.service.guba.api;

/**
 * A forum part driven by commands, so that a screen can use a part of another module without
 * knowing its class: the part answers each command it knows and null to the others.
 */
public interface GubaInvoker {

    <I, O> O invoke(GubaFunction<I, O> function, I input);
}
