/*
 * Supplies the FragmentActivity that DialogPresenter queries afresh for every operation.
 */
package com.galsario.remote.session.dialog3;

import androidx.fragment.app.FragmentActivity;

public interface FragmentActivityProvider {
    FragmentActivity getActivity();
}
