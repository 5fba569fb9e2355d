package com.galsario.remote;

import androidx.lifecycle.ViewModel;

/**
 * Holds no state; it extends ViewModel and adds only a no-argument constructor.
 */
public class AppViewModel extends ViewModel {


    public AppViewModel() {

    }


}
