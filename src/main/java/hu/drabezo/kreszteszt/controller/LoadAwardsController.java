/*
 * Callback contract for loading awards: start, finish with AwardsResponse, and a Context.
 */
package hu.drabezo.kreszteszt.controller;

import android.content.Context;

import hu.drabezo.kreszteszt.model.awards.AwardsResponse;

public interface LoadAwardsController {
    void start();

    void finish(AwardsResponse response);

    Context getContext();
}
