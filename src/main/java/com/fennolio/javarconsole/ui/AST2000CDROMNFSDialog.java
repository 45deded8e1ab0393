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

/**
 * <p>
 * This Class implements NFS CDROM images dialog box used for entering details
 * about NFS Source.It allows to enter details about Source path of CDROM
 * </p>
 * 
 */
public class AST2000CDROMNFSDialog implements ActionListener
{
	/**
	 * Bordered panel with a null layout holding OK and Cancel at fixed positions.
	 */
	private JPanel ButtonPanel = null;

	private JButton Cancel = null;

	private JDialog CDROMDialog = null;

	private JLabel Ex = null;

	private JPanel JDialogContentPane = null;

	private JTextField JTextSource = null;

	private JButton OK = null;

	private JPanel SelectDevice = null;

	private JLabel sourceLabel = null;

	/**
	 * Result read through getPath: null unless OK was pressed with non-empty text or setPath was
	 * called.
	 */
	private String Path = null;

	//This method initializes the AST2000CDROMNFSDialog 
	public AST2000CDROMNFSDialog()
	{
		// Blocks until the dialog is closed, because initialize ends by showing a modal dialog.
		initialize();
	}

	private JPanel getButtonPanel()
	{
		if (ButtonPanel == null)
		{
			try
			{
				ButtonPanel = new JPanel();
				ButtonPanel.setName("ButtonPanel");
				ButtonPanel.setLayout(null);
				ButtonPanel.setBounds(11, 75, 387, 35);
				ButtonPanel.setBorder(BorderFactory.createTitledBorder(""));
				getButtonPanel().add(getOK(), getOK().getName());
				getButtonPanel().add(getCancel(), getCancel().getName());
			}
			catch (java.lang.Throwable Exc)
			{
				handleException(Exc);
			}
		}

		return ButtonPanel;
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
				Cancel.setBounds(218, 5, 85, 25);
				Cancel.setActionCommand("Cancel");
				Cancel.addActionListener(this);
			}
			catch (java.lang.Throwable Exc)
			{
				handleException(Exc);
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
				// Closing the window disposes it without reaching actionPerformed, so Path keeps
				// its earlier value.
				CDROMDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				CDROMDialog.setBounds(261, 68, 409, 153);
				CDROMDialog.setTitle("CDROM Image Over NFS");
				CDROMDialog.setResizable(false);
				CDROMDialog.setLocationRelativeTo(null);
				// This nested call returns the dialog just assigned, since the field is no longer
				// null.
				getCDROMDialog().setContentPane(getJDialogContentPane());
				CDROMDialog.setModal(true);
				// Must stay last: on a modal dialog setVisible(true) blocks until dispose is
				// called.
				CDROMDialog.setVisible(true);
			}
			catch (java.lang.Throwable Exc)
			{
				handleException(Exc);
			}
		}

		return CDROMDialog;
	}

	private JLabel getEx()
	{
		if (Ex == null)
		{
			try
			{
				Ex = new JLabel();
				Ex.setName("Ex");
				// Shows the expected source form: host, a colon, then an absolute path.
				Ex.setText("[ XXX.XXX.XXX.XXX:/home/nsfimage/image.iso ]");
				Ex.setBounds(81, 35, 282, 19);
			}
			catch (java.lang.Throwable Exc)
			{
				handleException(Exc);
			}
		}

		return Ex;
	}

	private JLabel getSourceLabel()
	{
		if (sourceLabel == null)
		{
			try
			{
				sourceLabel = new JLabel();
				sourceLabel.setName("Imagelbl2");
				sourceLabel.setText("Source");
				sourceLabel.setBounds(10, 9, 48, 22);
			}
			catch (java.lang.Throwable Exc)
			{
				handleException(Exc);
			}
		}

		return sourceLabel;
	}

	private JPanel getJDialogContentPane()
	{
		if (JDialogContentPane == null)
		{
			try
			{
				JDialogContentPane = new JPanel();
				JDialogContentPane.setName("JDialogContentPane");
				JDialogContentPane.setLayout(null);
				getJDialogContentPane().add(getSelectDevice(), getSelectDevice().getName());
				getJDialogContentPane().add(getButtonPanel(), getButtonPanel().getName());
			}
			catch (java.lang.Throwable Exc)
			{
				handleException(Exc);
			}
		}

		return JDialogContentPane;
	}

	private JTextField getJTextSource()
	{
		if (JTextSource == null)
		{
			try
			{
				JTextSource = new JTextField();
				JTextSource.setName("JTextSource");
				JTextSource.setBounds(71, 9, 310, 21);
			}
			catch (java.lang.Throwable Exc)
			{
				handleException(Exc);
			}
		}

		return JTextSource;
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
				OK.setBounds(85, 5, 85, 25);
				OK.setActionCommand("OK");
				OK.addActionListener(this);
			}
			catch (java.lang.Throwable Exc)
			{
				handleException(Exc);
			}
		}

		return OK;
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
				SelectDevice.setBounds(11, 11, 387, 60);
				SelectDevice.setBorder(BorderFactory.createTitledBorder(""));
				getSelectDevice().add(getJTextSource(), getJTextSource().getName());
				getSelectDevice().add(getEx(), getEx().getName());
				getSelectDevice().add(getSourceLabel(), getSourceLabel().getName());
			}
			catch (java.lang.Throwable Exc)
			{
				handleException(Exc);
			}
		}

		return SelectDevice;
	}

	/**
	 * Method used for printing stack trace when exception occurs
	 */
	private void handleException(Throwable exception)
	{
		// Trace goes to System.out rather than the error stream, after a banner line.
		System.out.println("--------- UNCAUGHT EXCEPTION ---------");
		exception.printStackTrace(System.out);
	}

	private void initialize()
	{
		try
		{
			getSourceLabel();
			getJTextSource();
			getEx();
			getOK();
			getCancel();
			getSelectDevice();
			getButtonPanel();
			getJDialogContentPane();
			// Last because showing the modal dialog blocks here until it is disposed.
			getCDROMDialog();
		}
		catch (java.lang.Throwable Exc)
		{
			handleException(Exc);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == OK)
			{
				// Text is taken as typed; only an exactly empty string becomes null, so whitespace
				// alone is kept.
				Path = JTextSource.getText();
				
				if (Path.equals(""))
				{
					Path = null;
				}
				if (Path != null && Path.startsWith("nfs://"))
				{
					String hostAndPath = Path.substring(6);
					StringBuffer newpath = new StringBuffer(new StringTokenizer(hostAndPath).nextToken("/"));
					newpath.append(":/");
					newpath.append(hostAndPath.substring(Math.min(hostAndPath.length(), newpath.length() - 1)));
					// Echoes the converted path to standard output.
					System.out.println(newpath);
					Path = newpath.toString();
				}
				getCDROMDialog().dispose();
			}
			else if (e.getSource() == Cancel)
				getCDROMDialog().dispose();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public String getPath()
	{
		// Null after Cancel, after closing the window, or when OK was pressed with an empty field.
		return Path;
	}
	
	public void setPath(String path)
	{
		// Overwrites the result only; the text field is not updated.
		this.Path = path;
	}

}
