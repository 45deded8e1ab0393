/*
 * Turns video redirection callbacks into VideoRedirEvent objects, plus some HIDRedirEvent objects,
 * queued on the DispatchMaster for the stored session, so VideoEventHandler does the UI work when
 * the dispatcher delivers them. Login failures and decoding errors are sorted here into retries,
 * restarts or error events.
 */
package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.RedirSession;
import com.fennolio.redirection.VideoCallbacks;
import com.fennolio.redirection.VideoRedir;

/**************************************************************************//**
 * Handles video redirection callbacks customized for UI redirection events.
 ******************************************************************************/
public class VideoHandler implements VideoCallbacks {

	private DispatchMaster dispatcher;
	private RedirSession session;
	
	public VideoHandler(DispatchMaster master, RedirSession session) {
		dispatcher = master;
		this.session = session;
	}

	public void videoUpdateCallback() {
		dispatcher.addEvent(VideoRedirEvent.createVideoUpdateEvent(session));
	}
	
	public void videoResolutionChangeCallback(int destwidth, int destheight, int srcwidth, int srcheight, boolean srcChange) {
		dispatcher.addEvent(VideoRedirEvent.createVideoResolutionChange(destwidth, destheight, srcwidth, srcheight, srcChange, session));
	}
	
	public void videoEngineConfigsCallback() {
		dispatcher.addEvent(VideoRedirEvent.createGetVideoEngineConfigs(session));
	}

	
	public void videoStatusCallback(String message) {
		dispatcher.addEvent(VideoRedirEvent.createStatusEvent(message, session));
	}
	public void maxSessionStatusCallback(){
		dispatcher.addEvent(VideoRedirEvent.createMaxSessionEvent(session));
	}

	public void videoErrorCallback(String message) {
		// Marks one-time logins as used and every login as not good, so the next start prompts
		// again. In graphic mode a failed one-time login queues fresh video and keyboard starts
		// instead of showing an error.
		if (message.startsWith("Unable to login")) {
			session.setLoginUsed(session.isLoginOneTime());
			session.setLoginGood(false);
			if (FrameMain.graphic && session.isLoginOneTime()) {  
				DebugOut.logWarn("general", "enter graphic and isLoginOneTime");
				DebugOut.logWarn("general", "SSO video login failed: " + message); 
				DebugOut.logDebug("ui", "Skipping display of login failure message");
				dispatcher.addEvent(VideoRedirEvent.createStartVideoRedirEvent(session));
				dispatcher.addEvent(HIDRedirEvent.createStartKeyboardRedirEvent(session));
			} else {
				dispatcher.addEvent(VideoRedirEvent.createVideoErrorEvent(message, session));
			}
		} 
		else if (message.contains("DecodingException")){
			// G3 queues a restart, which asks the user to confirm. Other protocols pause, sleep
			// 100 ms on the caller's thread, then resume.
			if (session.isG3()){
				DebugOut.logWarn("video", message);
				dispatcher.addEvent(VideoRedirEvent.createRestartVideoEvent(session)); 
			}else{
				DebugOut.logWarn("video", message); 
				dispatcher.addEvent(VideoRedirEvent.createPauseVideoRedirEvent(session));
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				dispatcher.addEvent(VideoRedirEvent.createResumeVideoRedirEvent(session));
			}
		}
		else {
			dispatcher.addEvent(VideoRedirEvent.createVideoErrorEvent(message, session));
		}		
	}

	 public void activeClientsCallback(){
		 dispatcher.addEvent(VideoRedirEvent.createActiveClientsUpdateEvent(session));
	 }
	 
	 public void compressionModeCallback(){
		 dispatcher.addEvent(VideoRedirEvent.createUpdateCompressionModeEvent(session));
	 }
	 
	public void videoStatusChangeCallback() {
		// The login is confirmed good once video becomes active, so later restarts reuse the
		// stored credentials without prompting.
		if (session.videoSession.getRedirectionState() == VideoRedir.STATE_REDIRECTION_ACTIVE) {
			session.setLoginGood(true);
		}
		dispatcher.addEvent(VideoRedirEvent.createRedirStateChangeEvent(session));
	}
	
	public void videoProtocolCallback(boolean isg3){
		dispatcher.addEvent(VideoRedirEvent.createProtocolEvent(isg3, session));
	}
	
	public void serialdWriteStatusCallback(int status, String user){
		dispatcher.addEvent(HIDRedirEvent.createWriteStatusChangedEvent(status, user, session));
	}

}
