package com.elveza.account.profile;

/**
 * The key that the app's profile requests are signed with.
 */
public interface ProfileKey {
    String getValue();
}
