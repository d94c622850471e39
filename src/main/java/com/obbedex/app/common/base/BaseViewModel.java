package com.obbedex.app.common.base;

import androidx.lifecycle.ViewModel;

import kotlinx.coroutines.I_2;
import kotlinx.coroutines.J_2;
import kotlinx.coroutines.Y_2;
import kotlinx.coroutines.o0_2;
import kotlinx.coroutines.r0_2;
import kotlinx.coroutines.x_2;

public class BaseViewModel extends ViewModel {
    private final x_2 job;
    private final I_2 scope;

    public BaseViewModel() {
        x_2 newJob = r0_2.b(null, 1, null);
        this.job = newJob;
        this.scope = J_2.a(Y_2.c().plus(newJob));
    }

    public final I_2 getScope() {
        return this.scope;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancelling the job also cancels every coroutine started in the scope
        o0_2.a_2.a(this.job, null, 1, null);
    }
}
