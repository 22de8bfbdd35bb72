/*
 * Wraps a session engine for the application. Most setters forward a value to the engine, turning
 * any EngineException into a SessionException. The first of submit, process, getAcsUrl, reset or
 * start runs a license check before calling the engine. A failed check either propagates or shows
 * a blocking dialog, depending on the context and the message. The engine calls back through the
 * fire methods, which build an event object and pass it to the single registered listener.
 * Failures thrown by the listener's SSL handlers are turned into error events and reported back to
 * the engine.
 */
package app.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alrovan.ipworks3ds.sdk.BuildConfig;

import engine.EngineException;
import engine.SessionEngine;
import engine.SslEventHandler;

import app.util.StringDecoder;

import java.io.Serializable;
import java.util.TooManyListenersException;

public class SessionWrapper implements SslEventHandler, Serializable {

    /**
     * Engine that does the work; it is created in the constructor with this wrapper as its
     * callback.
     */
    public SessionEngine impl = null;
    /**
     * Transient, so a deserialized wrapper has no listener and delivers no events until
     * setListener is called again.
     */
    public transient ClientEventSink listener = null;
    public String applicationName = null;
    /**
     * Once true, the operations below skip checkLicense.
     */
    public boolean licenseChecked = false;
    /**
     * Needed only to build the license dialog; checkLicense sets it to null when it finishes.
     */
    public Context context;


    public SessionWrapper() {
        this(null, null);
    }

    public SessionWrapper(Context context, String applicationName) {
        this.applicationName = applicationName;
        this.context = context;
        try {
            // The wrapper is passed as both engine arguments; it implements SslEventHandler, so
            // the engine can call the fire methods below.
            this.impl = new SessionEngine(this, this);
            this.impl.initializing = true;
            // Records whether the constructing thread has a Looper, but only when the engine asks
            // for it.
            if (this.impl.checkLooper)
                this.impl.setHasLooper(Looper.myLooper() != null);
            this.impl.localHost.set("");
            this.impl.installId.set("");
            this.impl.directoryServerId.set("");
            this.impl.whitelisting = false;
            this.impl.authResponse.set("");
            this.impl.proxyServer.set("");
            // Default timeout of 30, set while initializing is true, like the empty defaults
            // around it.
            this.impl.setTimeout(30);
            this.impl.oobContinue = false;
            this.impl.firewallHost.set("");
        } catch (EngineException e) {
        }
        // Cleared outside the try, so a failure in one of the setters above still leaves the flag
        // false.
        this.impl.initializing = false;
    }

    public String getVersion() {
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    /**
     * Each call builds a new LookupSettings over the engine's input items.
     */
    public LookupSettings getInput() {
        return new LookupSettings(this.impl.inputItems, false);
    }

    public void setInstallId(String value)
            throws SessionException {
        try {
            this.impl.installId.set(value);
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }

    public LookupSettings getChallengeData() {
        return new LookupSettings(this.impl.outputItems, true);
    }

    /**
     * Writable, as the read-only flag is false; each call builds a new RecordList over the
     * engine's records.
     */
    public RecordList getRecords() {
        return new RecordList(this.impl.records, false);
    }

    public void setAuthenticator(ResolvedName name) throws SessionException {
        try {
            // Null clears the authenticator; otherwise the name's data is handed to the engine.
            this.impl.authenticator = (name != null) ? name.data : null;
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }


    public void setDirectoryServerId(String value)
            throws SessionException {
        try {
            this.impl.directoryServerId.set(value);
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }


    public void setAddToWhitelist(boolean value)
            throws SessionException {
        try {
            this.impl.whitelisting = value;
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }


    public void setAuthResponse(String value)
            throws SessionException {
        try {
            this.impl.authResponse.set(value);
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }

    public void completeOutOfBand(boolean value)
            throws SessionException {
        try {
            this.impl.oobContinue = value;
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }

    public void submit(String value)
            throws SessionException {
        try {
            // If checkLicense throws, licenseChecked stays false, so the next operation checks
            // again. If it shows a dialog instead, it returns and the answer is still submitted.
            if (!this.licenseChecked) {
                checkLicense();
                this.licenseChecked = true;
            }
            this.impl.setAnswer(value);
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }

    public String process(String value)
            throws SessionException {
        try {
            if (!this.licenseChecked) {
                checkLicense();
                this.licenseChecked = true;
            }
            return this.impl.process(value);
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }

    public String getAcsUrl() throws SessionException {
        try {
            if (!this.licenseChecked) {
                checkLicense();
                this.licenseChecked = true;
            }
            return this.impl.getAcsUrl();
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }


    public void reset() throws SessionException {
        try {
            if (!this.licenseChecked) {
                checkLicense();
                this.licenseChecked = true;
            }
            this.impl.newTransaction();
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }


    public void start() throws SessionException {
        try {
            if (!this.licenseChecked) {
                checkLicense();
                this.licenseChecked = true;
            }
            this.impl.exchange();
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }

    /**
     * Disposes the engine when the wrapper is collected; super.finalize runs even if dispose
     * fails.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            if (this.impl != null)
                this.impl.dispose();
        } catch (EngineException e) {
            throw new SessionException(e);
        } finally {
            super.finalize();
        }
    }


    /**
     * Only one listener is kept: a new call replaces the old one, and null stops all event
     * delivery.
     */
    public synchronized void setListener(ClientEventSink listener)
            throws TooManyListenersException {
        this.listener = listener;
    }

    @Override
    public void fireSSLServerAuthentication(byte[] serverCertificate, String status, String subject, String issuer, boolean[] accept) {
        if (this.listener != null) {
            SslServerAuthEvent event = new SslServerAuthEvent(this);
            event.certEncoded = serverCertificate;
            event.status = status;
            event.certSubject = subject;
            event.certIssuer = issuer;
            event.accept = accept[0];
            try {
                this.listener.onSslServerAuthentication(event);
            } catch (Throwable e) {
                // A listener failure becomes an EngineException with code -1. It is sent to the
                // listener's onError and to the engine's reportError instead of escaping into the
                // engine.
                EngineException b = new EngineException(e, -1, StringDecoder.decode(4, "") + e.getMessage());
                ErrorEvent errorEvent = new ErrorEvent(this);
                errorEvent.code = b.code;
                errorEvent.message = b.getMessage();
                this.listener.onError(errorEvent);
                this.impl.reportError(b);
            }
            // Runs after the catch too, so a decision set before the listener threw is kept.
            accept[0] = event.accept;
        }
    }

    @Override
    public void fireSSLStatus(String message) {
        if (this.listener != null) {
            SslStatusEvent event = new SslStatusEvent(this);
            event.message = message;
            try {
                this.listener.onSslStatus(event);
            } catch (Throwable e) {
                EngineException b = new EngineException(e, -1, StringDecoder.decode(-59, "") + e.getMessage());
                ErrorEvent errorEvent = new ErrorEvent(this);
                errorEvent.code = b.code;
                errorEvent.message = b.getMessage();
                this.listener.onError(errorEvent);
                this.impl.reportError(b);
            }
        }
    }

    @Override
    public void fireDataPacketIn(byte[] data) {
        if (this.listener != null) {
            DataInPacket event = new DataInPacket(this);
            event.data = data;
            this.listener.onDataPacketIn(event);
        }
    }

    @Override
    public void fireDataPacketOut(byte[] data) {
        if (this.listener != null) {
            DataOutPacket event = new DataOutPacket(this);
            event.data = data;
            this.listener.onDataPacketOut(event);
        }
    }

    @Override
    public void fireLog(int level, String message, String source) {
        // Level, message and source are passed to the listener unchanged.
        if (this.listener != null) {
            LogEvent event = new LogEvent(this);
            event.level = level;
            event.message = message;
            event.source = source;
            this.listener.onLog(event);
        }
    }

    // On a failed check a dialog is shown unless there is no context or the message
    // marks the failure as fatal; the context is released afterwards in every case.
    public final void checkLicense() {
        try {
            // A RuntimeException from this call marks a failed check; on success nothing else
            // happens apart from the finally.
            KeyLoader.check(14, SessionWrapper.class, this.applicationName);
        } catch (RuntimeException e) {
            Log.e(StringDecoder.decodeShifted("", 42), e.getMessage());
            // The finally block clears context, so any check after the first one that fails takes
            // this branch and rethrows.
            if (this.context == null)
                throw e;

            // Messages containing either of two markers are rethrown instead of being shown.
            if (e.getMessage()
                    .contains(StringDecoder.decodeShifted("", -84)))
                throw e;

            if (e.getMessage()
                    .contains(StringDecoder.decodeShifted("", 114))) {
                throw e;
            }
            // The dialog text is joined from five decoded pieces.
            StringBuilder b = new StringBuilder();
            b.append(StringDecoder.decodeShifted("", -71));
            b.append(StringDecoder.decodeShifted("", 3));
            b.append(StringDecoder.decodeShifted("", 76));
            b.append(StringDecoder.decodeShifted("", 3));
            b.append(StringDecoder.decodeShifted("", 1653));
            showErrorDialog(
                    b.toString());
            // After the dialog is dismissed the wrapper counts as checked, so checkLicense returns
            // and the caller's operation proceeds.
            this.licenseChecked = true;
        } finally {
            this.context = null;
        }
    }

    public final void showErrorDialog(final String error) {
        // A thread without a Looper cannot host the Handler or dialog, so one is prepared here and
        // run until the dialog is closed.
        final boolean ownLooper = Looper.myLooper() == null;
        if (ownLooper)
            Looper.prepare();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        // Bound to the calling thread's Looper, which was prepared above if it was missing.
        final Handler handler = new Handler();
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (ownLooper)
                    handler.post(new Runnable() {
                        public void run() {
                            Looper.myLooper()
                                    .quit();
                        }
                    });
            }
        };
        builder.setMessage(error)
                .setCancelable(false).setPositiveButton(((StringDecoder) null).decode(3599, ""), ok);
        if (ownLooper) {
            // Showing is posted so it runs once the loop below starts; Looper.loop blocks until
            // the button quits it, so the caller waits for the user.
            handler.post(new Runnable() {
                public void run() {
                    builder.show();
                }
            });
            Looper.loop();
            Log.d(((StringDecoder) null).decode(2989, ""), ((StringDecoder) null).decode(385, ""));
        } else {
            builder.show();
        }
    }
}
