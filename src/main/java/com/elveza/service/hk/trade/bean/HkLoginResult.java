package com.elveza.service.hk.trade.bean;

/**
 * What logging an HK account in by its quick-login key gave: the account's name, the broker's user
 * id, the client address, the session token, the real-time quote flag and the HK and US rights:
 * the login's {@link Customer} under the quick login's name.
 */
public class HkLoginResult extends Customer {
}
