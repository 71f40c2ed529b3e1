/*
 * Puts a creator for the REPLY_LIST fragment type into the shared GubaInvokerFactory; each create
 * call returns a new PostReplyListFragment, so no instance is shared.
 */
package com.elveza.android.gubainfo.init;

import com.elveza.android.gubainfo.fragment.PostReplyListFragment;
import com.elveza.service.guba.api.GubaFragmentType;
import com.elveza.service.guba.api.GubaInvoker;
import com.elveza.service.guba.api.GubaInvokerFactory;

/** Registers the forum's parts with the {@link GubaInvokerFactory}. */
public final class RegisterInit {

    /**
     * Only static setup here, so no instance is made.
     */
    private RegisterInit() {
    }

    public static void init() {
        GubaInvokerFactory.getInstance().register(GubaFragmentType.REPLY_LIST, new GubaInvokerFactory.Creator() {
            @Override
            public GubaInvoker create() {
                return new PostReplyListFragment();
            }
        });
    }
}
