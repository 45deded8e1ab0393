package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.DecodeD4Ln16;
import com.fennolio.redirection.DecodeD4Ln8;
import com.fennolio.redirection.DecodeSerial;
import com.fennolio.redirection.RedirSession;
import com.fennolio.redirection.RedirectionException;
import com.fennolio.redirection.VideoRedir;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class VideoEventHandler implements RedirEventHandler
{
    // The FrameMain Object of the application
    private FrameMain mainFrame;
    private AST2000VideoEngineConfigsDlg vidcfgdlg;

    public VideoEventHandler(FrameMain mainFrame)
    {
        this.mainFrame = mainFrame;
    }

    public void handleEvent(RedirEvent event, RedirSession session)
    {
        VideoRedirEvent videoEvent = (VideoRedirEvent) event;
        JRedirPanel redirPanel;
        switch (videoEvent.getType())
        {
            case 0:
                redirPanel = mainFrame.getRedirPanel(session);
                startRedirection(session);
                break;
            case 1:
                redirPanel = mainFrame.getRedirPanel(session);
                if (redirPanel != null) stopRedirection(session, redirPanel, true);
                break;
            case 2:
                redirPanel = mainFrame.getRedirPanel(session);
                if (redirPanel != null) restartRedirection(session, redirPanel);
                break;
            case 3:
                if (session.isG3())
                {
                    redirPanel = mainFrame.getRedirPanel(session);
                    if (redirPanel != null) updateVideoDisplay(session.videoSession, redirPanel);
                }
                else if (session.videoSession.isAST2100())
                {
                    redirPanel = mainFrame.getRedirPanel(session);
                    if (redirPanel != null)
                        updateKVMVideoDisplayAST2100(session.videoSession, redirPanel);
                }
                else
                {
                    redirPanel = mainFrame.getRedirPanel(session);
                    if (redirPanel != null) updateKVMVideoDisplay(session.videoSession, redirPanel);

                }
                break;
            case 4:
				if(session.videoSession.isAST2K() || session.videoSession.isAST2100())
				{
					if(session != null || session.videoSession != null)
					{
	                    mainFrame.setActiveClients(session.videoSession.getActiveClients());
		                redirPanel = mainFrame.getRedirPanel(session);
	                    boolean firstClient = session.videoSession.isFirstClient();
	                    if (!firstClient)
	                    {
		                    mainFrame.getAllowScalingMenuCheck().setEnabled(false);
		                    mainFrame.getSessionTabsPane().setComponentAt(mainFrame.getIndexForSession(session), session.getAst2000DisplayScrollPanel());
		                    session.getAst2000DisplayScrollPanel().setViewportView(redirPanel);
	                    }
	                    else 
	                    {
		                    mainFrame.getAllowScalingMenuCheck().setEnabled(true);
						
		                    if(mainFrame.getAllowScalingMenuCheck().getState())
		                    {
				            	mainFrame.getSessionTabsPane().setComponentAt(mainFrame.getIndexForSession(session), redirPanel);
		                    }
		                    else 
		                    {
		                    	FrameMain.frameWidth = session.getSrcwidth();
		                    	FrameMain.frameHeight = session.getSrcheight();
		                    	mainFrame.getSessionTabsPane().setComponentAt(mainFrame.getIndexForSession(session), session.getAst2000DisplayScrollPanel());
		    	                session.getAst2000DisplayScrollPanel().setViewportView(redirPanel);
		                    }
		                    if (!session.isG3())
		                    	videoScaling(session.getSrcwidth(),session.videoSession);
	                    }
					}
					else 
					{
	                    mainFrame.updateActiveClients();
					}
				}
				else
				{
                    mainFrame.updateActiveClients();
				}
                break;
            case 5:
            {
                redirPanel = mainFrame.getRedirPanel(session);
                handleVideoError(session, redirPanel, videoEvent);
                break;
            }
            case 6:
                redirPanel = mainFrame.getRedirPanel(session);
                if (redirPanel != null) stopRedirection(session, redirPanel, false);
                break;
            case 7:
                pauseVideoRedirection(session.videoSession);
                break;
            case 8:
                resumeVideoRedirection(session);
                break;
            case 9:
                handleStateChange(session);
                break;
            case 10:
            	redirPanel = mainFrame.getRedirPanel(session);
            	session.setSrcwidth(videoEvent.getSrcwidth());
                session.setSrcheight(videoEvent.getSrcheight());
                videoResolutionChange(redirPanel, videoEvent, session);
                if (!session.isG3())
                	session.getAst2000DisplayScrollPanel().setSize(videoEvent.getWidth(), videoEvent.getHeight());
                if(!session.isG3() && session.isAst2000AllowScalingFlag()){
                	if (videoEvent.isSrcChange())
                		calculateAndSendVideoScaling(session, redirPanel);
                }
                break;
            case 11:
                session.setG3(videoEvent.isIsG3());

                if (!session.isG3())
                {
                    mainFrame.getAllowScalingMenuCheck().setSelected(session.isAst2000AllowScalingFlag());
                    mainFrame.getFrameMenuBar().add(mainFrame.getVideoMenu(), 3);
                    mainFrame.getAllowScalingMenuCheck().setSelected(session.isAst2000AllowScalingFlag());
                }
                else
                {
                    mainFrame.getDevicesMenu().remove(mainFrame.getast2000CdromNfsMenuCheck());
                    mainFrame.getDevicesMenu().remove(mainFrame.getast2000CdromNfsMenuCheck());
                    mainFrame.getFrameMenuBar().remove(mainFrame.getVideoMenu());
                }
                mainFrame.getFrameMenuBar().repaint();
                break;
            case 12:
                setVideoParams(session.videoSession);
                break;
            case 13:
                getVideoParams(session.videoSession);
                break;
            case 14:
                mainFrame.setStatusMessage(videoEvent.getMessage());
                break;
            case 15:
            	if (!session.isG3())
            		videoScaling(session.getSrcwidth(),session.videoSession);
                break;
            case 16:
                redirPanel = mainFrame.getRedirPanel(session);
                if (redirPanel != null) quietRestartRedirection(session, redirPanel);
                break;
            case 17:
                JOptionPane.showMessageDialog(mainFrame, "The maximum number of connections has been reached", "Max Sessions", JOptionPane.ERROR_MESSAGE);
                mainFrame.handleMaxSession(session);
                break;
            default:
                DebugOut.logCrit("protocol", "Unknown video redir event");
        }
    }

    private void calculateAndSendVideoScaling(RedirSession session, JRedirPanel redirPanel)
    {
        int mainFrameWidth = mainFrame.getWidth();
        int mainFrameHeight = mainFrame.getHeight();

        //these numbers are the width of the window border on L/R and top/bottom
        mainFrameWidth = mainFrameWidth - 13;
        // 122 is height of top bar and bottom bar of the Frame
        mainFrameHeight = mainFrameHeight - 122;

        if (session.isAspectRatio())
        {
            int SrcX = session.getSrcwidth();
            int SrcY = session.getSrcheight();
            float mainFrameAspect = (float) (SrcX * mainFrameHeight) / (float) (SrcY * mainFrameWidth);
            if (mainFrameAspect > 1.0f)
                mainFrameHeight = Math.round((mainFrameHeight * 1) / mainFrameAspect);
            else
                mainFrameWidth = Math.round(mainFrameWidth * mainFrameAspect);
        }
        mainFrameWidth -= 5;
        mainFrameHeight -= 5;
        if (mainFrameWidth % 16 != 0)
            mainFrameWidth -= (mainFrameWidth % 16);

        if (mainFrameHeight % 16 != 0)
            mainFrameHeight -= (mainFrameHeight % 16);
        FrameMain.frameWidth = mainFrameWidth;
        FrameMain.frameHeight = mainFrameHeight;

        if (session.videoSession.isFirstClient())
        {
            mainFrame.getSessionTabsPane().setComponentAt(mainFrame.getIndexForSession(session), redirPanel);
            videoScaling(session.getSrcwidth(), session.videoSession);
        }
        else
        {
            mainFrame.getSessionTabsPane().setComponentAt(mainFrame.getIndexForSession(session), session.getAst2000DisplayScrollPanel());
            session.getAst2000DisplayScrollPanel().setViewportView(redirPanel);
        }
    }

    private void startRedirection(RedirSession session)
    {
        int bpp = mainFrame.getColorDepth();
        if (session.isRedirActive())
        {
            // Do nothing - redirection already active.
            return;
        }
        if ((session.isLoginOneTime() && session.isLoginUsed()) || (!session.isLoginOneTime() && !session.isLoginGood()))
        {
            if (!mainFrame.isSessionSelected(session))
                return;
            HashMap loginData = mainFrame.promptLogin(session.getHost(), true);
            if (loginData == null)
            {
                mainFrame.setStatusMessage("Disconnected");
                return;
            }
            String username = (String) loginData.get("username");
            String password = (String) loginData.get("password");
            if (username == null || password == null)
            {
                mainFrame.setStatusMessage("Disconnected");
                return;
            }
            session.setLoginData(username, password);
            session.videoSession.setBandwidth((Integer) loginData.get("bandwidth"));

            bpp = (Integer) loginData.get("bitrate");
            mainFrame.framePrefs.putInt("Bandwidth", (Integer) loginData.get("bandwidthIndex"));
            loginData = null;
            username = null;
            password = null;
        }
        // Set the color depth for negotiation when we login.
        session.setVideoParams(bpp, false);
        session.startRedirection();
    } // end of startRedirection()

    private void videoScaling(int SrcX, VideoRedir videoSession)
    {
        try
        {
            if (videoSession.isRedirActive())
                videoSession.sendVideoScaling(SrcX, (short) FrameMain.frameWidth, (short) FrameMain.frameHeight);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void updateKVMVideoDisplay(VideoRedir videoSession, JRedirPanel redirPanel)
    {
        if (!videoSession.isRedirActive())
            return;

        if (!redirPanel.isSourceSet())
        {
            redirPanel.setKVMSource(videoSession.vidclnt.m_decode.getM_image());
        }

        // Repaint only the changed region
        Rectangle changeBox = videoSession.vidclnt.m_decode.getChangeBox();
        if (changeBox != null)
        {
            redirPanel.repaint(changeBox);
        }
        return;
    } // end of updateKVMVideoDisplay()

    private void updateKVMVideoDisplayAST2100(VideoRedir videoSession, JRedirPanel redirPanel)
    {
        if (!videoSession.isRedirActive())
            return;

        if (!redirPanel.isSourceSet())
        {
            redirPanel.setKVMSource(videoSession.vidclnt_AST2100.m_decode.getM_image());
        }
        
        // Repaint only the changed region
        Rectangle changeBox = videoSession.vidclnt_AST2100.m_decode.getChangeBox();
        if (changeBox != null)
        {
            redirPanel.repaint(changeBox);
        }
        return;
    }

    private void stopRedirection(RedirSession session, JRedirPanel redirPanel, boolean confirm)
    {
        DebugOut.logDebug("video", "stopRedirection");

        session.videoSession.firstClient = false;
        if (session.videoSession.getRedirectionState() == 0)
            return; // Redirection is not active.

        if (confirm)
        {
            if (mainFrame.confirmationDialog("Stop Redirection", "Are you sure you want to stop redirection?") != 0)
                return;
        }

        mainFrame.stopRedirUI(session);
        mainFrame.stopDevices(session);

        session.stopRedirection();
        DebugOut.logDebug("video", "Session stopped");

        redirPanel.invalidateSource();
        redirPanel.repaint(new Rectangle(0, 0, 1024, 768));
    }
    private void quietRestartRedirection(RedirSession session, JRedirPanel redirPanel)
    {
        if (session.videoSession.getRedirectionState() == 0)
            return; // Redirection is not active.

        DebugOut.logDebug("video", "quiet redirection restart");

        session.stopRedirection();
        DebugOut.logDebug("video", "Session stopped");

        redirPanel.invalidateSource();
        if (session.isG3())
        {
            redirPanel.repaint(new Rectangle(0, 0, 1024, 768));            
            session.startRedirection();
        }
        else if (session.videoSession.isAST2K())
        {
        	redirPanel.repaint(new Rectangle(0, 0, session.videoSession.vidclnt.getPrevdestwidth(),
                    session.videoSession.vidclnt.getPrevdestheight()));
            mainFrame.setUIState(session);
            mainFrame.startRedirection(session);
        }
        else if(session.videoSession.isAST2100())
        {
        	redirPanel.repaint(new Rectangle(0,0, session.videoSession.vidclnt_AST2100.getPrevdestwidth(),
        			session.videoSession.vidclnt_AST2100.getPrevdestheight()));
            mainFrame.setUIState(session);
            mainFrame.startRedirection(session);
        }
        DebugOut.logDebug("video", "Redirection restarted");
    }

    private void restartRedirection(RedirSession session, JRedirPanel redirPanel)
    {
        if (mainFrame.confirmationDialog("Restart Redirection", "Are you sure you want to restart redirection?") != 0)
            return;
        if (session.isRedirActive())
        {
            stopRedirection(session, redirPanel, false);
        }
        redirPanel.invalidateSource();
        if (session.isG3())
        {
        	redirPanel.repaint(new Rectangle(0, 0, 1024, 768));
            session.startRedirection();
        }
        else if (session.videoSession.isAST2K())
        {
        	redirPanel.repaint(new Rectangle(0, 0, session.videoSession.vidclnt.getPrevdestwidth(),
                    session.videoSession.vidclnt.getPrevdestheight()));
            mainFrame.setUIState(session);
            mainFrame.startRedirection(session);
        }
        else if(session.videoSession.isAST2100())
        {
        	redirPanel.repaint(new Rectangle(0,0, session.videoSession.vidclnt_AST2100.getPrevdestwidth(),
        			session.videoSession.vidclnt_AST2100.getPrevdestheight()));
            mainFrame.setUIState(session);
            mainFrame.startRedirection(session);
        }
        return;
    }

    // This function handles the resolution data received from clients
    public void videoResolutionChange(JRedirPanel redirPanel, VideoRedirEvent event, RedirSession session)
    {
        int wd = event.getWidth();
        int ht = event.getHeight();
        redirPanel.invalidateSource();
        redirPanel.setM_width(wd);
        redirPanel.setM_height(ht);
        redirPanel.setSize(new Dimension(wd, ht));
        redirPanel.setPreferredSize(new Dimension(wd, ht));
        if (redirPanel.getWidth() > session.getAst2000DisplayScrollPanel().getWidth()
        		|| redirPanel.getHeight() > session.getAst2000DisplayScrollPanel().getHeight())
            session.getAst2000DisplayScrollPanel().setSize(wd, ht);
 
        MouseHandler.srcwidth = event.getSrcwidth();
        MouseHandler.srcheight = event.getSrcheight();
        MouseHandler.destwidth = event.getWidth();
        MouseHandler.destheight = event.getHeight();
        return;
    }

    // This function creates the object for the AST2000VideoEngineConfigsDlg class
    // and display the Video Engine Config screen
    public void setVideoParams(VideoRedir videosession)
    {
        try
        {
            vidcfgdlg = new AST2000VideoEngineConfigsDlg(videosession);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // After the clicking on default button in Video Engine config screen this function will repaint
    // the value of the video Engine fields with default value
    public void getVideoParams(VideoRedir videosession)
    {
        vidcfgdlg.setVideoConfigs(videosession.videngcfgs);
    }

    // This function is used to dispaly G3 clients screen contents
    private void updateVideoDisplay(VideoRedir videoSession, JRedirPanel redirPanel)
    {
        if (!videoSession.isRedirActive())
            return;

        if (!redirPanel.isSourceSet())
        {
            if (videoSession.getBpp() == 16)
            {
                redirPanel.setSource((((DecodeD4Ln16) videoSession.screenDecoder).getRawBuffer()));
            }
            else if (videoSession.getBpp() == 8)
            {
                redirPanel.setSource((((DecodeD4Ln8) videoSession.screenDecoder).getRawBuffer()));
            }
            else if (videoSession.getBpp() == 0)
            {
                redirPanel.setSource((((DecodeSerial) videoSession.screenDecoder).getRawBuffer()));
            }
            else
            {
                DebugOut.logCrit("video", "Unknown color depth " + videoSession.getBpp());
                return;
            }
        }

        if (videoSession.isSerial())
        {
            redirPanel.append(((DecodeSerial) videoSession.screenDecoder).getConsoleOutput());
        }
        else
        {
            // Update only the changed region
            Rectangle changeBox = videoSession.screenDecoder.getChangeBox();
            if (changeBox != null)
            {
                redirPanel.updatePixels(changeBox);
                redirPanel.repaint(changeBox);
            }
        }
    }

    private void pauseVideoRedirection(VideoRedir videoSession)
    {
        if (videoSession.isRedirActive())
        {
            videoSession.pauseRedirection();
        }
    }

    private void resumeVideoRedirection(RedirSession session)
    {
        if (session.videoSession != null && session.videoSession.isRedirActive())
        {
            session.videoSession.resumeRedirection();
            if (session.hidSession != null && session.hidSession.isRedirActive())
            {
                try
                {
                    // Toggle num-lock twice after resume to resync keyboard states
                    session.hidSession.sendKeyEvent(144, 4, true);
                    session.hidSession.sendKeyEvent(144, 4, false);
                    session.hidSession.sendKeyEvent(144, 4, true);
                    session.hidSession.sendKeyEvent(144, 4, false);
                }
                catch (IOException e)
                {
                    session.hidSession.stopRedirection();
                    mainFrame.stopKeyboardUI();
                    mainFrame.stopMouseUI();
                    mainFrame.generalErrorMessage("Cannot send key events to host: " + session.getHost(),
                            e.getMessage());
                }
                catch (RedirectionException e)
                {
                    session.hidSession.stopRedirection();
                    mainFrame.stopKeyboardUI();
                    mainFrame.stopMouseUI();
                    mainFrame.generalErrorMessage("Cannot send key events to host: " + session.getHost(),
                            e.getMessage());
                }

            }
            else
            {
                mainFrame.setCapsLockDisplay(false);
                mainFrame.setNumLockDisplay(false);
                mainFrame.setScrollLockDisplay(false);
            }
            return;
        }
        mainFrame.startRedirection(session);
    }

    private void handleVideoError(RedirSession session, JRedirPanel redirPanel, VideoRedirEvent event)
    {
        stopRedirection(session, redirPanel, false);
        mainFrame.setStatusMessage("Lost connection to " + session.getHost());
        if(!FrameMain.graphic) {
        	FrameMain.CLIErrorMessage = event.getMessage();
        }
        mainFrame.generalErrorMessage("Video redirection error", event.getMessage());
        return;
    } // end of handleVideoError()

    // This function handles the intial state of session
    private void handleStateChange(RedirSession session)
    {
        switch (session.videoSession.getRedirectionState())
        {
            case 0:
                mainFrame.stopRedirUI(session);
                break;

            case 1:
                mainFrame.setStatusMessage("Connecting to " + session.getHost() + "...");
                break;

            case 2:
                mainFrame.setStatusMessage("Connected to " + session.getHost());
                break;

            case 3:
                mainFrame.setStatusMessage("Logging in to " + session.getHost() + "...");
                break;

            case 4:
                DebugOut.logDebug("video", "VideoRedir.STATE_REDIRECTION_ACTIVE");
                if (mainFrame.isDeleteFirstSession())
                {
                    while (!mainFrame.isUpdateIndexMapFinished())
                    {
                        try
                        {
                            Thread.sleep(200);
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    mainFrame.resetDeleteFirstSessionVar();
                }
                mainFrame.startMouseSyncHandler(session);
                mainFrame.setStartRedirSuccess(session);
                break;

            case 5:
                DebugOut.logDebug("video", "State is paused - not updating status line");
                break;

            default:
                DebugOut.logWarn("video", "State changed to unhandled state: " + 
                    session.videoSession.getRedirectionState());
        }
        return;
    } // end of handleStateChange()

} // end of class VideoEventHandler
