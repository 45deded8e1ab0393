package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.KeymouseRedir;
import com.fennolio.redirection.RedirSession;
import com.fennolio.redirection.ScreenDecoder;
import com.fennolio.redirection.UnsupportedFeatureException;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferUShort;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.VolatileImage;
import java.awt.image.WritableRaster;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;

/**
 * Shows redirected console output either as a pixel image (8 or 16 bits per pixel) or, when bpp is
 * 0, as a serial text terminal child, and owns the keyboard and mouse listeners for it.
 */
public class JRedirPanel extends JComponent implements Accessible
{

	protected Image outputBuffer; // used to received the raw pixels
	protected MemoryImageSource source; // used to create outputBuffer
	protected boolean sourceSet=false; //whether the output buffers are initialized
	/**
	 * Also the mode switch: 0 selects the serial terminal, 8 the MemoryImageSource path and 16 the
	 * raster or KVM image path.
	 */
	protected int bpp = 0; //bits per pixel
	protected VolatileImage vBuffer; //double buffer that will be accelerated
	//keyboard and mouse 
	private KeyListener key; 
	public MouseHandler mouse;
	private RedirSession session;
	private BufferedImage m_image;
	private int m_width;
	private int m_height;
	private SerialTerminal terminal;
	public static final int LOCK_STYLE_UNKNOWN = -1;
	public static final int LOCK_STYLE_LITERAL = 0;
	public static final int LOCK_STYLE_STATEFUL = 1;


	/**
	 * width and height are only used to draw the KVM image on non-G3 sessions; G3 drawing always
	 * uses ScreenDecoder.WIDTH and HEIGHT.
	 */
	public JRedirPanel(RedirSession session,int width,int height)
	{
		super();
		setOpaque(true);
		setFocusable(true);
		setRequestFocusEnabled(true);
		// Without this Tab and Shift+Tab would move focus instead of reaching the key listener and
		// the remote console.
		setFocusTraversalKeysEnabled(false);
		m_width=width;
		m_height=height;
		this.session=session;
		addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) 
			{
				DebugOut.logDebug("ui","JRedirPanel focus gained");
			}

			@Override
			public void focusLost(FocusEvent e) 
			{
				DebugOut.logDebug("ui","JRedirPanel focus lost");
				// Temporary losses are left alone; a permanent loss is undone so typed keys keep
				// going to the remote console.
				if (!e.isTemporary()) {
					//try to get it back
					Thread.yield();
					requestFocusInWindow();
				}
			}
		}); 
	}

	public AccessibleContext getAccessibleContext() 
	{
		if (accessibleContext == null) {
			accessibleContext = new AccessibleJRedirPanel();
		}
		return accessibleContext;
	}

	protected class AccessibleJRedirPanel extends JComponent.AccessibleJComponent 
	{
		protected AccessibleJRedirPanel() 
		{
			super();
		}

		public AccessibleRole getAccessibleRole() 
		{
			return AccessibleRole.CANVAS;
		}
	}
	/**
	 * Adds mouse input to a previously displayed panel
	 * @param input mouse input is to be controlled by this object
	 * @param dispatcher the dispatcher needed to handle events
	 * @throws UnsupportedFeatureException if the mouse handler cannot be created
	 */
	public void setMouseHandler(KeymouseRedir input, DispatchMaster dispatcher) throws UnsupportedFeatureException
	{
		// Removing a null listener does nothing in AWT, so the first call works while mouse is
		// still null, and an old handler is never left registered beside the new one.
		removeMouseListener(mouse);
		removeMouseMotionListener(mouse);
		mouse=new MouseHandler(input,dispatcher,session);
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}	

	/**
	 * Disables mouse, but doesn't delete the MouseHandler
	 */
	public void disableMouseHandlers()
	{
		removeMouseListener(mouse);
		removeMouseMotionListener(mouse);
	}

	/**
	 * Reenable mouse after disabling - MUST call setMouseHandler first
	 */
	public void enableMouseHandlers() 
	{
		// If mouse is null these calls do nothing, so the mouse stays silently inactive.
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}
	/**
	 * Disables mouse and clears the handler
	 */
	public void clearMouseHandler()
	{
		disableMouseHandlers();
		mouse=null;
	}

	/**
	 * Toggles Caps Lock and types 'a', then toggles it again and types 'a'. The same character
	 * both times is taken as stateful, different characters as literal. Returns unknown when no
	 * Robot can be made or a wait is interrupted; the test listener is removed on every path after
	 * it is added.
	 */
	private int getLockingKeyStyle()
	{
		int lockStyle = LOCK_STYLE_UNKNOWN;
		int count = 0;
		Robot capsRobot;
		try {
			capsRobot = new java.awt.Robot();
		} catch (AWTException e) {
			DebugOut.logWarn("hid", "Cannot create robot for determining locking key style");
			return LOCK_STYLE_UNKNOWN;
		}
		capsRobot.keyPress(KeyEvent.VK_CAPS_LOCK);
		capsRobot.keyRelease(KeyEvent.VK_CAPS_LOCK);
		
		LockListener testListener = new LockListener();
		addKeyListener(testListener);
		capsRobot.keyPress(KeyEvent.VK_A);
		capsRobot.keyRelease(KeyEvent.VK_A);
		// Wait for it to be released
		try {
			count = 0;
			// Waits at most 20 sleeps of 50 ms, about one second; after a timeout it goes on with
			// whatever character the listener holds.
			while (!testListener.isAUp() && count++ < 20) {
				DebugOut.logDebug("hid", "Sleeping in getLockingKeyStyle");
				Thread.sleep(50);
			}
			if (count >= 20) {
				DebugOut.logWarn("hid", "Timed out waiting in getLockingKeyStyle");
			}
		} catch (InterruptedException e) {
			DebugOut.logWarn("hid", "Interrupted sleeping in getLockingKeyStyle");
			removeKeyListener(testListener);
			return LOCK_STYLE_UNKNOWN;
		}
        char firstChar = testListener.getLastAChar();
		// Now try again and see the result
		testListener.clearFlags();
		capsRobot.keyPress(KeyEvent.VK_CAPS_LOCK);
		capsRobot.keyRelease(KeyEvent.VK_CAPS_LOCK);
		capsRobot.keyPress(KeyEvent.VK_A);
		capsRobot.keyRelease(KeyEvent.VK_A);
		// Wait for it to be released
		try {
			count = 0;
			while (!testListener.isAUp() && count++ < 20) {
				DebugOut.logDebug("hid", "Sleeping in getLockingKeyStyle");
				Thread.sleep(50);
			}
			if (count >= 20) {
				DebugOut.logWarn("hid", "Timed out waiting in getLockingKeyStyle");
			}
		} catch (InterruptedException e) {
			DebugOut.logWarn("hid", "Interrupted sleeping in getLockingKeyStyle");
			removeKeyListener(testListener);
			return LOCK_STYLE_UNKNOWN;
		}
        char secondChar = testListener.getLastAChar();
		testListener.clearFlags();
		if (firstChar == secondChar) {
			DebugOut.logInfo("hid", "Locking style is stateful");
			lockStyle = LOCK_STYLE_STATEFUL;
		} else {
			lockStyle = LOCK_STYLE_LITERAL;
			DebugOut.logInfo("hid", "Locking style is literal");
		}
		testListener.clearFlags();
		removeKeyListener(testListener);
		return lockStyle;
	}

	/**
	 * Adds keyboard input to a previously displayed panel
	 * @param dispatcher the event queue where input events will be put
	 * @param lockingMode the locking key style passed to the key handler
	 */
	public void setKeyboardHandler(DispatchMaster dispatcher, int lockingMode)
	{
		// Only one key listener may forward keys, so the old one goes before the new one is added;
		// removing null does nothing.
		removeKeyListener(key);
		requestFocusInWindow();
		if (session.videoSession.isSerial()) {
			setSource(new char[0]); // the write lock may come before the console text
		}
		// setSource(char[]) above has just set bpp to 0 and made a terminal, so serial sessions
		// always get the terminal handler; any pixel source clears terminal, so those get a
		// KeyHandler.
		if (terminal != null && bpp==0) {
			key = terminal.getKeyHandler(dispatcher, session); // cli case
		} else {
			key = new KeyHandler(dispatcher, session, lockingMode);
		}
		addKeyListener(key);
	}

	/**
	 * Disables and removes the keyboard listener
	 */
	public void clearKeyboardHandler() 
	{
		removeKeyListener(key);
		key = null;
	}

	/**
	 * Clears the keyboard and mouse handlers
	 */
	public void clearInputHandlers()
	{
		clearMouseHandler();
		clearKeyboardHandler();
	}

	/**
	 * Checks to see if this panel has image data for display
	 * @return true if the panel has image data for display
	 */
	public boolean isSourceSet() 
	{
		return sourceSet;
	}


	public void invalidateSource() 
	{
		sourceSet=false;
	}

	private void createBackBuffer()
	{
		GraphicsEnvironment myEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		myEnvironment.getDefaultScreenDevice();

		// The back buffer always covers a whole frame: G3 uses the decoder size, others a fixed
		// 1600x1200 whatever m_width and m_height are.
		if(session.isG3())			    
			vBuffer = createVolatileImage(ScreenDecoder.WIDTH, ScreenDecoder.HEIGHT);
		else 
			vBuffer = createVolatileImage(1600,1200);
	}

	/**
	 * Creates a new image whose pixels will be incrementally updated
	 */
	public void setSource(short[] pixelData)
	{
		// 16-bit pixels are RGB 5-6-5, e.g. 0xF800 is full red and 0x001F full blue. pixelData
		// must hold at least WIDTH*HEIGHT shorts, and the sample model uses the same masks so
		// raster and colour model agree.
		ColorModel highCM = new DirectColorModel(16, 0xf800, 0x07e0, 0x001f);
		DataBuffer dbuf = new DataBufferUShort(pixelData, ScreenDecoder.WIDTH * ScreenDecoder.HEIGHT);
		int[] bitmasks = {0xf800, 0x07e0, 0x001f};
		SampleModel sm = new SinglePixelPackedSampleModel(DataBuffer.TYPE_USHORT, ScreenDecoder.WIDTH, ScreenDecoder.HEIGHT, bitmasks);
		WritableRaster raster = Raster.createWritableRaster(sm, dbuf, null);
		outputBuffer = new BufferedImage(highCM, raster, false, null);
		createBackBuffer();
		bpp = 16;
		sourceSet=true;
		terminal=null;
	}

	/**
	 * Creates a new image whose pixels will be incrementally updated
	 */
	public void setSource(byte[] pixelData)
	{ 
		// 8-bit pixels are RGB 3-3-2, e.g. 0xE0 is full red and 0x03 full blue. Animation must be
		// on, or later newPixels calls never reach the image.
		ColorModel lowCM = new DirectColorModel(8, 0xE0, 0x1C, 0x03);
		source = new MemoryImageSource(ScreenDecoder.WIDTH, ScreenDecoder.HEIGHT, lowCM, pixelData, 0, ScreenDecoder.WIDTH);
		source.setAnimated(true);
		outputBuffer=createImage(source);
		createBackBuffer();
		bpp = 8;
		sourceSet=true;
		terminal=null;
	}

        /**
	 * Sets the source image for drawing on the KVM screen
	 */
        public void setKVMSource(BufferedImage image)
	{ 	
		m_image = image;
		createBackBuffer();
		bpp = 16;
		sourceSet=true;
		terminal=null;
	}


	/**
	 * Prepares the console to display text data in a serial terminal.
	 * @param textData the text data (not used here)
	 */
	public void setSource(char[] textData)
	{   
		bpp = 0;
		// A new terminal is made only when none exists or invalidateSource was called; otherwise
		// text keeps going to the current one.
		if (terminal==null || !sourceSet) {
			terminal=new SerialTerminal();
			setLayout(new BorderLayout());
			add(terminal,BorderLayout.NORTH);
			revalidate();
			repaint();
		}
		sourceSet=true;
	}

	@Override
	public void repaint(Rectangle rec) {
		// In text mode area repaints go to the terminal instead of the panel.
		if(bpp ==0 && terminal != null)
			terminal.paintBlackScreen();
		else
			super.repaint(rec);
	}

	/**
	 * Adds data on a prepared console screen
	 * @param c the data to add
	 */
	public void append(char[] c)
	{ 
		// Text is dropped unless the panel is in text mode.
		if (bpp==0) {
			terminal.append(c);
		}
	}

	/**
	 * Refreshes the modified parts of the image
	 * @param pixelChangeBox the area to refresh
	 */
	public void updatePixels(Rectangle pixelChangeBox)
	{
		switch (bpp) {
			case 0: 
				// do nothing - text mode -- updated automatically
				break;
			case 16:
				// screen should have updated automatically, do nothing extra
				break;
			case 8:
				// Only the 8-bit path needs an explicit push: newPixels copies the changed
				// rectangle from the byte array into the image.
				source.newPixels(pixelChangeBox.x,pixelChangeBox.y,pixelChangeBox.width,pixelChangeBox.height);
				break;
			default: System.err.println("Unhandled color depth " + bpp);
				 break;
		}
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D systemDisplay= (Graphics2D)g;
		int valCode, scaling;
		scaling=8;

		if (sourceSet) {
			// Must return before vBuffer is touched, since setSource(char[]) never creates it; the
			// terminal child paints the text.
			if (bpp ==0 ) { //text mode
				super.paintComponent(g);
				return;
			}
			do {
				// Create the back buffer if necessary
				GraphicsConfiguration gc = this.getGraphicsConfiguration();
				// The loop redraws the frame until contentsLost reports that the accelerated
				// surface kept it.
				valCode=vBuffer.validate(gc);
				// Check to see if back buffer needs to be created
				if (valCode == VolatileImage.IMAGE_INCOMPATIBLE) { // image incompatible - create new one
					createBackBuffer();
					Graphics2D g2d=vBuffer.createGraphics();
					systemDisplay.setBackground(Color.BLACK);
					if (session.isG3()) {
						g2d.drawImage(outputBuffer,0,0,ScreenDecoder.WIDTH, ScreenDecoder.HEIGHT,null);
						systemDisplay.drawImage(vBuffer,0,0,ScreenDecoder.WIDTH, ScreenDecoder.HEIGHT,null);
					} else {
						g2d.drawImage(m_image,0,0,m_width, m_height,null);
						systemDisplay.drawImage(vBuffer,0,0,m_width, m_height,null);
					}
					g2d.dispose();

				} else if (valCode == VolatileImage.IMAGE_RESTORED) { //draw to complete again
					Graphics2D g2d=vBuffer.createGraphics();
					systemDisplay.setBackground(Color.BLACK);
					if (session.isG3()) {
						g2d.drawImage(outputBuffer,0,0,null);
						systemDisplay.drawImage(vBuffer,0,0,null);
					} else {
						g2d.drawImage(m_image,0,0,null);
						systemDisplay.drawImage(vBuffer,0,0,null);
					}
					g2d.dispose();        
				} else {// Back buffer ok - just show image
					systemDisplay.setBackground(Color.BLACK);
					// Normal case: only the clipped area is copied into the back buffer before it
					// is shown.
					Rectangle clip=g.getClipBounds();
					Graphics2D g2d=vBuffer.createGraphics();
					g2d.setClip(clip);
					if (session.isG3()) {
						g2d.drawImage(outputBuffer,0,0,null);
					} else {
						g2d.drawImage(m_image,0,0,null);
					}
					systemDisplay.drawImage(vBuffer,0,0,null);
					g2d.dispose();
				}
			} while (vBuffer.contentsLost());
		} else {		
			// With no source yet, the whole frame area is cleared to the black background.
			systemDisplay.setBackground(Color.BLACK);
			if (session.isG3())
				systemDisplay.clearRect(0, 0, ScreenDecoder.WIDTH, ScreenDecoder.HEIGHT);
			else
				systemDisplay.clearRect(0, 0, 1600, 1200);	
		}

	}

	/**
	 * Takes effect on the next paint of a non-G3 session only.
	 */
	public void setM_width(int m_width) {
		this.m_width = m_width;
	}

	public void setM_height(int m_height) {
		this.m_height = m_height;
	}
}
