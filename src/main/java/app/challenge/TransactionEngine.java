package app.challenge;

import app.strings.StringDecoder;

import android.content.Context;

import app.model.ClientEventSink;
import app.model.DataInPacket;
import app.model.DataOutPacket;
import app.model.ErrorEvent;
import app.model.LogEvent;
import app.model.ResolvedName;
import app.model.SessionException;
import app.model.SessionRecord;
import app.model.SessionWrapper;
import app.model.SslServerAuthEvent;
import app.model.SslStatusEvent;

import com.alrovan.ipworks3ds.sdk.ClientEventListener;
import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;

import java.util.List;
import java.util.TooManyListenersException;

public class TransactionEngine implements ClientEventSink {

	public SessionWrapper socket;

	public Context context;

	public ClientEventListener listener;

	public Reporter config;
	public List<SessionRecord> pendingCommands;
	public String remoteHost;
	public int logLevel;

	public LookupTable connectionHelper;

	public TransactionEngine(Context context,ClientEventListener listener, Reporter config){
		this.context = context;
		this.listener = listener;
		this.config = config;
		this.connectionHelper = new LookupTable(config);
		initialize(context,config.portNumber);
	}

	public void ensureConnected() {
		if(socket == null)
			initialize(context,config.portNumber);
	}

	public void close(){
		if(socket != null) {
            try {
                socket.process(StringDecoder.decodeKeyed(49, ""));
            }
            catch(SessionException se){
            }
			socket = null;
		}
	}

	public void connect(String server) throws SessionException {
		ensureConnected();
		socket.setUserName(server);
		if (server == null || server.length() == 0) return;
		try {
            socket.getInput().clear();
			List<ResolvedName> names = connectionHelper.getValues(server);
			for (ResolvedName name : names) {
				socket.getInput().add(name);
			}
			socket.setAuthenticator(connectionHelper.getAuthenticator(server));
		}
        catch(SessionException e){
            throw new WrappedSdkException(e);
        }
	}
	
	public String getLocalIp() {
        ensureConnected();
		String ipv4 = socket.engine.localIP4Address.getValue();
		if(ipv4.length() > 0) return ipv4;
		String ipv6 = socket.engine.localIP6Address.getValue();
		if(ipv6.length()>0)return ipv6;
		return socket.engine.localHost.getValue();
	}

	public String getRemoteIp() {
		ensureConnected();
		String ipv4 = socket.engine.remoteIP4Address.getValue();
		if(ipv4.length() > 0) return ipv4;
		String ipv6 = socket.engine.remoteIP6Address.getValue();
		if(ipv6.length()>0)return ipv6;
		return socket.engine.remoteHost.getValue();
	}

	public String getSessionId() {
		return socket.engine.sessionId.getValue();
	}

	public String getProtocol() {
		return socket.engine.protocol.getValue();
	}

	public String getCipherSuite() {
		return socket.engine.cipherSuite.getValue();
	}

	public String getCertificate() {
		return socket.engine.certificate.getValue();
	}

	public String getStatus() {
		return socket.engine.getStatus();
	}

	public String getBytesReceived() {
		return socket.engine.bytesReceived.getValue();
	}

	public String getRetryCount() {
		return socket.engine.retryCount.getValue();
	}

	public String getLastError() {
		return socket.engine.lastError.getValue();
	}

	public String getBytesSent() {
		return socket.engine.bytesSent.getValue();
	}

	public String getTimeout() {
		return socket.engine.getTimeout();
	}

	public String exchange(String command) throws SessionException {
			return socket.process(command);
	}
	
	public void logIfEnabled(int msgLevel,String source, String msg) {
		if (listener != null && (logLevel >= msgLevel)){
			try {
				listener.fireLog(msgLevel,source, msg);
			} catch (Exception e) {
			}

		}

	}

	@Override
	public void onError(ErrorEvent er) {
	}

	@Override
	public void onDataPacketIn(DataInPacket evt) {
		if(listener != null)listener.fireDataPacketIn(evt.data);
	}

	@Override
	public void onDataPacketOut(DataOutPacket evt) {
		if(listener != null)listener.fireDataPacketOut(evt.data);
	}

	@Override
	public void onSslStatus(SslStatusEvent evt) {
		if(listener != null)listener.fireSSLStatus(evt.message);
	}

	@Override
	public void onSslServerAuthentication(SslServerAuthEvent evt) {
		if(listener != null){
			boolean[] accept = new boolean[1];
			accept[0] = evt.accept;
			listener.fireSSLServerAuthentication(evt.certEncoded,  evt.certSubject, evt.certIssuer, evt.status, accept);
			evt.accept = accept[0];
		}
	}

	@Override
	public void onLog(LogEvent evt) {
	 if(listener != null)listener.fireLog(evt.level, evt.source,evt.message);
	}

	public final void initialize(Context context,String mode) {
		socket = new SessionWrapper(context,mode);
		try {
			socket.setListener(this);
		} catch (TooManyListenersException e1) {
		}

		try {
			socket.process(StringDecoder.decode("", 705));
		} catch (SessionException e) {
			throw new WrappedSdkException(e);
		}

		List<String> parameterNames = config.parameterNamesGroupA;
		if(parameterNames != null)
		for (String name : parameterNames)
		try{
			socket.process(name);
			}
			catch(SessionException se){
				throw new InvalidInputException(StringDecoder.decode("", 55)+name, se);
			}

		try {
			logLevel = Integer.parseInt(socket.process(StringDecoder.decode("", -9)));
		} catch (SessionException e) {
			throw new WrappedSdkException(e);
		}
        catch (NumberFormatException e){

        }

	}

}
