/*
 * Starts asynchronous server tasks and exposes their progress as LiveData streams of Resource
 * values. Each public request builds a task, registers a listener, executes the task, sets its
 * stream to loading on the calling thread and returns that stream; the listener later posts
 * success or error. The six streams are created once and reused, so repeated calls of one request
 * share one stream, and a later call overwrites the states of an earlier one. Listeners ignore
 * callbacks whose status flag is false and treat result code 2 as success. Only the server-detail
 * listener also forwards the error text and the task result to the CommandQueue singleton.
 */
package com.galsario.remote.detail;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongServerDetailJson;
import com.galsario.fulong.task.ApiResult;
import com.galsario.fulong.task.DualStringTask;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.LoginTask;
import com.galsario.fulong.task.PairTask;
import com.galsario.fulong.task.ParamTask;
import com.galsario.fulong.task.ServerDetailTask;
import com.galsario.fulong.task.SessionTask;
import com.galsario.remote.Resource;
import com.galsario.remote.command.CommandQueue;

public class DetailViewModel extends ViewModel {
    /**
     * Each stream is shared by every call of its request kind, so an observer sees the states of
     * all such calls, not just the call that returned the stream to it.
     */
    private final MutableLiveData<Resource<FulongServerDetailJson>> serverDetail;
    private final MutableLiveData<Resource<Integer>> integerResult;
    private final MutableLiveData<Resource<Void>> voidResultA;
    private final MutableLiveData<Resource<Void>> voidResultB;
    private final MutableLiveData<Resource<String>> stringResultA;
    private final MutableLiveData<Resource<String>> stringResultB;

    public DetailViewModel() {
        serverDetail = new MutableLiveData<>();
        integerResult = new MutableLiveData<>();
        voidResultA = new MutableLiveData<>();
        voidResultB = new MutableLiveData<>();
        stringResultA = new MutableLiveData<>();
        stringResultB = new MutableLiveData<>();
    }

    /**
     * The loading value is set with setValue, which LiveData requires on the main thread, while
     * the listener uses postValue and may report from another thread. Because posted values are
     * applied later on the main thread, a result that arrives during execute() still replaces the
     * loading state rather than being overwritten by it.
     */
    public MutableLiveData<Resource<FulongServerDetailJson>> fetchServerDetail(FulongContext related, String targetUid) {
        ServerDetailTask task = new ServerDetailTask(related, targetUid);
        task.setListener(this::onServerDetailResult);
        task.execute();
        serverDetail.setValue(Resource.loading(null));
        return serverDetail;
    }

    /**
     * A callback with status false changes nothing. Result 2 posts the detail read from the task.
     * Any other result posts an error carrying the record's description, or an empty message when
     * the task has no record.
     */
    private void onServerDetailResult(FulongTask task, final int result, boolean status) {
        if (!status) return;
        final CommandQueue commandQueue = CommandQueue.getInstance();
        final ApiResult apiResult = task.getTaskRecord();
        // This is computed before the switch so the same text can go to the CommandQueue below,
        // whichever branch ran.
        final String errorMsg = apiResult == null ? "" : apiResult.describe();
        switch (result) {
            case 2:
                FulongServerDetailJson serverDetailJson = ((ServerDetailTask) task).getServerDetail();
                serverDetail.postValue(Resource.success(serverDetailJson));
                break;
            default:
                serverDetail.postValue(Resource.error(errorMsg, null));
                break;
        }
        // This runs for every accepted callback, success included, so after a success the queue's
        // error is the record's description if a record exists.
        commandQueue.setError(errorMsg);
        commandQueue.setState(task.getTaskResult());
    }

    /**
     * Results of this request land in stringResultB, while renameComputer feeds stringResultA.
     */
    public MutableLiveData<Resource<String>> updateNote(FulongContext related, String params, String data) {
        // The lambda captures data because the task does not return it; the listener echoes it
        // back in both outcomes.
        PairTask task = new PairTask(related, params, data);
        task.setListener((fulongTask, i, b) -> {
            onStringResultB(data, fulongTask, i, b);
        });
        task.execute();
        stringResultB.setValue(Resource.loading(null));
        return stringResultB;
    }

    /**
     * Success and error both carry the submitted data, so an observer can show what was attempted;
     * for example, a failed updateNote(ctx, p, "abc") posts error(msg, "abc").
     */
    private void onStringResultB(String data, FulongTask task, final int result, boolean status) {
        if (!status) return;
        switch (result) {
            case 2:
                stringResultB.postValue(Resource.success(data));
                break;
            default:
                ApiResult apiResult = task.getTaskRecord();
                String errorMsg = apiResult == null ? "" : apiResult.describe();
                stringResultB.postValue(Resource.error(errorMsg, data));
                break;
        }
    }

    /**
     * This follows the same flow as updateNote, with a DualStringTask, and reports to
     * stringResultA.
     */
    public MutableLiveData<Resource<String>> renameComputer(FulongContext related, String params, String data) {
        DualStringTask task = new DualStringTask(related, params, data);
        task.setListener((fulongTask, i, b) -> {
            onStringResultA(data, fulongTask, i, b);
        });
        task.execute();
        stringResultA.setValue(Resource.loading(null));
        return stringResultA;
    }

    /**
     * This mirrors onStringResultB for stringResultA: data is returned on success and attached to
     * the error on failure.
     */
    private void onStringResultA(String data, FulongTask task, final int result, boolean status) {
        if (!status) return;
        switch (result) {
            case 2:
                stringResultA.postValue(Resource.success(data));
                break;
            default:
                ApiResult apiResult = task.getTaskRecord();
                String errorMsg = apiResult == null ? "" : apiResult.describe();
                stringResultA.postValue(Resource.error(errorMsg, data));
                break;
        }
    }

    /**
     * LoginTask results go to voidResultB; disconnectSession's SessionTask results go to voidResultA.
     */
    public MutableLiveData<Resource<Void>> deleteComputer(FulongContext related, String username) {
        // A LoginTask is started for the username, and its outcome is reported with no payload.
        LoginTask task = new LoginTask(related, username);
        task.setListener(this::onVoidResultB);
        task.execute();
        voidResultB.setValue(Resource.loading(null));
        return voidResultB;
    }

    /**
     * Both outcomes carry null, so observers can tell them apart only by status and message.
     */
    private void onVoidResultB(FulongTask task, final int result, boolean status) {
        if (!status) return;
        switch (result) {
            case 2:
                voidResultB.postValue(Resource.success(null));
                break;
            default:
                ApiResult apiResult = task.getTaskRecord();
                String errorMsg = apiResult == null ? "" : apiResult.describe();
                voidResultB.postValue(Resource.error(errorMsg, null));
                break;
        }
    }

    /**
     * The SessionTask result goes to voidResultA, separate from deleteComputer's stream.
     */
    public MutableLiveData<Resource<Void>> disconnectSession(FulongContext related, String data) {
        SessionTask task = new SessionTask(related, data);
        task.setListener(this::onVoidResultA);
        task.execute();
        voidResultA.setValue(Resource.loading(null));
        return voidResultA;
    }

    private void onVoidResultA(FulongTask task, final int result, boolean status) {
        if (!status) return;
        switch (result) {
            case 2:
                voidResultA.postValue(Resource.success(null));
                break;
            default:
                ApiResult apiResult = task.getTaskRecord();
                String errorMsg = apiResult == null ? "" : apiResult.describe();
                voidResultA.postValue(Resource.error(errorMsg, null));
                break;
        }
    }

    /**
     * normalReboot, restartStreamer and safeModeReboot pass 1, 2 and 3 into one shared integerResult.
     */
    public MutableLiveData<Resource<Integer>> normalReboot(FulongContext related, String targetUid) {
        return this.fetchInteger(related, targetUid, 1);
    }

    public MutableLiveData<Resource<Integer>> restartStreamer(FulongContext related, String targetUid) {
        return this.fetchInteger(related, targetUid, 2);
    }

    public MutableLiveData<Resource<Integer>> safeModeReboot(FulongContext related, String targetUid) {
        return this.fetchInteger(related, targetUid, 3);
    }

    /**
     * The code goes both to the ParamTask and into the loading value, so observers of the shared
     * stream know which operation is running. For example, safeModeReboot publishes loading(3),
     * then success(3) or error(msg, 3).
     */
    private MutableLiveData<Resource<Integer>> fetchInteger(FulongContext related, String targetUid, int data) {
        ParamTask task = new ParamTask(related, targetUid, data);
        task.setListener((fulongTask, i, b) -> {
            onIntegerResult(data, fulongTask, i, b);
        });
        task.execute();
        integerResult.setValue(Resource.loading(data));
        return integerResult;
    }

    /**
     * Each call captures its own code, so overlapping operations still report their own numbers,
     * but they land in one stream in completion order.
     */
    private void onIntegerResult(int data, FulongTask task, final int result, boolean status) {
        if (!status) return;
        switch (result) {
            case 2:
                integerResult.postValue(Resource.success(data));
                break;
            default:
                ApiResult apiResult = task.getTaskRecord();
                String errorMsg = apiResult == null ? "" : apiResult.describe();
                integerResult.postValue(Resource.error(errorMsg, data));
                break;
        }
    }
}
