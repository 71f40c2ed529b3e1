package com.elveza.service.guba.api;

/** The forum parts that a {@link GubaInvokerFactory} makes. */
public enum GubaFragmentType {
    /** A post's reply list. */
    REPLY_LIST
}
