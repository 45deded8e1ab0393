package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.RedirSession;
import com.fennolio.redirection.RedirectionException;

import java.io.File;

import javax.swing.JOptionPane;

public class FloppyEventHandler implements RedirEventHandler
{
    private FrameMain mainFrame;
    
    public FloppyEventHandler(FrameMain mainFrame)
    {
        this.mainFrame = mainFrame;
    }
    
    public void handleEvent(RedirEvent event, RedirSession session)
    {
        FloppyRedirEvent floppyEvent = (FloppyRedirEvent)event;
        
        switch(floppyEvent.getType())
        {
        case 0:
            startFloppyRedirection(session, floppyEvent);
            break;
        case 1:
            startImageRedirection(session, floppyEvent);
            break;
        case 2:
            stopRedirection(session, true);
            break;
        case 3:
            stopRedirection(session, false);
            break;
        case 4:
            handleFloppyError(session, floppyEvent);
            break;
        default:
            DebugOut.logWarn("floppy", "Unknown Floppy event: " + floppyEvent.getType());
            break;
        }
    }
    
    private void startFloppyRedirection(RedirSession session, FloppyRedirEvent event)
    {
        if(session.floppySession != null && session.floppySession.isRedirActive())
            return;
        try
        {
            String[] floppyList = session.getFloppyList();
            
            String floppyDrive;
            
            if (event.getPath() != null)
            {
                floppyDrive = event.getPath();
            }
            else
            {
            	floppyDrive = mainFrame.promptFloppy(floppyList, session);
            }
            
            if (floppyDrive != null && !floppyDrive.equals(""))
            {             
                if(!session.startFloppyRedir(floppyDrive, true))
                {
                    mainFrame.setFloppyRedir(false, session);
                    handleErrorMessage("Cannot redirect floppy", "Floppy redirection failed to start");
                    session.stopFloppyRedir();
                }
                else
                {
                    mainFrame.setFloppyRedir(true, session);
                    mainFrame.setFloppyDisplay(true);
                }
            }
            else
            {
                mainFrame.setFloppyRedir(false, session);
                session.stopFloppyRedir();
            }
        }
        catch(UnsatisfiedLinkError e)
        {
            DebugOut.logWarn("floppy", "Link error: "+e.getMessage());
            mainFrame.setFloppyRedir(false, session);
            handleErrorMessage("Cannot redirect floppy", "Floppy redirection is not supported on this platform");
        }
        catch(RedirectionException e)
        {
            DebugOut.logCrit("floppy", "Cannot start Floppy redirection: "+e.getMessage());
            mainFrame.setFloppyRedir(false, session);
            handleErrorMessage("Cannot redirect floppy", e.getMessage());
            session.stopFloppyRedir();
        }  
    }
    
    private void startImageRedirection(RedirSession session, FloppyRedirEvent event)
    {
        String filename = null;
        boolean nfsflag = false;
        
        if(session.floppySession != null && session.floppySession.isRedirActive())
            return;
        try {
        	if(session != null && session.floppySession != null)
        		nfsflag = session.floppySession.isNfs();
        	if (event.getPath() != null)
        	{
        		filename = event.getPath();
        		if(nfsflag == false)
        		{
        			File imgFile = new File(filename);
        			if(! imgFile.exists())
        			{
        				mainFrame.setFloppyImageRedir(false, session);
        				String message = "The default floppy image " + filename + " does not exist\n" + 
							"floppy image redirection will not be started";
        				handleErrorMessage("default floppy image does not exsist", message);
        				mainFrame.setFloppyImageRedir(false, session);
        				return;
        			}
        		}
        		
        	}
        	else
        	{        		
        		if(nfsflag == false)
        			filename = mainFrame.floppyImageSelector(session);       		
        		if (filename == null)
        		{
        			if(nfsflag == false)
        				mainFrame.setFloppyImageRedir(false, session);
        			else
        				mainFrame.setFloppyNfsImageRedir(false, session);        			
        			session.stopFloppyRedir();
        			return;
        		}
        		
        	}

        	if(!session.startFloppyRedir(filename, false))
        	{
        		mainFrame.setFloppyImageRedir(false, session);
        		handleErrorMessage("Cannot redirect floppy image", "Floppy image redirection failed to start");
        		session.stopFloppyRedir();
        	}
        	else
        	{
        		if(nfsflag == false)
        			mainFrame.setFloppyImageRedir(true, session);
        		else
        			mainFrame.setFloppyNfsImageRedir(true, session);
        		mainFrame.setFloppyDisplay(true);
        	}
        }
        catch(UnsatisfiedLinkError e)
        {
            mainFrame.setFloppyImageRedir(false, session);
            handleErrorMessage("Cannot redirect floppy image", "Floppy image redirection is not supported on this platform");
        }
        catch(RedirectionException e)
        {
            mainFrame.setFloppyImageRedir(false, session);
            handleErrorMessage("Cannot redirect floppy image", e.getMessage());
            session.stopFloppyRedir();
        }
    }
    
    private void stopRedirection(RedirSession session, boolean confirm)
    {        
    	boolean nfsflag = false;
    	
        if(session.floppySession != null)
        	nfsflag = session.floppySession.isNfs();
        if(session.floppySession == null)
            return;
        if(!session.floppySession.isRedirActive())
            return;
        if(confirm)
        {
            if(mainFrame.confirmationDialog("Stop Redirection", "Are you sure you want to stop floppy redirection?") != JOptionPane.YES_OPTION)
            {
                if(session.floppySession.isPhysicalDevice())
                    mainFrame.setFloppyRedir(true, session);
                else
                {
                	if(nfsflag == false)
                		mainFrame.setFloppyImageRedir(true, session);
                	else
                		mainFrame.setFloppyNfsImageRedir(true, session);
                }
                return;
            }
        }
        mainFrame.setFloppyRedir(false, session);
        mainFrame.setFloppyImageRedir(false, session);
        mainFrame.setFloppyDisplay(false);
        session.stopFloppyRedir();
    }
    
    private void handleFloppyError(RedirSession session, FloppyRedirEvent event)
    {
        if(session.floppySession != null && session.floppySession.isRedirActive())
        {
            stopRedirection(session, false);
            mainFrame.setFloppyRedir(false, session);
            mainFrame.setFloppyImageRedir(false, session);
            mainFrame.setFloppyDisplay(false);
            handleErrorMessage("Floppy redirection error", event.getMessage());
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
