package app.challenge;

import app.util.StringDecoder;

import com.alrovan.ipworks3ds.sdk.ChallengeStatusReceiver;
import com.alrovan.ipworks3ds.sdk.event.CompletionEvent;
import com.alrovan.ipworks3ds.sdk.event.ProtocolErrorEvent;
import com.alrovan.ipworks3ds.sdk.event.RuntimeErrorEvent;

public class ErrorDispatcher implements ChallengeStatusReceiver {

    public ChallengeStatusReceiver challengeStatusReceiver;

    public ErrorDispatcher(ChallengeStatusReceiver challengeStatusReceiver){
        this.challengeStatusReceiver = challengeStatusReceiver;
    }

    @Override
    public void completed(CompletionEvent completionEvent) {
        try{
            if(challengeStatusReceiver != null){
                challengeStatusReceiver.completed(completionEvent);
            }
        }
        catch(NullPointerException npe){
            SdkClient.INSTANCE.logCrash(npe.getMessage());
        }
    }

    @Override
    public void cancelled() {
        try{
            if(challengeStatusReceiver != null){
                challengeStatusReceiver.cancelled();
            }
        }
        catch(NullPointerException npe){
            SdkClient.INSTANCE.logCrash(npe.getMessage());
        }
    }

    @Override
    public void timedout() {
        SdkClient.INSTANCE.logCrash(StringDecoder.decode("", 361));
        try{
            if(challengeStatusReceiver != null){
                challengeStatusReceiver.timedout();
            }
        }
        catch(NullPointerException npe){
            SdkClient.INSTANCE.logCrash(npe.getMessage());
        }
    }

    @Override
    public void protocolError(ProtocolErrorEvent protocolErrorEvent) {
        SdkClient.INSTANCE.logCrash((new StringBuilder()).append(StringDecoder.decodeKeyed(133, ""))
                .append(protocolErrorEvent.getErrorMessage()).toString());
        try{
            if(challengeStatusReceiver != null){
                challengeStatusReceiver.protocolError(protocolErrorEvent);
            }
        }
        catch(NullPointerException npe){
            SdkClient.INSTANCE.logCrash(npe.getMessage());
        }
    }

    @Override
    public void runtimeError(RuntimeErrorEvent runtimeErrorEvent) {
        SdkClient.INSTANCE.logCrash((new StringBuilder()).append(StringDecoder.decode("", 559))
                .append(runtimeErrorEvent.getErrorCode())
                .append(StringDecoder.decode("", 5))
                .append(runtimeErrorEvent.getErrorMessage()).toString());
        try{
            if(challengeStatusReceiver != null){
                challengeStatusReceiver.runtimeError(runtimeErrorEvent);
            }
        }
        catch(NullPointerException npe){
            SdkClient.INSTANCE.logCrash(npe.getMessage());
        }
    }
}
