/*
 * Runs a two-step password change against the XML web service and reports each outcome to the UI
 * through LiveData. requestPasswordChange sends the encoded old and new passwords. On success it
 * keeps the returned public key and the new password, and posts a message with the delivery
 * method, the address and the valid-to time. performPasswordChange then sends that key with the
 * string it is given, and on success stores the returned token and the kept password as
 * credentials. The request step must succeed first, or the second call sends a null key and a null
 * password.
 */
package com.dornevan.security.viewmodel;

import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.security.R;
import com.dornevan.security.utils.Utils;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.web.retrofit.xml.BaseXMLWebServices;
import com.dornevan.web.retrofit.xml.QuatenusXMLWebServices;
import com.dornevan.web.retrofit.xml.dal.PerformPasswordChangeResult;
import com.dornevan.web.retrofit.xml.dal.RequestForPasswordChangeResult;
import com.dornevan.web.retrofit.xml.envelope.PerformPasswordChange;
import com.dornevan.web.retrofit.xml.envelope.RequestForPasswordChange;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ChangePasswordViewModel extends ViewModel {
    /**
     * Carries a fragment for the host to navigate to; only setNextFragment writes it.
     */
    private final MutableLiveData<Fragment> gotToNextFragment = new MutableLiveData<>();
    /**
     * True while a web-service call is in progress so the UI can block input; both calls raise it
     * before starting and lower it at the end of their callback.
     */
    private final MutableLiveData<Boolean> blockScreen = new MutableLiveData();
    private final MutableLiveData<String> onRequestSuccess;
    private final MutableLiveData<String> onPerformedSuccess;
    private final MutableLiveData<String> onError;
    private final MutableLiveData<String> title;
    /**
     * Written by requestPasswordChange from the server reply and sent back by
     * performPasswordChange.
     */
    private String publicKey;
    /**
     * The plain new password from the request step, saved to the stored credentials only after
     * performPasswordChange succeeds.
     */
    private String newPassword;

    public ChangePasswordViewModel() {
        blockScreen.setValue(false);
        onRequestSuccess = new MutableLiveData<>();
        onPerformedSuccess = new MutableLiveData<>();
        onError = new MutableLiveData<>();
        title = new MutableLiveData<>();
    }

    public LiveData<Fragment> getNextFragment() {
        return gotToNextFragment;
    }

    public LiveData<String> getOnRequestSuccess() {
        return onRequestSuccess;
    }

    public LiveData<String> getOnPerformedSuccess() {
        return onPerformedSuccess;
    }

    public LiveData<String> getOnError() {
        return onError;
    }

    public LiveData<String> getTitle() {
        return title;
    }

    public LiveData<Boolean> getBlockScreen(){
        return blockScreen;
    }

    /**
     * The setters use postValue, which may be called from any thread and delivers the value on the
     * main thread, so the background callbacks below can report through them.
     */
    public void setNextFragment(Fragment fragment) {
        gotToNextFragment.postValue(fragment);
    }

    public void setOnRequestSuccess(String result) {
        onRequestSuccess.postValue(result);
    }

    public void setOnPerformedSuccess(String result){
        onPerformedSuccess.postValue(result);
    }

    public void setOnError(String result) {
        onError.postValue(result);
    }

    public void setTitle(String newTitle) {
        title.postValue(newTitle);
    }

    public void performPasswordChange(String pass) {
        // setValue requires the main thread, so this method must be called from it; raising the
        // flag here, before the task starts, blocks the screen at once.
        blockScreen.setValue(true);

        BaseAsyncTask.execSimple(pass, password -> {
            QuatenusWSUtils.OnWebServiceResultError errorLisener = new QuatenusWSUtils.OnWebServiceResultError();
            BaseXMLWebServices.Executor.Builder builder = new BaseXMLWebServices.Executor.Builder();
            builder.setWSListener(errorLisener);
            BaseXMLWebServices.Executor exec = builder.build();
            PerformPasswordChange changeData = new PerformPasswordChange(publicKey, password);
            PerformPasswordChangeResult result = (PerformPasswordChangeResult) exec.exec(
                    connectionInfo -> QuatenusXMLWebServices.get().performPasswordChange(AppPrefs.get().getUrl(), changeData));

            // Three failure paths: a transport error reported by the listener, a null result,
            // which is reported as the network being unavailable, and a reply whose status is
            // false, in which case its own message is shown.
            if(errorLisener.isSuccess()){
                if(result != null) {
                    if(result.isStatus()) {
                        // Only a successful reply replaces the stored token and password, using
                        // the password kept by requestPasswordChange.
                        AppPrefs.get().changeCredentials(result.getToken(), newPassword);
                        setOnPerformedSuccess(QuatenusBaseApplication.get().getString(R.string.password_change_success));
                    } else {
                        setOnError(result.getMessage());
                    }
                } else {
                    setOnError(QuatenusBaseApplication.get().getString(R.string.network_type_not_available));
                }
            } else {
                setOnError(errorLisener.getError());
            }

            // unblock the screen
            blockScreen.postValue(false);
            return null;
        }, null);
    }

    public void requestPasswordChange(String oldPass, String newPass) {
        blockScreen.setValue(true);

        BaseAsyncTask.execSimple(Pair.create(oldPass, newPass), passwords -> {
            QuatenusWSUtils.OnWebServiceResultError errorLisener = new QuatenusWSUtils.OnWebServiceResultError();
            BaseXMLWebServices.Executor.Builder builder = new BaseXMLWebServices.Executor.Builder();
            builder.setWSListener(errorLisener);
            BaseXMLWebServices.Executor exec = builder.build();

            String oldPasswordEncoded = Utils.encodeKey(passwords.first);
            String newPasswordEncoded = Utils.encodeKey(passwords.second);
            RequestForPasswordChange changeData = new RequestForPasswordChange(oldPasswordEncoded, newPasswordEncoded);
            RequestForPasswordChangeResult result = (RequestForPasswordChangeResult) exec.exec(
                    connectionInfo -> QuatenusXMLWebServices.get().requestForPasswordChange(AppPrefs.get().getUrl(), changeData));

            if(errorLisener.isSuccess()){
                if(result != null) {
                    // A method value of None is treated as a refusal and the server message is
                    // shown; any other value counts as success and is used in the message below.
                    if(!result.getMethod().equals("None")) {
                        this.newPassword = passwords.second;
                        publicKey = result.getPublicKey();

                        // The valid-to time is shown in the device's default zone and short time
                        // style, such as 14:05 or 2:05 PM depending on locale.
                        DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
                        timeFormat.setTimeZone(TimeZone.getDefault()); // important: timezone for local
                        // show message:
                        String message = String.format(Locale.getDefault(),
                                QuatenusBaseApplication.get().getString(R.string.password_code_message),
                                result.getMethod(),
                                result.getCommunicationAddress(),
                                timeFormat.format(result.getValidTo()));
                        setOnRequestSuccess(message);
                    } else {
                        setOnError(result.getMessage());
                    }
                } else {
                    setOnError(QuatenusBaseApplication.get().getString(R.string.network_type_not_available));
                }
            } else {
                setOnError(errorLisener.getError());
            }

            // unblock the screen
            blockScreen.postValue(false);
            return null;
        }, null);
    }
}
