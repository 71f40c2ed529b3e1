package com.elveza.android.urlbuild;

/**
 * The module names that the credit pages open screens by (ModuleRouter.navigate): the same
 * modules as {@link AppModuleConstants} names them.
 */
public final class ModuleTargets {

    private ModuleTargets() {
    }

    /** Web pages. */
    public static final String WEB = AppModuleConstants.WEB;
}
