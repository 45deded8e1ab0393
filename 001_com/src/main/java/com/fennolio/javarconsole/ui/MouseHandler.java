package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.KeymouseRedir;
import com.fennolio.redirection.RedirSession;
import com.fennolio.redirection.UnsupportedFeatureException;

import java.awt.AWTException;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class MouseHandler implements MouseListener, MouseMotionListener {

	private KeymouseRedir input;
	private DispatchMaster dispatcher;
        private RedirSession session;
	private int redirButton = 0;
	private Robot robbie;
        private int robotDX, robotDY;
	private int lastX = -1, lastY = -1;
	public static int srcwidth = 1;
        public static int srcheight = 1;
        public static int destwidth = 1;
        public static int destheight = 1;
	
	public MouseHandler(KeymouseRedir input, DispatchMaster dispatcher, RedirSession session) throws UnsupportedFeatureException{
		super();
		this.dispatcher = dispatcher;
                this.input = input;
                this.session = session;
                try {                
                    if(!input.isAbsoluteMode())
                        robbie = new Robot();
                } catch (AWTException e) {
                    DebugOut.logWarn("hid", "Cannot create robot for mouse repositioning");
                    throw new UnsupportedFeatureException("Cannot support relative mouse on this platform");
                }
        }
            
        public void mouseEntered(MouseEvent e) {
        	JComponent comp = (JComponent)e.getSource();
        	comp.requestFocusInWindow();
        }
        
        public void mouseExited(MouseEvent e) {
        }
        
        public void mousePressed(MouseEvent e) {
        	JComponent comp = (JComponent)e.getSource();
        	comp.requestFocusInWindow();
                int button = e.getButton();
                switch(button) {
                    case MouseEvent.BUTTON1:
                            redirButton |= 1;
                            break;
                    case MouseEvent.BUTTON2:
                            redirButton |= 4;
                            break;
                    case MouseEvent.BUTTON3:
                            redirButton |= 2;
                            break;                                            
                }
                if(input.isRedirActive()) {
                    int x = e.getX();
                    int y = e.getY();
                    if(x < 0) x = 0;
                    if(y < 0) y = 0;
                    if(session.isG3()) {
                        dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x, y, redirButton, session));
                    }else {
                        if(!input.isAbsoluteMode())
                            dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x, y, redirButton, session));
                        else {
                            dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x * srcwidth/destwidth, y* srcheight/destheight, redirButton, session));
                        }
                    }
                }
        }
        
        public void mouseReleased(MouseEvent e) {
        	int button = e.getButton();
                switch(button) {
                    case MouseEvent.BUTTON1:
                            redirButton &= ~1;
                            break;
                    case MouseEvent.BUTTON2:
                            redirButton &= ~4;
                            break;
                    case MouseEvent.BUTTON3:
                            redirButton &= ~2;
                            break;                                            
                }
                if(input.isRedirActive()) {
                    int x = e.getX();
                    int y = e.getY();
                    if(x < 0) x = 0;
                    if(y < 0) y = 0;
                    if(session.isG3()) {
                        dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x, y, redirButton, session));
                    }else {
                        if(!input.isAbsoluteMode())
                            dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x, y, redirButton, session));
                        else {
                            dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x * srcwidth/destwidth, y* srcheight/destheight, redirButton, session));
                        }
                    }
                }
        }
	
        public void mouseClicked(MouseEvent e) {
            
        }
        
	private Point calculateCenter(JRedirPanel redirPanel) {
        	if(session.isG3() ||  !session.isAst2000AllowScalingFlag()) {
            		JScrollPane scrollPane = (JScrollPane)redirPanel.getParent().getParent();
            		JScrollBar horizBar = scrollPane.getHorizontalScrollBar();
            		JScrollBar vertBar = scrollPane.getVerticalScrollBar();
            		int horizOffset = horizBar.getValue();
            		int vertOffset = vertBar.getValue();
            		Container topLevelWindow = redirPanel.getTopLevelAncestor();
                        Dimension windowSize = topLevelWindow.getSize();
                        return new Point(horizOffset + windowSize.width/2, vertOffset + windowSize.height/2);
        	}
        	else {
        		Container topLevelWindow = redirPanel.getTopLevelAncestor();
        		Dimension windowSize = topLevelWindow.getSize();
        		return new Point(windowSize.width/2, windowSize.height/2);
        	}            		
        }
	
        public void mouseMoved(MouseEvent e) {
        	if(input.isRedirActive()) {
	        	int x = e.getX();
            		int y = e.getY();
            		if(x < 0) x = 0;
            		if(y < 0) y = 0;
            		
            		if(lastX == -1) {
        			JRedirPanel redirPanel = (JRedirPanel)e.getSource();
        			Point windowCenter = calculateCenter(redirPanel);
        			lastX = windowCenter.x;
        			lastY = windowCenter.y;
          			input.mouseProcessor.setBasePoint(lastX, lastY);
        		}
        		if(!input.isAbsoluteMode() && lastX - x == robotDX && lastY - y == robotDY) {
        			e.consume();
        			robotDX = 0;
        			robotDY = 0;
        			lastX = x;
        			lastY = y;
        			return;
        		}
			
                	if(session.isG3()) {
                		dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x, y, session));
                	}else {
                        	if(!input.isAbsoluteMode())
                                	dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x, y, session));
                        	else {
                            		dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x * srcwidth/destwidth, y* srcheight/destheight, session));
                        	}
                	}
                	
                	if(!input.isAbsoluteMode()) {
                		robotDX +=  x - lastX;
                		robotDY += y - lastY;
                		lastX = x;
                        	lastY = y;
        			JRedirPanel redirPanel = (JRedirPanel)e.getSource();
        			Point windowCenter = calculateCenter(redirPanel);
        			Point onScreenLocation = redirPanel.getLocationOnScreen();
        			int windowCenterOnScreenX = onScreenLocation.x + windowCenter.x;
        			int windowCenterOnScreenY = onScreenLocation.y + windowCenter.y;
        			robbie.mouseMove(windowCenterOnScreenX, windowCenterOnScreenY);
        			
        			// Reset the base point to the recentred cursor position
        			input.mouseProcessor.setBasePoint(windowCenter.x, windowCenter.y);
                    }
                }
        }
        
        public void mouseDragged(MouseEvent e) {
           	if(input.isRedirActive()) {
	        	int x = e.getX();
            		int y = e.getY();
            		if(x < 0) x = 0;
            		if(y < 0) y = 0;
            		
            		if(lastX == -1) {
        			JRedirPanel redirPanel = (JRedirPanel)e.getSource();
        			Point windowCenter = calculateCenter(redirPanel);
        			lastX = windowCenter.x;
        			lastY = windowCenter.y;
          			input.mouseProcessor.setBasePoint(lastX, lastY);
        		}
        		if(!input.isAbsoluteMode() && lastX - x == robotDX && lastY - y == robotDY) {
        			e.consume();
        			robotDX = 0;
        			robotDY = 0;
        			lastX = x;
        			lastY = y;
        			return;
        		}
			
                	if(session.isG3()) {
                		dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x, y, session));
                	}else {
                        	if(!input.isAbsoluteMode())
                                	dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x, y, session));
                        	else {
                            		dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x * srcwidth/destwidth, y* srcheight/destheight, session));
                        	}
                	}
                	
                	if(!input.isAbsoluteMode()) {
                		robotDX +=  x - lastX;
                		robotDY += y - lastY;
                		lastX = x;
                        	lastY = y;
        			JRedirPanel redirPanel = (JRedirPanel)e.getSource();
        			Point windowCenter = calculateCenter(redirPanel);
        			Point onScreenLocation = redirPanel.getLocationOnScreen();
        			int windowCenterOnScreenX = onScreenLocation.x + windowCenter.x;
        			int windowCenterOnScreenY = onScreenLocation.y + windowCenter.y;
        			robbie.mouseMove(windowCenterOnScreenX, windowCenterOnScreenY);
        			
        			// Reset the base point to the recentred cursor position
        			input.mouseProcessor.setBasePoint(windowCenter.x, windowCenter.y);                		
                	}
		}   
        }

}
