/*
 * Turns queued video redirection events for one session into UI actions on the main frame.
 * handleEvent routes each event type to a helper that starts, stops, restarts, pauses or resumes
 * the session, repaints its panel from the decoder's change box, or rebuilds menus and tabs when
 * the protocol, resolution or client list changes. G3 sessions paint from a ScreenDecoder raw
 * buffer. AST2000 and AST2100 sessions hand the decoder image to the panel, which sits inside a
 * scroll panel when unscaled. Destination sizes live in static FrameMain and MouseHandler fields,
 * so they must be updated before videoScaling sends them.
 */
package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.DecodeD4Ln16;
import com.fennolio.redirection.DecodeD4Ln8;
import com.fennolio.redirection.DecodeSerial;
import com.fennolio.redirection.RedirSession;
import com.fennolio.redirection.RedirectionException;
import com.fennolio.redirection.ScreenDecoder;
import com.fennolio.redirection.VideoRedir;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.JOptionPane;

/********************************************************//**
 * Handles UI video redirection events.
 ***********************************************************/
public class VideoEventHandler implements RedirEventHandler {

	/**
	 * Frame that owns the panels, menus, tabs, status line and prompts; every UI change in this
	 * handler goes through it.
	 */
	private FrameMain mainFrame;
	/**
	 * Created by a VIDEO_PARAMS event and reused by getVideoParams to fill in engine settings, so
	 * VIDEO_PARAMS has to arrive before VIDEO_GET_PARAMS.
	 */
	private AST2000VideoEngineConfigsDlg vidcfgdlg;




	/*****************************************************//**
	 * Constructs a VideoEventHandler.
	 * @param mf A FrameMain instance.
	 ********************************************************/
	public VideoEventHandler(FrameMain mf) {
		this.mainFrame = mf;
	}




	/*****************************************************//**
	 * Main event handler.
	 * @param ev Event from redirection to process.
	 * @param currSession The current redirection session.
	 ********************************************************/
	public void handleEvent(RedirEvent ev, RedirSession currSession) {
        // The cast assumes the dispatcher routes only VideoRedirEvent objects here; any other
        // subtype throws ClassCastException.
        VideoRedirEvent event = (VideoRedirEvent)ev;

        JRedirPanel panel;

        // Several cases look up the session's panel and skip their helper when it is null, since a
        // session's tab may already have been removed.
        switch (event.getType()) {
            case VideoRedirEvent.START_REDIR_EVENT:
                panel = mainFrame.getRedirPanel(currSession);
                startRedirection(currSession);
                break;

            case VideoRedirEvent.STOP_REDIR_EVENT:
                panel = mainFrame.getRedirPanel(currSession);
                if (panel != null) {
                    stopRedirection(currSession, panel, true);
                }
                break;

            case VideoRedirEvent.RESTART_REDIR_EVENT:
                panel = mainFrame.getRedirPanel(currSession);
                if (panel != null) {
                    restartRedirection(currSession, panel);
                }
                break;

            case VideoRedirEvent.VIDEO_UPDATE_EVENT:
            	// Picks the paint path by protocol: G3 copies pixels from the raw buffer, AST2100
            	// reads vidclnt_AST2100's decoder, and every other session reads vidclnt's
            	// decoder.
            	if (currSession.isG3()){
					panel = mainFrame.getRedirPanel(currSession);
					if (panel != null) {
						updateVideoDisplay(currSession.videoSession, panel);
		            }
				}
				else if(currSession.videoSession.isAST2100()){
					panel = mainFrame.getRedirPanel(currSession);
					if (panel != null) {
						updateKVMVideoDisplayAST2100(currSession.videoSession, panel);
		            }
				}
				else{
	                panel = mainFrame.getRedirPanel(currSession);
	                if (panel != null) {
	                    updateKVMVideoDisplay(currSession.videoSession, panel);
	                }
				}
                break;

            case VideoRedirEvent.VIDEO_ERROR_EVENT:
                // handleVideoError accepts a null panel because stopRedirection checks it before
                // invalidating the source.
                panel = mainFrame.getRedirPanel(currSession);
                handleVideoError(currSession, panel, event);
                break;

            case VideoRedirEvent.STOP_REDIR_NOQUESTIONS_EVENT:
                panel = mainFrame.getRedirPanel(currSession);
                if (panel != null) {
                    stopRedirection(currSession, panel, false);
                }
                break;

            case VideoRedirEvent.REDIR_STATE_CHANGE_EVENT:
                handleStateChange(currSession);
                break;

            case VideoRedirEvent.PAUSE_REDIR_EVENT:
                pauseVideoRedirection(currSession.videoSession);
                break;

            case VideoRedirEvent.RESUME_REDIR_EVENT:
                resumeVideoRedirection(currSession);
                break;

            case VideoRedirEvent.REDIR_STATUS_EVENT:
            	mainFrame.setStatusMessage(event.getMessage());
            	break;

            case VideoRedirEvent.VIDEO_RESOLUTION_CHANGE:
                panel = mainFrame.getRedirPanel(currSession);
                
                // The new source size is stored on the session first, because
                // calculateAndSendVideoScaling below reads it for the aspect-ratio calculation.
                currSession.setSrcwidth(event.getSrcwidth());
                currSession.setSrcheight(event.getSrcheight());
                videoResolutionChange(panel, event, currSession);
                // Non-G3 video sits in a scroll panel, which is sized to the new destination so an
                // unscaled image can be scrolled.
                if(!currSession.isG3()) currSession.getAst2000DisplayScrollPanel().setSize(event.getWidth(), event.getHeight());
                //Calculate the destination video size
                if ((!currSession.isG3())
                        		&& (currSession.isAst2000AllowScalingFlag()) && event.isSrcChange()){
                		// Scaling is recomputed only when the source resolution changed and
                		// scaling is allowed, so a change of destination size alone does not
                		// trigger another scaling request.
                		calculateAndSendVideoScaling(currSession,panel);
                }

                break;

            case VideoRedirEvent.VIDEO_PROTOCOL:
                // The protocol is recorded even for a background session, but the menus are shared
                // by all sessions, so they are only rebuilt for the selected one.
                boolean protocolIsG3 = event.isIsG3();
                currSession.setG3(protocolIsG3);
                if (!mainFrame.isSessionSelected(currSession)) break;

                if (!currSession.isG3()) {
                    mainFrame.getAllowScalingMenuCheck().setSelected(currSession.isAst2000AllowScalingFlag());
                    // The Video menu goes at index 3 of the menu bar and the NFS items at 7 and 8
                    // of the Devices menu; Swing moves a component that is already present, so
                    // repeated protocol events do not duplicate them.
                    mainFrame.getFrameMenuBar().add(mainFrame.getVideoMenu(),3);
                    mainFrame.getDevicesMenu().insert(mainFrame.getast2000CdromNfsMenuCheck(), 7);
                    mainFrame.getDevicesMenu().insert(mainFrame.getast2000FloppyNfsMenuCheck(), 8);
                    mainFrame.getAllowScalingMenuCheck().setSelected(currSession.isAst2000AllowScalingFlag());
                } else {
                	mainFrame.getDevicesMenu().remove(mainFrame.getast2000CdromNfsMenuCheck());
                	mainFrame.getDevicesMenu().remove(mainFrame.getast2000FloppyNfsMenuCheck());
                    mainFrame.getFrameMenuBar().remove(mainFrame.getVideoMenu());
                }
                // Repaint so the bar shows the menus that were just added or removed.
                mainFrame.getFrameMenuBar().repaint();

                break;
            case VideoRedirEvent.VIDEO_PARAMS:
					setVideoParams(currSession.videoSession);
            	break;
            case VideoRedirEvent.VIDEO_GET_PARAMS:
            		getVideoParams(currSession.videoSession);
            	break;
            case VideoRedirEvent.MAX_SESSION_EVENT:
                // The modal dialog blocks until dismissed, and only then does the frame handle the
                // rejected session.
                JOptionPane.showMessageDialog(mainFrame,"The maximum number of connections has been reached", "Max Sessions", JOptionPane.ERROR_MESSAGE);
                mainFrame.handleMaxSession(currSession);
                break;

            case VideoRedirEvent.ACTIVE_CLIENTS_UPDATE:
            	// Sessions other than AST2000/AST2100 only refresh the frame's client count; the
            	// AST paths also rearrange the session tab.
            	if((!currSession.videoSession.isAST2K() && !currSession.videoSession.isAST2100()) 
            			|| (currSession == null && currSession.videoSession == null)){
	            	mainFrame.updateActiveClients();
	            	break;
            	}
            	mainFrame.setActiveClients(currSession.videoSession.getActiveClients());
				panel = mainFrame.getRedirPanel(currSession);
            	// A client that is not first cannot change scaling: the menu item is disabled and
            	// the unscaled video stays inside the scroll panel.
            	if (!currSession.videoSession.isFirstClient()) {
                    mainFrame.getAllowScalingMenuCheck().setEnabled(false);
                    mainFrame.getSessionTabsPane().setComponentAt(mainFrame.getIndexForSession(currSession), currSession.getAst2000DisplayScrollPanel());
                    currSession.getAst2000DisplayScrollPanel().setViewportView(panel);
            	} else {
                    mainFrame.getAllowScalingMenuCheck().setEnabled(true);
                    // First client with scaling off: the frame size is set to the source size, so
                    // the scaling request asks for 1:1 video. With scaling on, the panel fills the
                    // tab directly and the previously calculated size is sent.
                    if (!mainFrame.getAllowScalingMenuCheck().getState()) {
                        FrameMain.frameWidth = currSession.getSrcwidth();
                        FrameMain.frameHeight = currSession.getSrcheight();
                        mainFrame.getSessionTabsPane().setComponentAt(mainFrame.getIndexForSession(currSession), currSession.getAst2000DisplayScrollPanel());
                        currSession.getAst2000DisplayScrollPanel().setViewportView(panel);
                    } else {
                        mainFrame.getSessionTabsPane().setComponentAt(mainFrame.getIndexForSession(currSession), panel);
                    }
                    if(!currSession.isG3()) videoScaling(currSession.getSrcwidth(),currSession.videoSession);
            	}
                break;
            case VideoRedirEvent.UPDATE_COMPRESSION_MODE_EVENT:
            	mainFrame.setCurrentCompressionMode(currSession.videoSession.getCompressionMode());
            	break;
            case VideoRedirEvent.VIDEO_SCALING:
                if(!currSession.isG3()) videoScaling(currSession.getSrcwidth(),currSession.videoSession);
            	break;
            case VideoRedirEvent.QUIET_RESTART_REDIR_EVENT:
            	panel = mainFrame.getRedirPanel(currSession);
            	if (panel != null) {
            		quietRestartRedirection(currSession,panel);
            	}
            	break;
            // Unknown event types are only logged and have no other effect.
            default:
            	DebugOut.logCrit("protocol", "Unknown video redir event");
                break;
        }
    }



   /*****************************************************//**
    Calculate the destination video size
    *********************************************************/
   private void calculateAndSendVideoScaling(RedirSession currSession, JRedirPanel panel){
   		// The frame size minus fixed margins of 13 and 122 pixels gives the area available for
   		// video; for example, a 1037x890 frame leaves 1024x768.
   		int FrameWidth  = mainFrame.getWidth();
   		int FrameHeight = mainFrame.getHeight();
   		FrameWidth = FrameWidth-13;
   		FrameHeight = FrameHeight-122;
   			
   		// ratio = (srcx/srcy)/(areaW/areaH). Above 1 the source is wider than the area, so the
   		// height shrinks; otherwise the width shrinks. Example: source 1280x1024 in a 1024x768
   		// area gives 983040/1048576 = 0.9375, so the width becomes round(1024*0.9375) = 960 and
   		// the height stays 768.
   		if (currSession.isAspectRatio()) { 
               	int srcx = currSession.getSrcwidth();        		
               	int srcy = currSession.getSrcheight();   		
           		float screenaspectratio = (float)(srcx * FrameHeight) / (srcy * FrameWidth);

                if(screenaspectratio > 1) FrameHeight = Math.round(FrameHeight * 1 / screenaspectratio);
            		else FrameWidth =  Math.round(FrameWidth * screenaspectratio);
               } 
   		// Five more pixels are removed, then each side is rounded down to a multiple of 16.
   		// Continuing the example, 960x768 becomes 955x763, then 944x752.
   		FrameWidth = FrameWidth-5;
   		FrameHeight= FrameHeight-5;
   		if (FrameWidth%16 != 0 ) FrameWidth = FrameWidth - (FrameWidth%16);
   		if (FrameHeight%16 != 0 ) FrameHeight = FrameHeight - (FrameHeight%16);
   		// Static fields shared by all sessions; videoScaling reads them as the requested
   		// destination size.
   		FrameMain.frameWidth = FrameWidth;
   		FrameMain.frameHeight = FrameHeight;
   		// Only the first client sends the scaling request and shows the panel directly; other
   		// clients keep the scroll panel view.
   		if(currSession.videoSession.isFirstClient()){
			mainFrame.getSessionTabsPane().setComponentAt(mainFrame.getIndexForSession(currSession), panel);
	        videoScaling(currSession.getSrcwidth(),currSession.videoSession);
			}else{
			mainFrame.getSessionTabsPane().setComponentAt(mainFrame.getIndexForSession(currSession), currSession.getAst2000DisplayScrollPanel());
			currSession.getAst2000DisplayScrollPanel().setViewportView(panel);
		}
   }



    /*****************************************************//**
     * Starts video redirection for the current session.
     * @param currSession The current session.
     ********************************************************/
    private void startRedirection(RedirSession currSession) {
    	// The default color depth comes from the frame and is replaced by the login dialog's
    	// "bitrate" when a prompt is shown.
    	int bpp = mainFrame.getColorDepth();
    	
        // Ignores duplicate start events while the session is already running or starting.
        if (currSession.isRedirActive() || currSession.isRedirStarting()){
            return;
        }

        // Check login data
        boolean restartedSession = currSession.getRestartedSession();
        // A prompt is needed when a one-time login was already consumed or a regular login has not
        // yet been confirmed good; otherwise the stored credentials are reused.
        if ((currSession.isLoginOneTime() && currSession.isLoginUsed())         // one-time login already used
                || (!currSession.isLoginOneTime() && !currSession.isLoginGood())) {  // regular login not yet good

        	// Only the selected tab may prompt; an unselected session returns without starting.
        	if (!mainFrame.isSessionSelected(currSession)){  // not ready to login yet
	            return;
	        }
            HashMap logindata = mainFrame.promptLogin(currSession.getHost(), !restartedSession);
            // A null map is treated like a cancelled login and leaves the session disconnected.
            if (logindata == null) {
                mainFrame.setStatusMessage("Disconnected");
                return;
            }

            String username = (String)logindata.get("username");
            String password = (String)logindata.get("password");

            if (username == null || password == null) {
                mainFrame.setStatusMessage("Disconnected");
                return;
            }
            currSession.setLoginData(username, password);

            // These unboxing casts throw NullPointerException if the login map lacks "bandwidth",
            // "bitrate" or "bandwidthIndex".
            currSession.videoSession.setBandwidth((Integer)logindata.get("bandwidth"));
            bpp = (Integer)logindata.get("bitrate");
         
            
              mainFrame.framePrefs.putInt("Bandwidth",(Integer)logindata.get("bandwidthIndex"));
            
            // Drops this method's references to the credentials once they are stored in the
            // session.
            logindata = null;
            username = null;
            password = null;
            
            if (restartedSession)
               {
               // Clears the restart flag set by restartRedirection, so later prompts pass true as
               // promptLogin's second argument again.
               currSession.setRestartedSession(false);
               }
            
        }

        DebugOut.logDebug("ui", "new bpp == " + bpp);
        // The depth is set on the session before it starts; updateVideoDisplay later casts the
        // decoder according to this depth (16, 8 or 0).
        currSession.setVideoParams(bpp, false);
        mainFrame.setColorDepth(bpp);
        mainFrame.retrieveSessionPref(currSession);
        
        currSession.startRedirection();
    }

    /**
     * Sends the source width and the static frame size cast to short, so values above 32767 would
     * wrap. It only sends while redirection is active, and any exception is printed and swallowed,
     * which leaves the video unscaled.
     */
    private void videoScaling(int srcx,VideoRedir videosession) {
        try
           {
           if (videosession.isRedirActive() )
           	videosession.sendVideoScaling(srcx, (short)FrameMain.frameWidth, (short)FrameMain.frameHeight);
           }
        catch (Exception e)
           {
           e.printStackTrace();
           }

    }


    /*****************************************************//**
     * Updates the graphical screen from the display from redirection.
     * @param videoSession The current video session.
     * @param panel The redirection video screen.
     ********************************************************/
    private void updateKVMVideoDisplay(VideoRedir videoSession, JRedirPanel panel) {
        // Update events that arrive after redirection stopped are ignored.
        if(!videoSession.isRedirActive()){
            return;
        }
        // The decoder image is attached once; invalidateSource on stop, restart or resolution
        // change forces it to be attached again here.
        if(panel.isSourceSet() == false){
            panel.setKVMSource(videoSession.vidclnt.m_decode.getM_image());
        }
        // Only the changed rectangle is repainted; null means nothing changed since the last
        // update.
        Rectangle updatebox = videoSession.vidclnt.m_decode.getChangeBox();

   if(updatebox != null) {
	    panel.repaint(updatebox);
        }
    }

        /*****************************************************//**
     * Updates the graphical screen from the display from redirection.
     * @param videoSession The current video session.
     * @param panel The redirection video screen.
     ********************************************************/
    private void updateKVMVideoDisplayAST2100(VideoRedir videoSession, JRedirPanel panel) {
        if(!videoSession.isRedirActive()){
            return;
        }
        if(panel.isSourceSet() == false){
            // Same flow as updateKVMVideoDisplay, but reading the AST2100 client's decoder.
            panel.setKVMSource(videoSession.vidclnt_AST2100.m_decode.getM_image());
        }
        Rectangle updatebox = videoSession.vidclnt_AST2100.m_decode.getChangeBox();
        if(updatebox != null) {
		    panel.repaint(updatebox);
        }
    }


    /*****************************************************//**
     * Stops video redirection.
     * @param currSession The current redirection session.
     * @param currScreen The video redirection screen.
     * @param confirm If true, prompt user to confirm.
     ********************************************************/
    private void stopRedirection(RedirSession currSession, JRedirPanel currScreen, boolean confirm) {
        DebugOut.logDebug("video", "stopRedirection");
        // An already stopped session returns at once, so repeated stop events do nothing and no
        // confirmation is shown.
        if(currSession.videoSession.getRedirectionState() == VideoRedir.STATE_STOPPED) return;

        if (confirm) {
            if (mainFrame.confirmationDialog("Stop Redirection", "Are you sure you want to stop redirection?")
                    != JOptionPane.YES_OPTION) {
                return;
            }
        }
        // Clears first-client status, which the scaling and active-client paths read.
        currSession.videoSession.firstClient = false;

        // UI and device redirection are torn down before the session itself is stopped.
        mainFrame.stopRedirUI(currSession);
        mainFrame.stopDevices(currSession);
        mainFrame.updateStoppedSession(currSession);

        currSession.stopRedirection();

        DebugOut.logDebug("video", "Session stopped");

        if (currScreen != null) { // the panel is gone when its session was deleted
            currScreen.invalidateSource();
            // A fixed 1024x768 repaint clears the stale image after the source is invalidated.
            currScreen.repaint(new Rectangle(0,0,1024, 768));
        }

    }
    
    
        /*****************************************************//**
     * Restarts video redirection.
     * @param currSession The current redirection session.
     * @param currScreen The video redirection screen.
     ********************************************************/
    private void quietRestartRedirection(RedirSession currSession, JRedirPanel currScreen) {
    	// Unlike restartRedirection, this asks for no confirmation and calls the session's
    	// stopRedirection directly, skipping stopRedirUI and stopDevices.
    	if(currSession.videoSession.getRedirectionState() == VideoRedir.STATE_STOPPED) return;
        DebugOut.logDebug("video", "quiet redirection restart");
        currSession.stopRedirection();
        DebugOut.logDebug("video", "Session stopped");

        currScreen.invalidateSource();
        // The repaint area depends on the protocol: G3 uses the fixed ScreenDecoder size, while
        // AST paths use the last destination size their client recorded.
        if(currSession.isG3()){
        	 currScreen.repaint(new Rectangle(0,0,ScreenDecoder.WIDTH, ScreenDecoder.HEIGHT));
        	 mainFrame.startRedirection(currSession);
        }
        else if(currSession.videoSession.isAST2K()){
       	 currScreen.repaint(new Rectangle(0,0,currSession.videoSession.vidclnt.getPrevdestwidth(), currSession.videoSession.vidclnt.getPrevdestheight()));
       	 mainFrame.setUIState(currSession);
       	 mainFrame.startRedirection(currSession);
        }
        else if(currSession.videoSession.isAST2100()){
   	 	currScreen.repaint(new Rectangle(0,0,currSession.videoSession.vidclnt_AST2100.getPrevdestwidth(), currSession.videoSession.vidclnt_AST2100.getPrevdestheight()));
	   	mainFrame.setUIState(currSession);
	   	mainFrame.startRedirection(currSession);
   }
        DebugOut.logDebug("video", "Redirection restarted");
    }

    /*****************************************************//**
     * Restarts video redirection.
     * @param currSession The current redirection session.
     * @param currScreen The video redirection screen.
     ********************************************************/
    private void restartRedirection(RedirSession currSession, JRedirPanel currScreen) {
{
            if (mainFrame.confirmationDialog("Restart Redirection", "Are you sure you want to restart redirection?")
                    != JOptionPane.YES_OPTION) {
                return;
            }
        }
	// This flag makes startRedirection pass false as promptLogin's second argument; it is cleared
	// there after the prompt.
	currSession.setRestartedSession(true);
        // A full stop, without a second confirmation, is done only if the session is running.
        if (currSession.isRedirActive()) {
            stopRedirection(currSession, currScreen, false);
        }
        currScreen.invalidateSource();
        if(currSession.isG3()){
        	 currScreen.repaint(new Rectangle(0,0,ScreenDecoder.WIDTH, ScreenDecoder.HEIGHT));
        	 mainFrame.setUIState(currSession);
        	 mainFrame.startRedirection(currSession);
        }
        else if(currSession.videoSession.isAST2K()){
       	 currScreen.repaint(new Rectangle(0,0,currSession.videoSession.vidclnt.getPrevdestwidth(), currSession.videoSession.vidclnt.getPrevdestheight()));
       	 mainFrame.setUIState(currSession);
       	 mainFrame.startRedirection(currSession);
        }
        else if(currSession.videoSession.isAST2100()){
   	 	currScreen.repaint(new Rectangle(0,0,currSession.videoSession.vidclnt_AST2100.getPrevdestwidth(), currSession.videoSession.vidclnt_AST2100.getPrevdestheight()));
	   	mainFrame.setUIState(currSession);
	   	mainFrame.startRedirection(currSession);
        }
    }
    
        /*****************************************************//**
     * videoResolutionChange.
     * @param currScreen The current video redirection screen.
     * @param event A VideoRedirEvent has occurred.
     * @param currSession The current redirection session.
     ********************************************************/
    public void videoResolutionChange(JRedirPanel currScreen,VideoRedirEvent event, RedirSession currSession) {
	int wd, ht;


        JRedirPanel panel = currScreen;
        wd = event.getWidth();
        ht = event.getHeight();
        
        // Invalidating makes the next update event attach the decoder image for the new
        // resolution.
        panel.invalidateSource();
        panel.setM_width(wd);
        panel.setM_height(ht);
        panel.setSize(new Dimension(wd, ht));
        panel.setPreferredSize(new Dimension(wd, ht));
        // The scroll panel is only enlarged, never shrunk, when the panel outgrows it.
        if(panel.getWidth()>currSession.getAst2000DisplayScrollPanel().getWidth() || 
        		panel.getHeight()>currSession.getAst2000DisplayScrollPanel().getHeight()){
        	currSession.getAst2000DisplayScrollPanel().setSize(wd, ht);
        }
        
        // Static mouse-mapping sizes shared by all sessions, so the most recent resolution change
        // of any session wins.
        MouseHandler.srcwidth = event.getSrcwidth();
        MouseHandler.srcheight = event.getSrcheight();
        MouseHandler.destwidth = event.getWidth();
        MouseHandler.destheight = event.getHeight();
	}


   public void setVideoParams(VideoRedir videosession)
      {
      try
         {
         // If construction throws, the exception is printed and vidcfgdlg keeps its previous
         // value.
         vidcfgdlg = new AST2000VideoEngineConfigsDlg(videosession);
         }
      catch (Exception e)
         {
         e.printStackTrace();
         }
      }


   public void getVideoParams(VideoRedir videosession)
      {
      // Relies on setVideoParams having created the dialog earlier.
      vidcfgdlg.setVideoConfigs(videosession.videngcfgs);
      }



    /*****************************************************//**
     * Updates the graphical screen from the display from redirection.
     * @param videoSession The current video session.
     * @param panel The redirection video screen.
     ********************************************************/
   private void updateVideoDisplay(VideoRedir videoSession, JRedirPanel panel)
      {
        if(!videoSession.isRedirActive()){
            return;
        }

        // The decoder subclass is chosen by depth: 16 uses DecodeD4Ln16, 8 uses DecodeD4Ln8, 0
        // uses DecodeSerial. Any other depth logs and returns without a source, so each later
        // update reaches this branch again.
        if(panel.isSourceSet() == false){
            if(videoSession.getBpp() == 16){
                panel.setSource(((DecodeD4Ln16) videoSession.screenDecoder).getRawBuffer());
            } else if(videoSession.getBpp() == 8){
                panel.setSource(((DecodeD4Ln8) videoSession.screenDecoder).getRawBuffer());
            } else if(videoSession.getBpp() == 0){
                panel.setSource(((DecodeSerial) videoSession.screenDecoder).getRawBuffer());
            } else {
                DebugOut.logCrit("video", "Unknown color depth " + videoSession.getBpp());
                return;
            }
        }


        // Serial sessions append console text; graphic sessions copy the changed pixels into the
        // panel before repainting that box.
        if (videoSession.isSerial()) {
        	panel.append(((DecodeSerial)videoSession.screenDecoder).getConsoleOutput());
        } else {
            Rectangle updatebox = videoSession.screenDecoder.getChangeBox();
            if(updatebox != null) {
                panel.updatePixels(updatebox);
                panel.repaint(updatebox);
            }
        }


      }


    /*****************************************************//**
     * Pauses video redirection.
     * @param videoSession The current video session.
     ********************************************************/
	private void pauseVideoRedirection(VideoRedir videoSession) {
        // Pausing is only requested while redirection is active.
        if(videoSession.isRedirActive()){
            videoSession.pauseRedirection();
        }
	}


    /*****************************************************//**
     * Resumes video redirection.
     * @param currSession The current redirection session.
     ********************************************************/
	private void resumeVideoRedirection(RedirSession currSession) {
        DebugOut.logDebug("video", "entering resumeVideoRedir");
        // With no video session or an inactive one, a full start runs instead, which may prompt
        // for login.
        if (currSession.videoSession == null || !currSession.videoSession.isRedirActive()) { // nothing to resume, start anew
            mainFrame.startRedirection(currSession);
            return;
        }

        DebugOut.logDebug("video", "resumeRedirection");
        currSession.videoSession.resumeRedirection();

        if (currSession.hidSession != null && currSession.hidSession.isRedirActive()) {
            // Press and release key 144 twice
            try{
            // Num Lock is pressed and released twice, so its net state on the host is unchanged.
            currSession.hidSession.sendKeyEvent(KeyEvent.VK_NUM_LOCK, KeyEvent.KEY_LOCATION_NUMPAD, true);
            currSession.hidSession.sendKeyEvent(KeyEvent.VK_NUM_LOCK, KeyEvent.KEY_LOCATION_NUMPAD, false);
            currSession.hidSession.sendKeyEvent(KeyEvent.VK_NUM_LOCK, KeyEvent.KEY_LOCATION_NUMPAD, true);
            currSession.hidSession.sendKeyEvent(KeyEvent.VK_NUM_LOCK, KeyEvent.KEY_LOCATION_NUMPAD, false);

	   }
	   catch (IOException ioe){
		   currSession.hidSession.stopRedirection();
		   mainFrame.stopKeyboardUI();
		   mainFrame.stopMouseUI();
		   mainFrame.generalErrorMessage("Cannot send key events to host: " + currSession.getHost(), ioe.getMessage());
	   }
	   catch (RedirectionException re){
		   currSession.hidSession.stopRedirection();
		   mainFrame.stopKeyboardUI();
		   mainFrame.stopMouseUI();
		   mainFrame.generalErrorMessage("Cannot send key events to host: " + currSession.getHost(), re.getMessage());
	   }
	}
        else{
            // Without active keyboard redirection, the lock indicators are cleared.
            mainFrame.setCapsLockDisplay(false);
            mainFrame.setNumLockDisplay(false);
            mainFrame.setScrollLockDisplay(false);

        }
	}


    /*****************************************************//**
     * Handles internal video rendering errors.
     * @param currSession The current redirection session.
     * @param currScreen The redirection video screen.
     * @param event A VideoRedirEvent has occurred.
     ********************************************************/
    private void handleVideoError(RedirSession currSession, JRedirPanel currScreen, VideoRedirEvent event) {
        // Video is stopped first without confirmation, then each other device session that is
        // still active.
        stopRedirection(currSession, currScreen, false);

        if (currSession.hidSession != null && currSession.hidSession.isRedirActive()) {
            currSession.hidSession.stopRedirection();
        }
        if (currSession.cdromSession != null && currSession.cdromSession.isRedirActive()) {
			currSession.cdromSession.stopRedirection();
		}
		if (currSession.floppySession != null && currSession.floppySession.isRedirActive()) {
			currSession.floppySession.stopRedirection();
		}


        mainFrame.setStatusMessage("Lost connection to " + currSession.getHost());
        // In non-graphic mode the message is also kept for command-line reporting.
        if(!FrameMain.graphic) FrameMain.CLIErrorMessage = event.getMessage();

        mainFrame.generalErrorMessage("Video redirection error", event.getMessage());
    }


    /*****************************************************//**
     * Handles redirection state changes.
     * @param currSession The current redirection session.
     ********************************************************/
    private void handleStateChange(RedirSession currSession) {
        // Status text tracks the connection phases; paused deliberately leaves the status line as
        // it was.
        switch (currSession.videoSession.getRedirectionState()) {
            case VideoRedir.STATE_REDIRECTION_ACTIVE:
                DebugOut.logDebug("video", "VideoRedir.STATE_REDIRECTION_ACTIVE");
                if (mainFrame.isDeleteFirstSession()) {
                    // When the first session is being deleted, this polls every 200 ms, ignoring
                    // interrupts and blocking this thread, until the frame's index map is updated
                    // so the index lookups are correct.
                    while(!mainFrame.isUpdateIndexMapFinished()) {
                        try {
                            Thread.sleep(200);
                        } catch(Exception e) {
                        }
                    }
                    mainFrame.resetDeleteFirstSessionVar();
                }

                // Mouse sync starts only once the video session is active.
                mainFrame.startMouseSyncHandler(currSession);
                mainFrame.setStartRedirSuccess(currSession);
                break;
            case VideoRedir.STATE_CONNECTING:
                mainFrame.setStatusMessage("Connecting to " + currSession.getHost() + "...");
                break;
            case VideoRedir.STATE_CONNECTED:
                mainFrame.setStatusMessage("Connected to " + currSession.getHost());
                break;
            case VideoRedir.STATE_LOGGING_IN:
                mainFrame.setStatusMessage("Logging in to " + currSession.getHost() + "...");
                break;
            case VideoRedir.STATE_PAUSED:
                DebugOut.logDebug("video", "State is paused - not updating status line");
                break;
            case VideoRedir.STATE_STOPPED:
                mainFrame.stopRedirUI(currSession);
                break;
            default:
                DebugOut.logWarn("video", "State changed to unhandled state: " + currSession.videoSession.getRedirectionState());
                break;
        }
    }



}
