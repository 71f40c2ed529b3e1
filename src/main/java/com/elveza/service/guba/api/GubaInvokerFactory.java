package com.elveza.service.guba.api;

import java.util.EnumMap;
import java.util.Map;

/** Makes the forum parts by their type, from the makers that the forum registered. */
public final class GubaInvokerFactory {

    /** Makes a new part. */
    public interface Creator {
        GubaInvoker create();
    }

    private static final GubaInvokerFactory INSTANCE = new GubaInvokerFactory();
    private final Map<GubaFragmentType, Creator> creators = new EnumMap<>(GubaFragmentType.class);

    public static GubaInvokerFactory getInstance() {
        return INSTANCE;
    }

    public synchronized void register(GubaFragmentType type, Creator creator) {
        creators.put(type, creator);
    }

    /** A new part of the type, or null when no maker was registered for it. */
    public synchronized GubaInvoker create(GubaFragmentType type) {
        Creator creator = creators.get(type);
        return creator == null ? null : creator.create();
    }
}
