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

/**
 * This class is used to handle all mouse events and dispatches them to the server when active.
 * Accounts for G2 scaling as well as how to handle mouse movements for absolute and relative mouse
 * modes
 */
public class MouseHandler implements MouseListener, MouseMotionListener {
	private KeymouseRedir input;
	private DispatchMaster dispatcher;
	private RedirSession session;
	/**
	 * Bitmask of held buttons: 1 for BUTTON1, 2 for BUTTON3 and 4 for BUTTON2. The middle and
	 * right buttons are deliberately not in numeric order.
	 */
	private int redirButton = 0;
	private Robot robbie;
	/**
	 * Offset still owed by pending robot moves. It lets the move event that the Robot's own
	 * repositioning generates be recognised and not sent.
	 */
	private int robotDX;
	private int robotDY;

	/**
	 * -1 means no position has been seen yet. The first move event seeds these with the panel
	 * centre.
	 */
	private int lastX = -1;
	private int lastY = -1;

	/**
	 * These are shared by every handler. Starting them at 1 keeps the absolute-mode scaling from
	 * dividing by zero before real sizes are set.
	 */
	public static int srcwidth = 1;
	public static int srcheight = 1;
	public static int destwidth = 1;
	public static int destheight = 1;
	
	/**
	 * Registers a mouse handler with a dispatcher, keymouse redirection and session and 
	 * creates the robot used to reposition the pointer in relative mouse mode
	 * 
	 * @param input the keymouse redirection session for the current session
	 * @param dispatcher the dispatcher events for the requested session will be sent to
	 * @param session the session for which the redir events will be sent
	 * 
	 * @throws UnsupportedFeatureException Thrown if the robot for relative mouse mode cannot be created
	 */
	public MouseHandler(KeymouseRedir input, DispatchMaster dispatcher, RedirSession session) throws UnsupportedFeatureException {
		this.dispatcher = dispatcher;
		this.input = input;
		this.session = session;
		try {
			// The Robot is needed only in relative mode. Failing to create it here makes the whole
			// handler fail.
			if (!input.isAbsoluteMode()) {
				robbie = new Robot();
			}
		} catch (AWTException e) {
			DebugOut.logWarn("hid", "Cannot create robot for mouse repositioning");
			throw new UnsupportedFeatureException("Cannot support relative mouse on this platform");
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		((JComponent) e.getSource()).requestFocusInWindow();
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override 
	public void mouseExited(MouseEvent e) {
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		((JComponent) e.getSource()).requestFocusInWindow();
		
		int button = e.getButton();
		switch (button) {
			case MouseEvent.BUTTON1: redirButton |= 1;
				break;
			case MouseEvent.BUTTON2: redirButton |= 4;
			    break;
			case MouseEvent.BUTTON3: redirButton |= 2;
				break;
			default:
		}
		
		// Button state is tracked even while redirection is inactive, so the mask is correct once
		// redirection starts.
		if (input.isRedirActive()) {
			int x = e.getX();
			int y = e.getY();
			// get rid of negatives
			
			if (x < 0) {
				x = 0;
			} 
			if (y < 0) {
				y = 0;
			}
			
			// G3 sessions and relative mode send panel coordinates unchanged. Only absolute mode
			// on other sessions is scaled.
			if (session.isG3()) {
				dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x, y, redirButton, this.session));
			} else if (!input.isAbsoluteMode()) {
				dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x, y, redirButton, this.session));
			} else {
				// Multiplying before dividing keeps integer precision. For example, x 400 with
				// srcwidth 1024 and destwidth 800 gives 512.
				dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x*srcwidth/destwidth, y*srcheight/destheight, redirButton, this.session));
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		int button = e.getButton();
		switch (button) {
			case MouseEvent.BUTTON1: redirButton &= ~1; 
				break;
			case MouseEvent.BUTTON2: redirButton &= ~4;
				break;
			case MouseEvent.BUTTON3: redirButton &= ~2;
				break;

			default:
		}
		
		if (input.isRedirActive()) {
			int x = e.getX();
			int y = e.getY();
			// get rid of negatives
			if (x < 0) {
				x = 0;
			}
			if (y < 0) {
				y = 0;
			}
			
			if (session.isG3()) {
				dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x, y, redirButton, this.session));
			} else if (!input.isAbsoluteMode()) {
				dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x, y, redirButton, this.session));
			} else {
				dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x*srcwidth/destwidth, y*srcheight/destheight, redirButton, this.session));
			}
		}

	}

	/**
	 * Determines the center of a panel with the scroll pane offset taken into account
	 * or not depending on outer panel scrolling behaviour
	 * 
	 * @param redirPanel the panel currently being redirected
	 * @return the center point of the rectangle displaying
	 */
	private Point calculateCenter(JRedirPanel redirPanel) {
		// With scaling allowed on a non-G3 session, the centre comes from the window size alone
		// and ignores any scroll offset.
		if (!session.isG3() && session.isAst2000AllowScalingFlag()) {
			// scrolling is handled by host os
			Container topLevelWindow = redirPanel.getTopLevelAncestor();
			Dimension screenSize = topLevelWindow.getSize();
			return new Point(screenSize.width / 2, screenSize.height / 2);
		} else {
			// scrollbars included in centering calculation
			JScrollPane scrollPane = (JScrollPane)redirPanel.getParent().getParent();
			JScrollBar horizBar = scrollPane.getHorizontalScrollBar();
			JScrollBar vertBar = scrollPane.getVerticalScrollBar();
			int horizOffset = horizBar.getValue();
			int vertOffset = vertBar.getValue();
			Container topLevelWindow = redirPanel.getTopLevelAncestor();
			Dimension screenSize = topLevelWindow.getSize();
			
			// The result is in panel coordinates. For example, a horizontal scroll of 100 and a
			// window width of 800 give x 500.
			return new Point(horizOffset + screenSize.width / 2, vertOffset + screenSize.height / 2);
		}
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		if (input.isRedirActive()) {
			int x = e.getX();
			int y = e.getY();
			
			// get rid of negatives
			if (x < 0) {
				x = 0;
			}
			if (y < 0) {
				y = 0;
			}
			if (lastX == -1) {
				JRedirPanel redirPanel = (JRedirPanel)e.getSource();
				Point windowCenter = calculateCenter(redirPanel);
				lastX = windowCenter.x;
				lastY = windowCenter.y;
				input.mouseProcessor.setBasePoint(lastX, lastY);
			}
			// After a recentre the pointer jumps back by the displacement accumulated since the
			// last one. From centre 400, a user move to 410 leaves robotDX 10. The robot's event
			// at 400 then gives lastX - x = 10, so it is dropped.
			if (!this.input.isAbsoluteMode() && lastX - x == robotDX && lastY - y == robotDY) {
				//mouse move triggered by robot
				e.consume();
				// The offset is cleared once the robot's move has been absorbed, so the next real
				// move is compared afresh.
				robotDX = 0;
				robotDY = 0;
				lastX = x;
				lastY = y;
				return;
			}
			
			if (session.isG3()) {
				dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x, y, this.session));
			} else if (!input.isAbsoluteMode()) {
				dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x, y, this.session));
			} else {
				dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x*srcwidth/destwidth, y*srcheight/destheight, this.session));
			}
			// In relative mode the pointer is warped back to the centre after every real move, so
			// it never reaches the panel edge.
			if (!input.isAbsoluteMode()) {
				// we are in relative mode, so we need to reset the mouse pointer
				robotDX += x - lastX;
				robotDY += y - lastY;
				
				
				lastX = x;
				lastY = y;
				JRedirPanel redirPanel = (JRedirPanel)e.getSource();
				Point windowCenter = calculateCenter(redirPanel);
				// Robot works in screen coordinates, so the panel-relative centre is shifted by
				// the panel's position on screen.
				Point onScreenLocation = redirPanel.getLocationOnScreen();
				int windowCenterOnScreenX = onScreenLocation.x + windowCenter.x;
				int windowCenterOnScreenY = onScreenLocation.y + windowCenter.y;
				// The robot is created here if absolute mode was set at construction. If creation
				// fails, it is only logged, the pointer is not recentred, and the move has still
				// been sent.
				if (robbie == null) {
					try {
						robbie = new Robot();
						robbie.mouseMove(windowCenterOnScreenX, windowCenterOnScreenY);
					} catch (AWTException ex) {
						DebugOut.logWarn("hid", "Cannot create robot for mouse repositioning");
					}
				} else {
					robbie.mouseMove(windowCenterOnScreenX, windowCenterOnScreenY);
				}
				// The base point is the panel-relative centre that later deltas are measured from.
				input.mouseProcessor.setBasePoint(windowCenter.x, windowCenter.y);
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		// This mirrors mouseMoved for moves made with a button held, so the two must be changed
		// together.
		if (input.isRedirActive()) {
			int x = e.getX();
			int y = e.getY();
			// get rid of negatives
			if (x < 0) {
				x = 0;
			}
			if (y < 0) {
				y = 0;
			}
			if (lastX == -1) {
				JRedirPanel redirPanel = (JRedirPanel)e.getSource();
				Point windowCenter = calculateCenter(redirPanel);
				lastX = windowCenter.x;
				lastY = windowCenter.y;
				input.mouseProcessor.setBasePoint(lastX, lastY);
			}
			if (!this.input.isAbsoluteMode() && lastX - x == robotDX && lastY - y == robotDY) {
				//mouse move triggered by robot
				e.consume();
				robotDX = 0;
				robotDY = 0;
				lastX = x;
				lastY = y;
				return;
			}
			if (session.isG3()) {
				dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x, y, this.session));
			} else if (!input.isAbsoluteMode()) {
				dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x, y, this.session));
			} else {
				dispatcher.addEvent(HIDRedirEvent.createMouseEvent(x*srcwidth/destwidth, y*srcheight/destheight, this.session));
			}
			if (!input.isAbsoluteMode()) {
				// we are in relative mode, so we need to reset the mouse pointer
				robotDX += x - lastX;
				robotDY += y - lastY;
				
				
				lastX = x;
				lastY = y;
				JRedirPanel redirPanel = (JRedirPanel)e.getSource();
				Point windowCenter = calculateCenter(redirPanel);
				Point onScreenLocation = redirPanel.getLocationOnScreen();
				int windowCenterOnScreenX = onScreenLocation.x + windowCenter.x;
				int windowCenterOnScreenY = onScreenLocation.y + windowCenter.y;
				if (robbie == null) {
					try {
						robbie = new Robot();
						robbie.mouseMove(windowCenterOnScreenX, windowCenterOnScreenY);
					} catch (AWTException ex) {
						DebugOut.logWarn("hid", "Cannot create robot for mouse repositioning");
					}
				} else {
					robbie.mouseMove(windowCenterOnScreenX, windowCenterOnScreenY);
				}
				input.mouseProcessor.setBasePoint(windowCenter.x, windowCenter.y);
			}
		}
	}

}
