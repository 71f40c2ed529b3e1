package com.elveza.service.guba.api;

/** A command to a {@link GubaInvoker}: takes an I, gives an O. */
public final class GubaFunction<I, O> {

    private final String name;

    public GubaFunction(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
