package com.galsario.remote;

import androidx.lifecycle.x;

/**
 * Holds no state; it extends x and adds only a no-argument constructor.
 */
public class AppViewModel extends x {


    public AppViewModel() {

    }


}
