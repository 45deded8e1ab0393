package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.RedirSession;
import com.fennolio.redirection.RedirectionException;

import java.io.File;

import javax.swing.JOptionPane;

public class CDROMEventHandler implements RedirEventHandler
{
    private FrameMain mainFrame;
    
    public CDROMEventHandler(FrameMain mainFrame)
    {
        this.mainFrame = mainFrame;
    }
    
    public void handleEvent(RedirEvent event, RedirSession session)
    {
        CDROMRedirEvent cdromEvent = (CDROMRedirEvent)event;
        
        switch(cdromEvent.getType())
        {
        case 0:
            startCdromRedirection(session, cdromEvent);
            break;
        case 1:
            startIsoRedirection(session, cdromEvent);
            break;
        case 2:
            stopRedirection(session, true);
            break;
        case 3:
            stopRedirection(session, false);
            break;
        case 4:
            handleCDROMError(session, cdromEvent);
            break;
        default:
            DebugOut.logWarn("cdrom", "Unknown CDROM event: " + cdromEvent.getType());
            break;
        }
    }
    
    private void startCdromRedirection(RedirSession session, CDROMRedirEvent event)
    {

        if(session.cdromSession != null && session.cdromSession.isRedirActive())
            return;
        try
        {
            String[] cdromList = session.getCDROMList();
            
            if (cdromList == null)
            {
                DebugOut.logInfo("cdrom", "No CD-ROM drives detected");
            }
            
            String cdromDrive;
            
            if (event.getPath() != null)
            {
                cdromDrive = event.getPath();
            }
            else
            {
            	cdromDrive = mainFrame.promptCDROM(cdromList, session);
            }
            
            if (cdromDrive != null && !cdromDrive.equals(""))
            {             
                if(!session.startCDROMRedir(cdromDrive, true))
                {
                    mainFrame.setCDROMRedir(false, session);
                    handleErrorMessage("Cannot redirect CD-ROM", "CD-ROM redirection failed to start");
                    session.stopCDROMRedir();
                }
                else
                {
                    mainFrame.setCDROMRedir(true, session);
                    mainFrame.setCDROMDisplay(true);
                }
            }
            else
            {
                mainFrame.setCDROMRedir(false, session);
                session.stopCDROMRedir();
            }
        }
        catch(UnsatisfiedLinkError e)
        {
            DebugOut.logWarn("cdrom", "Link error: "+e.getMessage());
            mainFrame.setCDROMRedir(false, session);
            handleErrorMessage("Cannot redirect CD-ROM", "CD-ROM redirection is not supported on this platform");
        }
        catch(RedirectionException e)
        {
            DebugOut.logCrit("cdrom", "Cannot start CD-ROM redirection: "+e.getMessage());
            mainFrame.setCDROMRedir(false, session);
            handleErrorMessage("Cannot redirect CD-ROM", e.getMessage());
            session.stopCDROMRedir();
        }  
    }
    
    private void startIsoRedirection(RedirSession session, CDROMRedirEvent event)
    {
        String filename = null;
        boolean nfsflag = false;

        if(session.cdromSession != null && session.cdromSession.isRedirActive())
            return;

        try{
        	if(session.cdromSession != null)
        		nfsflag = session.cdromSession.isNfs();
        	if (event.getPath() != null)
        	{
        		filename = event.getPath();
        		if(nfsflag == false)
        		{
        			File isoFile = new File(filename);
        			if(! isoFile.exists())
        			{
        				mainFrame.setCDROMImageRedir(false, session);
        				String message = "The default ISO image " + filename + " does not exist\n" + 
							"CD-ROM image redirection will not be started";
        				handleErrorMessage("default ISO image does not exsist", message);
        				mainFrame.setCDROMImageRedir(false, session);
        				return;
        			}
        		}
        	}
        	else
        	{        		
        		if(nfsflag == false)
        			filename = mainFrame.isoImageSelector(session);
        		if (filename == null)
        		{
        			session.stopCDROMRedir();
        			if(nfsflag == false)
        				mainFrame.setCDROMImageRedir(false, session);
        			else
        				mainFrame.setCDROMNfsImageRedir(false, session);
        			return;
        		}
        	}
        	if(!session.startCDROMRedir(filename, false))
        	{
        		mainFrame.setCDROMImageRedir(false, session);
        		handleErrorMessage("Cannot redirect CD-ROM image", "CD-ROM image redirection failed to start");
        		session.stopCDROMRedir();
        	}
        	else
        	{
        		if(nfsflag == false)
        			mainFrame.setCDROMImageRedir(true, session);
        		else
        			mainFrame.setCDROMNfsImageRedir(true, session);
        		mainFrame.setCDROMDisplay(true);
        	}
        }
        catch(UnsatisfiedLinkError e)
        {
            mainFrame.setCDROMImageRedir(false, session);
            handleErrorMessage("Cannot redirect CD-ROM image", "CD-ROM image redirection is not supported on this platform");
        }
        catch(RedirectionException e)
        {
            mainFrame.setCDROMImageRedir(false, session);
            handleErrorMessage("Cannot redirect CD-ROM image", e.getMessage());
        }
    }
    
    private void stopRedirection(RedirSession session, boolean confirm)
    {
    	boolean nfsflag = false;
    	
        if(session.cdromSession != null)
        	nfsflag = session.cdromSession.isNfs();
        if(session.cdromSession == null)
            return;	
        if(!session.cdromSession.isRedirActive())
            return;

        if(confirm)
        {
            if(mainFrame.confirmationDialog("Stop Redirection", "Are you sure you want to stop CD-ROM redirection?") != JOptionPane.YES_OPTION)
            {
                DebugOut.logDebug("cdrom", "NO option selected");
                if(session.cdromSession.isPhysicalDevice())
                    mainFrame.setCDROMRedir(true, session);
                else
                {
                	if(nfsflag == false)
                		mainFrame.setCDROMImageRedir(true, session);
                	else
                		mainFrame.setCDROMNfsImageRedir(true, session);
                }
                return;
            }
        }
        session.stopCDROMRedir();
        mainFrame.setCDROMImageRedir(false, session);
        mainFrame.setCDROMRedir(false, session);
        mainFrame.setCDROMDisplay(false);
    }
    
    private void handleCDROMError(RedirSession session, CDROMRedirEvent event)
    {
        if(session.cdromSession != null && session.cdromSession.isRedirActive())
        {
            stopRedirection(session, false);
            mainFrame.setCDROMRedir(false, session);
            mainFrame.setCDROMImageRedir(false, session);
            mainFrame.setCDROMDisplay(false);
            handleErrorMessage("CD-ROM redirection error", event.getMessage());
        }
    }
    
    private void handleErrorMessage(String title, String message)
    {
        if(FrameMain.graphic == true)
        {
            mainFrame.generalErrorMessage(title, message);
        }
        else
        {
        	mainFrame.CLIErrorMessage = message;
        }
    }
}
