// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.IAlActionSingleExecution, one SDK action run as an Rx Single.
package com.telmetia.accesssdk.actions;

import io.reactivex.Single;

interface IAlActionSingleExecution<Request, Result>
{
    Single<Result> run(Request request);
}
