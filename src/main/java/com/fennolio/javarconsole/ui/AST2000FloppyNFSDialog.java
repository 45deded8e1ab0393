package com.fennolio.javarconsole.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class AST2000FloppyNFSDialog implements ActionListener{

	private JPanel ButtonPanel = null;
	
	private JButton Cancel = null;
	private JDialog FloppyDialog = null;
	private JLabel Ex = null;
	private JPanel JDialogContentPane = null;
	private JTextField JTextSource = null;
	private JButton OK = null;
	private JPanel SelectDevice = null;
	private JLabel sourceLabel = null;
	/**
	 * Value returned by getPath: the normalised source after OK, or null after an empty entry or
	 * Cancel.
	 */
	private String Path=null;

	public AST2000FloppyNFSDialog() {
		initialize();
	}

	private JPanel getButtonPanel() {
		if(ButtonPanel == null)
		{
		try{
			ButtonPanel = new JPanel();
			ButtonPanel.setName("ButtonPanel");
			ButtonPanel.setLayout(null);
			ButtonPanel.setBounds(11, 75, 387, 35);
			// An empty title draws a plain frame around the OK and Cancel buttons.
			ButtonPanel.setBorder(BorderFactory.createTitledBorder(""));
			(getButtonPanel()).add(getOK(), getOK().getName());
			(getButtonPanel()).add(getCancel(), getCancel().getName());
			
		}
		catch(Throwable Exc)
		{
			handleException(Exc);
		}
		}
		return ButtonPanel;
	}

	private JButton getCancel() {
	if(Cancel == null)
	{
		try{
			Cancel = new JButton();
			Cancel.setName("Cancel");
			Cancel.setText("Cancel");
			Cancel.setBounds(218, 5, 85, 25);
			Cancel.setActionCommand("Cancel");
			// Both buttons report to this object, and actionPerformed tells them apart by event
			// source.
			Cancel.addActionListener(this);
			
		}
		catch(Throwable Exc)
		{
			handleException(Exc);
		}
		}
		return Cancel;
	}

	private JDialog getFloppyDialog() {
		if(FloppyDialog == null)
		{
		try{
			FloppyDialog = new JDialog();
			FloppyDialog.setName("FloppyDialog");
			FloppyDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			FloppyDialog.setBounds(261, 68, 409, 153);
			FloppyDialog.setTitle("Floppy Image Over NFS");
			FloppyDialog.setResizable(false);
			// Centres the dialog on screen, keeping the size from setBounds but not its position.
			FloppyDialog.setLocationRelativeTo(null);
			(getFloppyDialog()).setContentPane(getJDialogContentPane());
			FloppyDialog.setModal(true);
			// Blocks until dispose because the dialog is modal. The field is already set, so
			// getFloppyDialog calls from actionPerformed reuse this dialog.
			FloppyDialog.setVisible(true);
		}
		catch(Throwable Exc)
		{
			handleException(Exc);
		}
	}
		return FloppyDialog;
	}

	private JLabel getEx() {
		if(Ex == null)
		{
		try{
			Ex = new JLabel();
			Ex.setName("Ex");
			// Sits below the source field to show the expected host:/path form.
			Ex.setText("[ XXX.XXX.XXX.XXX:/home/nsfimage/image.img ]");
			Ex.setBounds(81, 35, 282, 19);
		}
		catch(Throwable Exc)
		{
			handleException(Exc);
		}
		}
		return Ex;
	}

	private JLabel getSourceLabel() {
		if(sourceLabel==null)
		{
		try{
			sourceLabel = new JLabel();
			sourceLabel.setName("Imagelbl2");
			sourceLabel.setText("Source");
			sourceLabel.setBounds(10, 9, 48, 22);
		}
		catch(Throwable Exc)
		{
			handleException(Exc);
		}
		}
		return sourceLabel;
	}

	private JPanel getJDialogContentPane() {
		if(JDialogContentPane == null)
		{
		try{
			JDialogContentPane = new JPanel();
			JDialogContentPane.setName("JDialogContentPane");
			// With a null layout, both panels are placed by their own setBounds values.
			JDialogContentPane.setLayout(null);
			(getJDialogContentPane()).add(getSelectDevice(), getSelectDevice().getName());
			(getJDialogContentPane()).add(getButtonPanel(), getButtonPanel().getName());
		}
		catch(Throwable Exc)
		{
			handleException(Exc);
		}
		}
		return JDialogContentPane;
	}

	private JTextField getJTextSource() {
	if(JTextSource == null)
	{
		try{
			JTextSource = new JTextField();
			JTextSource.setName("JTextSource");
			JTextSource.setBounds(71, 9, 310, 21);
	
		}
		catch(Throwable Exc)
		{
			handleException(Exc);
		}
		}
		return JTextSource;
	}

	private JButton getOK() {
	if(OK == null)
	{
		try{
			OK = new JButton();
			OK.setName("OK");
			OK.setText("OK");
			OK.setBounds(85, 5, 85, 25);
			OK.setActionCommand("OK");
			OK.addActionListener(this);
			
		}
		catch(Throwable Exc)
		{
			handleException(Exc);
		}
		}
		return OK;
	}

	private JPanel getSelectDevice() {
	if(SelectDevice == null)
	{
	try{
			SelectDevice = new JPanel();
			SelectDevice.setName("SelectDevice");
			SelectDevice.setLayout(null);
			SelectDevice.setBounds(11, 11, 387, 60);
			SelectDevice.setBorder(BorderFactory.createTitledBorder(""));
			(getSelectDevice()).add(getJTextSource(), getJTextSource().getName());
			(getSelectDevice()).add(getEx(), getEx().getName());
			(getSelectDevice()).add(getSourceLabel(), getSourceLabel().getName());
		}
	catch(Throwable Exc)
	{
		handleException(Exc);
	}
	}
		return SelectDevice;
	}

	private void handleException(Throwable exception)
	{
		// Prints to standard output rather than standard error, next to the stack trace.
		System.out.println("--------- UNCAUGHT EXCEPTION ---------");
		exception.printStackTrace(System.out);
	}
	
	/**
	 * Builds the labels, field and buttons before the panels that hold them, and the dialog last,
	 * because showing it blocks.
	 */
	private void initialize() {
		try {
			getSourceLabel();
			getJTextSource();
			getEx();
			getOK();
			getCancel();
			getSelectDevice();
			getButtonPanel();
			getJDialogContentPane();
			getFloppyDialog();
		} catch (Throwable Exc) {
			handleException(Exc);
		}

	}
	public void actionPerformed(ActionEvent e)
	{
		try{
		if(e.getSource()==OK)
		{
		Path=JTextSource.getText();
		// An empty field means no source, so getPath returns null even after OK.
		if(Path.equals(""))
			Path=null;
		// turn an "nfs://host/path" source into "host:/path"
		if(Path != null && Path.startsWith("nfs://"))
		{
		  String hostAndPath=Path.substring(6);
		  StringBuffer newpath =new StringBuffer( new StringTokenizer(hostAndPath).nextToken("/"));
		  newpath.append(":/");
		  newpath.append(hostAndPath.substring(Math.min(hostAndPath.length(), newpath.length() - 1)));
		  System.out.println(newpath);
		  Path=newpath.toString();
		}
		this.getFloppyDialog().dispose();
		}
		else if(e.getSource()==Cancel)
		{
			// Cancel leaves Path unchanged, so getPath returns null unless setPath stored a value.
			this.getFloppyDialog().dispose();
		}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public String getPath() {
		return Path;
	}
	/**
	 * Replaces the stored source; getPath returns whichever value was set last.
	 */
	public void setPath(String path) {
		Path = path;
	}

}
