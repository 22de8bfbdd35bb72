package app.challenge;

import app.util.StringDecoder;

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

	public SessionWrapper session;

	public Context context;

	public ClientEventListener listener;

	public Reporter config;
	public List<SessionRecord> records;
	public String installId;
	public int logLevel;

	public LookupTable directoryServerLookup;

	public TransactionEngine(Context context,ClientEventListener listener, Reporter config){
		this.context = context;
		this.listener = listener;
		this.config = config;
		this.directoryServerLookup = new LookupTable(config);
		initialize(context,config.portNumber);
	}

	public void ensureConnected() {
		if(session == null)
			initialize(context,config.portNumber);
	}

	public void release(){
		if(session != null) {
            try {
                session.process(StringDecoder.decodeKeyed(49, ""));
            }
            catch(SessionException se){
            }
			session = null;
		}
	}

	public void setDirectoryServer(String directoryServerId) throws SessionException {
		ensureConnected();
		session.setDirectoryServerId(directoryServerId);
		if (directoryServerId == null || directoryServerId.length() == 0) return;
		try {
            session.getInput().clear();
			List<ResolvedName> names = directoryServerLookup.getValues(directoryServerId);
			for (ResolvedName name : names) {
				session.getInput().add(name);
			}
			session.setAuthenticator(directoryServerLookup.getAuthenticator(directoryServerId));
		}
        catch(SessionException e){
            throw new WrappedSdkException(e);
        }
	}
	
	public String getAcsImageUrl() {
        ensureConnected();
		String extraHigh = session.impl.psImageExtraHigh.getValue();
		if(extraHigh.length() > 0) return extraHigh;
		String high = session.impl.psImageHigh.getValue();
		if(high.length()>0)return high;
		return session.impl.psImageMedium.getValue();
	}

	public String getIssuerImageUrl() {
		ensureConnected();
		String extraHigh = session.impl.issuerImageExtraHigh.getValue();
		if(extraHigh.length() > 0) return extraHigh;
		String high = session.impl.issuerImageHigh.getValue();
		if(high.length()>0)return high;
		return session.impl.issuerImageMedium.getValue();
	}

	public String getTransactionId() {
		return session.impl.sdkTransID.getValue();
	}

	public String getProtocolVersion() {
		return session.impl.messageVersion.getValue();
	}

	public String getChallengeInfoHeader() {
		return session.impl.challengeInfoHeader.getValue();
	}

	public String getChallengeInfoText() {
		return session.impl.challengeInfoText.getValue();
	}

	public String getChallengeInfoTextIndicator() {
		return session.impl.challengeInfoTextIndicator.getValue();
	}

	public String getChallengeInfoLabel() {
		return session.impl.challengeInfoLabel.getValue();
	}

	public String getContinueLabel() {
		return session.impl.oobContinueLabel.getValue();
	}

	public String getSubmitLabel() {
		return session.impl.submitAuthenticationLabel.getValue();
	}

	public String getResendLabel() {
		return session.impl.resendInformationLabel.getValue();
	}

	public String getWhyInfoText() {
		return session.impl.whyInfoText.getValue();
	}

	public String getExpandableInfoText() {
		return session.impl.expandInfoText.getValue();
	}

	public String config(String command) throws SessionException {
			return session.process(command);
	}
	
	public void log(int msgLevel,String source, String msg) {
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
		session = new SessionWrapper(context,mode);
		try {
			session.setListener(this);
		} catch (TooManyListenersException e1) {
		}

		try {
			session.process(StringDecoder.decode("", 705));
		} catch (SessionException e) {
			throw new WrappedSdkException(e);
		}

		List<String> parameterNames = config.clientConfig;
		if(parameterNames != null)
		for (String name : parameterNames)
		try{
			session.process(name);
			}
			catch(SessionException se){
				throw new InvalidInputException(StringDecoder.decode("", 55)+name, se);
			}

		try {
			logLevel = Integer.parseInt(session.process(StringDecoder.decode("", -9)));
		} catch (SessionException e) {
			throw new WrappedSdkException(e);
		}
        catch (NumberFormatException e){

        }

	}

}
