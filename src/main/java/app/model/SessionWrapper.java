package app.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import engine.EngineException;
import engine.SessionEngine;
import engine.SslEventHandler;

import text.StringDecoder;

import java.io.Serializable;
import java.util.TooManyListenersException;

public class SessionWrapper implements SslEventHandler, Serializable {

    public SessionEngine impl = null;
    public transient SessionListener listener = null;
    public String applicationName = null;
    public boolean licenseChecked = false;
    public Context context;


    public SessionWrapper() {
        this(null, null);
    }

    public SessionWrapper(Context context, String applicationName) {
        this.applicationName = applicationName;
        this.context = context;
        try {
            this.impl = new SessionEngine(this, this);
            this.impl.initializing = true;
            if (this.impl.checkLooper)
                this.impl.setHasLooper(Looper.myLooper() != null);
            this.impl.localHost.set("");
            this.impl.serverName.set("");
            this.impl.userName.set("");
            this.impl.enabled = false;
            this.impl.path.set("");
            this.impl.proxyServer.set("");
            this.impl.setTimeout(30);
            this.impl.strict = false;
            this.impl.firewallHost.set("");
        } catch (EngineException e) {
        }
        this.impl.initializing = false;
    }

    public String getVersion() {
        return VersionInfo.get();
    }

    public InputList getInput() {
        return new InputList(this.impl.inputItems, false);
    }

    public void setServerName(String value)
            throws SessionException {
        try {
            this.impl.serverName.set(value);
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }

    public LookupSettings getOutput() {
        return new LookupSettings(this.impl.outputItems, true);
    }

    public RecordList getRecordList() {
        return new RecordList(this.impl.records, false);
    }

    public void setAuthenticator(ResolvedName name) throws SessionException {
        try {
            this.impl.authenticator = (name != null) ? name.data : null;
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }


    public void setUserName(String value)
            throws SessionException {
        try {
            this.impl.userName.set(value);
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }


    public void setEnabled(boolean value)
            throws SessionException {
        try {
            this.impl.enabled = value;
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }


    public void setPath(String value)
            throws SessionException {
        try {
            this.impl.path.set(value);
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }

    public void setStrict(boolean value)
            throws SessionException {
        try {
            this.impl.strict = value;
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }

    public void write(String value)
            throws SessionException {
        try {
            if (!this.licenseChecked) {
                checkLicense();
                this.licenseChecked = true;
            }
            this.impl.write(value);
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

    public String receive() throws SessionException {
        try {
            if (!this.licenseChecked) {
                checkLicense();
                this.licenseChecked = true;
            }
            return this.impl.receive();
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }


    public void flush() throws SessionException {
        try {
            if (!this.licenseChecked) {
                checkLicense();
                this.licenseChecked = true;
            }
            this.impl.flush();
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }


    public void connect() throws SessionException {
        try {
            if (!this.licenseChecked) {
                checkLicense();
                this.licenseChecked = true;
            }
            this.impl.connect();
        } catch (EngineException e) {
            throw new SessionException(e);
        }
    }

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


    public synchronized void setListener(SessionListener listener)
            throws TooManyListenersException {
        this.listener = listener;
    }

    @Override
    public void fireSSLServerAuthentication(byte[] serverCertificate, String status, String message, String authority, boolean[] accept) {
        if (this.listener != null) {
            ServerAuthEvent event = new ServerAuthEvent(this);
            event.certificate = serverCertificate;
            event.status = status;
            event.message = message;
            event.authority = authority;
            event.accept = accept[0];
            try {
                this.listener.onServerAuthentication(event);
            } catch (Throwable e) {
                EngineException b = new EngineException(e, -1, StringDecoder.decode(4, "") + e.getMessage());
                ErrorEvent errorEvent = new ErrorEvent(this);
                errorEvent.code = b.code;
                errorEvent.message = b.getMessage();
                this.listener.onError(errorEvent);
                this.impl.reportError(b);
            }
            accept[0] = event.accept;
        }
    }

    @Override
    public void fireSSLStatus(String message) {
        if (this.listener != null) {
            StatusEvent event = new StatusEvent(this);
            event.message = message;
            try {
                this.listener.onStatus(event);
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

    // On a failed check a dialog is shown unless there is no context or the message
    // marks the failure as fatal; the context is released afterwards in every case.
    public final void checkLicense() {
        try {
            KeyLoader.check(14, SessionWrapper.class, this.applicationName);
        } catch (RuntimeException e) {
            Log.e(StringDecoder.decodeShifted("", 42), e.getMessage());
            if (this.context == null)
                throw e;

            if (e.getMessage()
                    .contains(StringDecoder.decodeShifted("", -84)))
                throw e;

            if (e.getMessage()
                    .contains(StringDecoder.decodeShifted("", 114))) {
                throw e;
            }
            StringBuilder b = new StringBuilder();
            b.append(StringDecoder.decodeShifted("", -71));
            b.append(StringDecoder.decodeShifted("", 3));
            b.append(StringDecoder.decodeShifted("", 76));
            b.append(StringDecoder.decodeShifted("", 3));
            b.append(StringDecoder.decodeShifted("", 1653));
            showErrorDialog(
                    b.toString());
            this.licenseChecked = true;
        } finally {
            this.context = null;
        }
    }

    public final void showErrorDialog(final String error) {
        final boolean ownLooper = Looper.myLooper() == null;
        if (ownLooper)
            Looper.prepare();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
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
