package com.elveza.android.hk.trade.fragment;

import com.elveza.android.common.fragment.HkThunderRevokeFragment;

/** The HK/US frame's "queryHandle" page: the account's orders still being handled, each revocable. */
public class HkQueryHandlingFragment extends HkThunderRevokeFragment {
}
