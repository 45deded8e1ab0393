/*
 * Shows a modal dialog in which the user picks one CDROM redirection source and, for an image or
 * remote-server source, types its path. The constructor runs initialize, which builds every
 * component through lazy getters and ends by making the modal dialog visible, so the constructor
 * returns only after the dialog is disposed. actionPerformed is the one listener for OK, Cancel
 * and the selectable radio buttons. It keeps the path fields enabled to match the selected option
 * and, on OK, stores that option's action command and path. Callers read the outcome afterwards
 * through getDrive and getPath.
 */
package com.fennolio.javarconsole.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.MouseInputAdapter;

/**
 * <p>
 * This Class implements CDROM Dialog used for selecting a source for CDROM.It
 * includes Browse button, radio buttons and Text fields for entering value of path
 * settings
 * </p>
 * 
 */
public class AST2000CDROMDialog implements ActionListener
{
	private JButton Browsebutton = null;	// Browse button to select path for CDROMIMAGE

	private JDialog CDROMDialog = null; // CDROM dialog box

	private JRadioButton CDROMDrive = null;	// Redirect CDROM drive option

	private JRadioButton CDROMImage = null;	// Redirect CDROM image option

	/**
	 * Root panel with a null layout, so every child is placed by its own absolute bounds.
	 */
	private JPanel JDialogContentPane = null;

	private JTextField imagePathField = null;	// hold the image path 

	private JTextField serverPathField = null; // hold the server path

	private JRadioButton RAMImage = null;	// redirect IMAGE from card's RAM option

	private JRadioButton RemoteImage = null;// Redirect IMAGE from remote server

	/**
	 * Titled panel holding the four radio buttons, the Browse button and both path fields.
	 */
	private JPanel SelectDevice = null;

	private JButton Cancel = null;

	private JButton OK = null;

	private ButtonGroup device = null;// Radio Buttons are grouped

	/**
	 * Action command of the option selected when OK was pressed; stays null if the dialog closes
	 * any other way, unless setDrive supplies a value.
	 */
	private String drive = null;	// AST2000's drive options

	/**
	 * Null after Cancel or when neither image option was selected; an empty string if the chosen
	 * option's field was left blank.
	 */
	private String path = null;	// the image or server path of the chosen option

//This method initializes the AST2000CDROMDialog 
	public AST2000CDROMDialog()
	{
		// Blocks until the dialog is closed, because initialize ends by showing a modal dialog.
		initialize();
	}

	private JButton getBrowsebutton()
	{
		// Each getter creates its component once and returns the same instance afterwards; a
		// Throwable during setup is only printed, which can leave the field null or partly
		// configured.
		if (Browsebutton == null)
		{
			try
			{
				Browsebutton = new JButton();
				Browsebutton.setName("Browsebutton");
				Browsebutton.setText("Browse");
				Browsebutton.setBounds(273, 104, 78, 22);
				// Starts disabled; actionPerformed enables it only while the CDROM image option is
				// selected.
				Browsebutton.setEnabled(false);
			}
			catch (java.lang.Throwable Exc)
			{
				Exc.printStackTrace();
			}
		}

		return Browsebutton;
	}

	private JButton getCancel()
	{
		if (Cancel == null)
		{
			try
			{
				Cancel = new JButton();
				Cancel.setName("Cancel");
				Cancel.setText("Cancel");
				Cancel.setBounds(202, 213, 85, 25);
				Cancel.setActionCommand("Cancel");
				Cancel.addActionListener(this);
			}
			catch (java.lang.Throwable Exc)
			{
				Exc.printStackTrace();
			}
		}

		return Cancel;
	}

	private JDialog getCDROMDialog()
	{
		if (CDROMDialog == null)
		{
			try
			{
				CDROMDialog = new JDialog();
				CDROMDialog.setName("CDROMDialog");
				// Closing the window disposes it without passing through actionPerformed, so drive
				// and path keep their earlier values, as on Cancel.
				CDROMDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				CDROMDialog.setBounds(70, 33, 390, 285);
				CDROMDialog.setTitle("Select CDROM Device");
				CDROMDialog.setModal(true);
				// This nested call returns the dialog just assigned, since the field is no longer
				// null.
				getCDROMDialog().setContentPane(getJDialogContentPane());
				CDROMDialog.setLocationRelativeTo(null);
				CDROMDialog.setResizable(false);
				// Must stay the last step: on a modal dialog setVisible(true) does not return
				// until the dialog is disposed.
				CDROMDialog.setVisible(true);
			}
			catch (java.lang.Throwable Exc)
			{
				Exc.printStackTrace();
			}
		}

		return CDROMDialog;
	}

	private ButtonGroup getButtonGroup()
	{
		if (device == null)
		{
			try
			{
				device = new ButtonGroup();
			}
			catch (java.lang.Throwable Exc)
			{
				Exc.printStackTrace();
			}
		}

		return device;
	}

	private JRadioButton getCDROMDrive()
	{
		if (CDROMDrive == null)
		{
			try
			{
				CDROMDrive = new JRadioButton();
				CDROMDrive.setName("CDROMDrive");
				CDROMDrive.setText("Redirect CDROM Drive");
				CDROMDrive.setBounds(12, 47, 248, 21);
				// Selected by default, so the group always has a selection by the time OK can be
				// pressed.
				CDROMDrive.setSelected(true);
				CDROMDrive.setActionCommand("CDROMDrive");
				CDROMDrive.addActionListener(this);
				// Adding every option to the shared group makes them mutually exclusive.
				getButtonGroup().add(CDROMDrive);
			}
			catch (java.lang.Throwable Exc)
			{
				Exc.printStackTrace();
			}
		}

		return CDROMDrive;
	}

	private JRadioButton getCDROMImage()
	{
		if (CDROMImage == null)
		{
			try
			{
				CDROMImage = new JRadioButton();
				CDROMImage.setName("CDROMImage");
				CDROMImage.setText("Redirect CDROMImage");
				CDROMImage.setBounds(12, 74, 248, 21);
				CDROMImage.setActionCommand("CDROMImage");
				CDROMImage.addActionListener(this);
				getButtonGroup().add(CDROMImage);
				// A click on this option also enables the Browse button and image path field when
				// it is the group's current selection.
				CDROMImage.addMouseListener(new MouseInputAdapter()
				{

					public void mouseClicked(MouseEvent e)
					{
						if (device.getSelection().getActionCommand() == "CDROMImage")
						{
							Browsebutton.setEnabled(true);
							imagePathField.setEnabled(true);
						}
					}
				});
			}
			catch (java.lang.Throwable Exc)
			{
				Exc.printStackTrace();
			}
		}

		return CDROMImage;
	}

	private JPanel getJDialogContentPane()
	{
		if (JDialogContentPane == null)
		{
			try
			{
				JDialogContentPane = new JPanel();
				JDialogContentPane.setName("JDialogContentPane");
				// With no layout manager, each child's setBounds alone fixes its position and
				// size.
				JDialogContentPane.setLayout(null);
				JDialogContentPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, Color.GRAY, Color.GRAY));
				getJDialogContentPane().add(getSelectDevice(), getSelectDevice().getName());
				getJDialogContentPane().add(getOK(), getOK().getName());
				getJDialogContentPane().add(getCancel(), getCancel().getName());
			}
			catch (java.lang.Throwable Exc)
			{
				Exc.printStackTrace();
			}
		}

		return JDialogContentPane;
	}

	private JTextField getImagePathField()
	{
		if (imagePathField == null)
		{
			try
			{
				imagePathField = new JTextField();
				imagePathField.setName("JTextField1");
				imagePathField.setBounds(27, 104, 233, 21);
				// Disabled until CDROM image is chosen; actionPerformed toggles it with that
				// option.
				imagePathField.setEnabled(false);
			}
			catch (java.lang.Throwable Exc)
			{
				Exc.printStackTrace();
			}
		}

		return imagePathField;
	}

	private JTextField getServerPathField()
	{
		if (serverPathField == null)
		{
			try
			{
				serverPathField = new JTextField();
				serverPathField.setName("JTextField11");
				serverPathField.setBounds(27, 160, 232, 21);
				// Disabled until the remote-server option is chosen; actionPerformed toggles it
				// with that option.
				serverPathField.setEnabled(false);
			}
			catch (java.lang.Throwable Exc)
			{
				Exc.printStackTrace();
			}
		}

		return serverPathField;
	}

	private JButton getOK()
	{
		if (OK == null)
		{
			try
			{
				OK = new JButton();
				OK.setName("OK");
				OK.setText("OK");
				OK.setBounds(64, 213, 85, 25);
				OK.setActionCommand("OK");
				OK.addActionListener(this);
			}
			catch (java.lang.Throwable Exc)
			{
				Exc.printStackTrace();
			}
		}

		return OK;
	}

	private JRadioButton getRAMImage()
	{
		if (RAMImage == null)
		{
			try
			{
				RAMImage = new JRadioButton();
				RAMImage.setName("RAMImage");
				RAMImage.setText("Redirect IMAGE from Card's RAM area");
				RAMImage.setBounds(12, 20, 248, 21);
				// Disabled and given no listener, so the user cannot select it.
				RAMImage.setEnabled(false);
				getButtonGroup().add(RAMImage);
			}
			catch (java.lang.Throwable Exc)
			{
				Exc.printStackTrace();
			}
		}

		return RAMImage;
	}

	private JRadioButton getRemoteImage()
	{
		if (RemoteImage == null)
		{
			try
			{
				RemoteImage = new JRadioButton();
				RemoteImage.setName("RemoteImage");
				RemoteImage.setText("Redirect Image from Remote Server");
				RemoteImage.setBounds(12, 133, 248, 21);
				RemoteImage.setActionCommand("RemoteImage");
				RemoteImage.addActionListener(this);
				getButtonGroup().add(RemoteImage);
				// A click on this option also enables the server path field when it is the group's
				// current selection.
				RemoteImage.addMouseListener(new MouseInputAdapter()
				{
					public void mouseClicked(MouseEvent e)
					{
						if (device.getSelection().getActionCommand() == "RemoteImage")
							serverPathField.setEnabled(true);
					}
				});
			}
			catch (java.lang.Throwable Exc)
			{
				Exc.printStackTrace();
			}
		}

		return RemoteImage;
	}

	private JPanel getSelectDevice()
	{
		if (SelectDevice == null)
		{
			try
			{
				SelectDevice = new JPanel();
				SelectDevice.setName("SelectDevice");
				SelectDevice.setLayout(null);
				SelectDevice.setBounds(11, 12, 365, 195);
				SelectDevice.setBorder(BorderFactory.createTitledBorder("Select Device"));
				getSelectDevice().add(getRAMImage(), getRAMImage().getName());
				getSelectDevice().add(getCDROMDrive(), getCDROMDrive().getName());
				getSelectDevice().add(getCDROMImage(), getCDROMImage().getName());
				getSelectDevice().add(getBrowsebutton(), getBrowsebutton().getName());
				getSelectDevice().add(getImagePathField(), getImagePathField().getName());
				getSelectDevice().add(getRemoteImage(), getRemoteImage().getName());
				getSelectDevice().add(getServerPathField(), getServerPathField().getName());
			}
			catch (java.lang.Throwable Exc)
			{
				Exc.printStackTrace();
			}
		}

		return SelectDevice;
	}

	private void initialize()
	{
		try
		{
			// getCDROMDialog comes last because showing the modal dialog blocks; the earlier calls
			// only create components that the later getters reuse.
			getRAMImage();
			getCDROMDrive();
			getCDROMImage();
			getImagePathField();
			getBrowsebutton();
			getRemoteImage();
			getServerPathField();
			getOK();
			getCancel();
			getSelectDevice();
			getJDialogContentPane();
			getCDROMDialog();
		}
		catch (java.lang.Throwable Exc)
		{
			Exc.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Sources are matched by identity against the button fields; the radio buttons fall
			// through to the final branch.
			if (e.getSource() == OK)
			{
				drive = device.getSelection().getActionCommand();
				// With CDROM image selected and img.iso typed, drive becomes "CDROMImage" and path
				// "img.iso"; with CDROM drive selected, drive is "CDROMDrive" and path is null.
				path = CDROMImage.isSelected() ? imagePathField.getText() : RemoteImage.isSelected() ? serverPathField.getText() : null;
				getCDROMDialog().dispose();
			}
			else if (e.getSource() == Cancel)
				getCDROMDialog().dispose();
			else
			{
				// an option was chosen: the path fields follow it
				Browsebutton.setEnabled(CDROMImage.isSelected());
				// Every radio event recomputes all three controls, so moving away from an option
				// disables its field again.
				imagePathField.setEnabled(CDROMImage.isSelected());
				serverPathField.setEnabled(RemoteImage.isSelected());
			}
		}
		catch (Exception ex)
		{
			// An exception is only printed; if it happens before dispose, the dialog stays open.
			ex.printStackTrace();
		}
	}
	public String getDrive()
	{
		// Null until OK is pressed or setDrive is called.
		return drive;
	}

	public void setDrive(String drive)
	{
		// Overwrites the value getDrive returns, including one stored by OK.
		this.drive = drive;
	}

	public String getPath()
	{
		// Null after Cancel, after closing the window, or when OK was pressed with CDROM drive
		// selected.
		return path;
	}
}
