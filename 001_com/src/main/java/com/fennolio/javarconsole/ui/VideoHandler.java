package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.RedirSession;
import com.fennolio.redirection.VideoCallbacks;

public class VideoHandler implements VideoCallbacks
{
  private DispatchMaster dispatcher;
  private RedirSession session;
  
  public VideoHandler(DispatchMaster dispatcher, RedirSession session)
  {
      this.dispatcher= dispatcher;
      this.session= session;
  }

  public void videoUpdateCallback()
  {
      dispatcher.addEvent(VideoRedirEvent.createVideoUpdateEvent(session));
  }

  public void videoResolutionChangeCallback (int width, int height, int srcwidth, int srcheight,boolean srcChange)
  {
      dispatcher.addEvent (VideoRedirEvent.createVideoResolutionChange(width, height, srcwidth, srcheight,srcChange, session));
  }

  public void videoEngineConfigsCallback()
  {
      dispatcher.addEvent (VideoRedirEvent.createGetVideoEngineConfigs(session));
  }
  
  
  
  public void videoStatusCallback (String message)
  {
      dispatcher.addEvent (VideoRedirEvent.createStatusEvent(message, session));
  }
  
  public void maxSessionStatusCallback() {
      dispatcher.addEvent (VideoRedirEvent.createMaxSessionEvent(session));
  }
  
  /**
   * This callback describes an error condition in video redirection.
   */
  public void videoErrorCallback (String message)
  {
      if(message.startsWith("Unable to login")){
    	  session.setLoginUsed(session.isLoginOneTime());
    	  session.setLoginGood(false);
    	  if(FrameMain.graphic && session.isLoginOneTime()) {
              DebugOut.logWarn("general","enter graphic and isLoginOneTime");
	     	  DebugOut.logWarn("general", "SSO video login failed: " + message);
	    	  DebugOut.logDebug("ui", 
	                    "Skipping display of login failure message");
	          dispatcher.addEvent (VideoRedirEvent.createStartVideoRedirEvent (session));
		      dispatcher.addEvent (HIDRedirEvent.createStartKeyboardRedirEvent (session));
    	  } else
    		  dispatcher.addEvent (VideoRedirEvent.createVideoErrorEvent (message, session));
      }
      else if (message.contains("DecodingException"))
      {
          if (session.isG3())
          {
              DebugOut.logWarn("video", message);
              dispatcher.addEvent(VideoRedirEvent.createRestartVideoEvent(session));
          }else
          {
              DebugOut.logWarn("video", message);
              
              dispatcher.addEvent (VideoRedirEvent.createPauseVideoRedirEvent(session));
              try
              {
                  Thread.sleep(100);
              }
              catch (InterruptedException e)
              {
                  e.printStackTrace();
              }
              dispatcher.addEvent (VideoRedirEvent.createResumeVideoRedirEvent(session));
          }
      }
      else
      {
          dispatcher.addEvent (VideoRedirEvent.createVideoErrorEvent (message, session));
      }
  }

  public void activeClientsCallback()
  {
          dispatcher.addEvent (VideoRedirEvent.createActiveClientsUpdateEvent(session));
  }


  public void videoStatusChangeCallback()
  {
      // Mark the login as good once redirection is active
      if(session.videoSession.getRedirectionState() == 4)
    	  session.setLoginGood(true);
      dispatcher.addEvent(VideoRedirEvent.createRedirStateChangeEvent(session));
  }
  /**
   * This callback is used to indicate to the upper layer that
   * the video redirection protocol has been negotiated.
   * The value of isG3 is true for G3 servers and false for AST2000 servers.
   */
  public void videoProtocolCallback (boolean isG3)
  {
      dispatcher.addEvent (VideoRedirEvent.createProtocolEvent(isG3, session));
  }

  /**
   * This callback is used to notify the upper layer about serial write
   * status.
   */
  public void serialdWriteStatusCallback (int status, String msg)
  {
      dispatcher.addEvent(HIDRedirEvent.createWriteStatusChangedEvent(status, msg, session));
  }
}
