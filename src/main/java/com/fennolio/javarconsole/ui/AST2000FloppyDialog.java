/*
 * Shows a modal Swing dialog that lets the user pick one floppy redirection source and records
 * that choice. The constructor runs initialize, which builds each component through lazy getters
 * that create it once and then return the cached field. getFloppyDialog shows the dialog last, and
 * because the dialog is modal, the constructor does not return until the dialog is disposed.
 * actionPerformed handles OK, Cancel and the radio buttons, storing the chosen option's action
 * command in drive and the matching path text in path. Callers read getDrive and getPath once
 * construction returns; both are null after Cancel or a window close unless setDrive was used.
 */
package com.fennolio.javarconsole.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

public class AST2000FloppyDialog implements ActionListener{

	private JButton Browsebutton = null;
	private JDialog FloppyDialog = null;
	private JRadioButton FloppyDrive = null;
	private JRadioButton FloppyImage = null;
	private JPanel JDialogContentPane = null;
	private JTextField imagePathField = null;
	private JTextField serverPathField = null;
	private JRadioButton RAMImage = null;
	private JRadioButton RemoteImage = null;
	private JPanel SelectDevice = null;
	private JButton Cancel = null;
	private JButton OK = null;
	/**
	 * Keeps one option selected at a time; on OK, actionPerformed reads the chosen option's action
	 * command from this group.
	 */
	private ButtonGroup device=null;
	/**
	 * Action command of the option selected when OK was pressed, for example "FloppyImage"; null
	 * until then.
	 */
	private String drive=null;
	/**
	 * Text of the image or server path field for those two options; null for the drive option and
	 * after Cancel.
	 */
	private String path=null;


	/**
	 * Opens the dialog for a standalone run; the call blocks until the dialog closes, and any
	 * Throwable is printed rather than propagated.
	 */
	public static void main(String[] args) {
		try {
			
			new AST2000FloppyDialog();
		
		} catch (Throwable exception) {
			System.err
					.println("Exception occurred in main() of java.lang.Object");
			exception.printStackTrace(System.out);
		}

	}
	/**
	 * Blocks until the user closes the modal dialog, so getDrive and getPath can be read as soon
	 * as construction returns.
	 */
	public AST2000FloppyDialog()
	{
		initialize();
	}

	private  JButton getBrowsebutton() {
		if(Browsebutton==null)
		{
			try{
				   Browsebutton = new JButton();
					Browsebutton.setName("Browsebutton");
					Browsebutton.setText("Browse");
					Browsebutton.setBounds(273, 104, 78, 22);	
					// Starts disabled; actionPerformed enables it only while FloppyImage is
					// selected.
					Browsebutton.setEnabled(false);
			}
			catch(Throwable Exc)
			{
				Exc.printStackTrace();
			}
		}
		return Browsebutton;
	}

	private JButton getCancel() {
		if(Cancel == null)
		{
		try{
			Cancel = new JButton();
			Cancel.setName("Cancel");
			Cancel.setText("Cancel");
			Cancel.setBounds(202, 213, 85, 25);
			Cancel.setActionCommand("Cancel");
			// OK, Cancel and three of the radio buttons report to this object, and actionPerformed
			// tells them apart by event source.
			Cancel.addActionListener(this);
						
		}
		catch(Throwable Exc)
		{
			Exc.printStackTrace();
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
			// Closing with the window button disposes the dialog just as Cancel does, leaving
			// drive and path unset.
			FloppyDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);									
			FloppyDialog.setBounds(70, 33, 390, 285);
			FloppyDialog.setTitle("Select Floppy Device");
			FloppyDialog.setModal(true);
			(getFloppyDialog()).setContentPane(getJDialogContentPane());
			// Centres the dialog on screen, keeping the size from setBounds but not its position.
			FloppyDialog.setLocationRelativeTo(null);
		    FloppyDialog.setResizable(false);
			// setVisible(true) blocks here until dispose because the dialog is modal. The field is
			// already assigned, so getFloppyDialog calls from actionPerformed return this dialog
			// instead of building another.
			FloppyDialog.setVisible(true);
			
			
		}
		catch(Throwable Exc)
		{
			Exc.printStackTrace();
		}
		}
		return FloppyDialog;
	}

	private ButtonGroup getButtonGroup() {
		if(device == null){
			try{
				device=new ButtonGroup();
			}
			catch(Throwable Exc)
			{
				Exc.printStackTrace();
			}
		}
		return device;
	}

	private JRadioButton getFloppyDrive() {
		if(FloppyDrive == null)
		{
		try{
			FloppyDrive = new JRadioButton();
			FloppyDrive.setName("FloppyDrive");
			FloppyDrive.setText("Redirect Floppy/USB Drive");
			FloppyDrive.setBounds(12, 47, 248, 21);
			// Preselected so the group has a selection before the user clicks anything, and drive
			// gets a value even if OK is pressed at once.
			FloppyDrive.setSelected(true);
			FloppyDrive.setActionCommand("FloppyDrive");
			FloppyDrive.addActionListener(this);
			getButtonGroup().add(FloppyDrive);
		}
		catch(Throwable Exc)
		{
			Exc.printStackTrace();
		}
		}
		return FloppyDrive;
	}

	private JRadioButton getFloppyImage() {
		if(FloppyImage == null)
		{
		try{
			FloppyImage = new JRadioButton();
			FloppyImage.setName("FloppyImage");
			FloppyImage.setText("Redirect Floppy/USB Image");
			FloppyImage.setBounds(12, 74, 248, 21);
			FloppyImage.setActionCommand("FloppyImage");
			FloppyImage.addActionListener(this);
			getButtonGroup().add(FloppyImage);
		}
		catch(Throwable Exc)
		{
			Exc.printStackTrace();
		}
		}
		return FloppyImage;
	}

	

	private JPanel getJDialogContentPane() {
		if(JDialogContentPane == null)
		{
		try{
			JDialogContentPane = new JPanel();
			JDialogContentPane.setName("JDialogContentPane");
			// With a null layout, each child is placed by the setBounds coordinates its getter
			// sets.
			JDialogContentPane.setLayout(null);
			JDialogContentPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, Color.gray, Color.gray));
			(getJDialogContentPane()).add(getSelectDevice(), getSelectDevice().getName());
			(getJDialogContentPane()).add(getOK(), getOK().getName());
			(getJDialogContentPane()).add(getCancel(), getCancel().getName());
		}
		catch(Throwable Exc)
		{
			Exc.printStackTrace();
		}
		}
		return JDialogContentPane;
	}

	private JTextField getImagePathField() {
		if(imagePathField == null)
		{
		try{
			imagePathField = new JTextField();
			imagePathField.setName("JTextField1");
			imagePathField.setBounds(27, 104, 233, 21);
			// Enabled only while FloppyImage is selected; see actionPerformed.
			imagePathField.setEnabled(false);
			}
		catch(Throwable Exc)
		{
			Exc.printStackTrace();
		}
		}
		return imagePathField;
	}

	private JTextField getServerPathField() {
		if(serverPathField == null)
		{
		try{
			serverPathField = new JTextField();
			serverPathField.setName("JTextField11");
			serverPathField.setBounds(27, 160, 232, 21);
			// Enabled only while RemoteImage is selected.
			serverPathField.setEnabled(false);
			}
		catch(Throwable Exc)
		{
			Exc.printStackTrace();
		}
		}
		return serverPathField;
	}

	private JButton getOK() {
		if(OK==null)
		{
		try{
			OK = new JButton();
			OK.setName("OK");
			OK.setText("OK");
			OK.setBounds(64, 213, 85, 25);
			OK.setActionCommand("OK");
			OK.addActionListener(this);
			
		}
		catch(Throwable Exc)
		{
			Exc.printStackTrace();
		}
		}
		return OK;
	}

	private JRadioButton getRAMImage() {
		if(RAMImage == null)
		{
		try{
			RAMImage = new JRadioButton();
			RAMImage.setName("RAMImage");
			RAMImage.setText("Redirect IMAGE from Card's RAM area");
			RAMImage.setBounds(12, 20, 248, 21);
			// Disabled, so the user cannot select this option even though it belongs to the group.
			RAMImage.setEnabled(false);
			getButtonGroup().add(RAMImage);
		}
		catch(Throwable Exc)
		{
			Exc.printStackTrace();
		}
		}
		return RAMImage;
	}

	private JRadioButton getRemoteImage() {
		if(RemoteImage == null)
		{
		try{
			RemoteImage = new JRadioButton();
			RemoteImage.setName("RemoteImage");
			RemoteImage.setText("Redirect Image from Remote Server");
			RemoteImage.setBounds(12, 133, 248, 21);
			RemoteImage.setActionCommand("RemoteImage");
			RemoteImage.addActionListener(this);
			getButtonGroup().add(RemoteImage);
		}
		catch(Throwable Exc)
		{
			Exc.printStackTrace();
		}
		}
		return RemoteImage;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSelectDevice() {
		 if(SelectDevice == null)
			{
		 try{
				SelectDevice = new JPanel();
				SelectDevice.setName("SelectDevice");
				SelectDevice.setLayout(null);
				// These bounds are relative to the content pane; the radio buttons and fields use
				// coordinates inside this panel.
				SelectDevice.setBounds(11, 12, 365, 195);
				SelectDevice.setBorder(BorderFactory.createTitledBorder("Select Device"));
				(getSelectDevice()).add(getRAMImage(), getRAMImage().getName());
				(getSelectDevice()).add(getFloppyDrive(), getFloppyDrive().getName());
				(getSelectDevice()).add(getFloppyImage(), getFloppyImage().getName());
				(getSelectDevice()).add(getBrowsebutton(), getBrowsebutton().getName());
				(getSelectDevice()).add(getImagePathField(), getImagePathField().getName());
				(getSelectDevice()).add(getRemoteImage(), getRemoteImage().getName());
				(getSelectDevice()).add(getServerPathField(), getServerPathField().getName());
			}
			catch(Throwable Exc)
			{
				Exc.printStackTrace();
			}
			}
			return SelectDevice;
	}
	/**
	 * Creates the leaf components before the panels that hold them, and the dialog last, because
	 * getFloppyDialog shows the dialog and blocks.
	 */
	private void initialize() {
		try {
			getRAMImage();
			getFloppyDrive();
			getFloppyImage();
			getImagePathField();
			getBrowsebutton();
			getRemoteImage();
			getServerPathField();
			getOK();
			getCancel();
			getSelectDevice();
			getJDialogContentPane();
			getFloppyDialog();
		} catch (Throwable Exc) {
			Exc.printStackTrace();
		}

	}
	public void actionPerformed(ActionEvent e)
	{
		try{
		if(e.getSource()==OK)
		{
			// If the user presses OK without changing anything, drive becomes "FloppyDrive" and
			// path becomes null.
			drive=device.getSelection().getActionCommand();
			System.out.println(" Drive Selected :"+drive);
			// Choosing RemoteImage with "srv:/img" typed in the server field sets path to
			// "srv:/img"; the image field's text is ignored in that case.
			path=FloppyImage.isSelected() ? imagePathField.getText() : RemoteImage.isSelected() ? serverPathField.getText() : null;
			this.getFloppyDialog().dispose();
		}
		else if(e.getSource()==Cancel){
			// Cancel disposes the dialog without touching drive or path.
			this.getFloppyDialog().dispose();
		}
		else{
			// an option was chosen: the path fields follow it
			Browsebutton.setEnabled(FloppyImage.isSelected());
			imagePathField.setEnabled(FloppyImage.isSelected());
			serverPathField.setEnabled(RemoteImage.isSelected());
		}
		}
		catch(Exception ex)
		{
			// A failure in the handler is printed, and the dialog stays open.
			ex.printStackTrace();
		}
	}
	public String getDrive() {
		return drive;
	}
	/**
	 * Overwrites the recorded selection; getDrive returns whichever value was stored last.
	 */
	public void setDrive(String drive) {
		this.drive = drive;
	}
	public String getPath() {
		return path;
	}
	
}
