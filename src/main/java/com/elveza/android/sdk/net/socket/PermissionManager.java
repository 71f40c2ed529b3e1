package com.elveza.android.sdk.net.socket;

/**
 * The quote permissions by product, as the cached level-2 permission answer gives them
 * ({@link PermissionManager2}): Shanghai-Shenzhen and Hong Kong level 2, and the two
 * Shanghai-Shenzhen products of levels 3 (决策版) and 4 (投资大师).
 */
public final class PermissionManager {

    private PermissionManager() {
    }

    public static boolean hasHsPermission() {
        return PermissionManager2.hasHsPermission();
    }

    public static boolean hasHkPermission() {
        return PermissionManager2.hasHkPermission();
    }

    public static boolean hasDecisionPermission() {
        return PermissionManager2.hasHsPermission3();
    }

    public static boolean hasInvestMasterPermission() {
        return PermissionManager2.hasHsPermission4();
    }
}
