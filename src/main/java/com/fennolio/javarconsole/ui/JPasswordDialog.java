/*
 * Shows a modal login dialog that collects a username, password, bandwidth cap and redirection
 * mode, and returns them as a map. The static showDialog builds a new instance, clears the static
 * username and password, and blocks on setVisible until actionPerformed hides the dialog. On OK,
 * actionPerformed copies the fields into those static strings; on Cancel it nulls them. A null
 * username after the dialog closes means no login. The two combo boxes are also static, so
 * showDialog can read their selections after dispose, and each new dialog replaces them.
 */
package com.fennolio.javarconsole.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class JPasswordDialog extends JDialog implements ActionListener {

    /**
     * Holds the instance most recently built by showDialog.
     */
    private static JPasswordDialog dialog;
    private JTextField usernameField;
    private JPasswordField passwordField;
    /**
     * Written by actionPerformed and read by showDialog after the modal wait; null means Cancel or
     * a closed window.
     */
    private static String username;
    private static String password;
    /**
     * Kept static so showDialog can read the selection after the instance is disposed.
     */
    private static JComboBox bandwidthBox;
    /**
     * These indices must follow the order of the labels given to bandwidthBox; showDialog maps
     * each index to a numeric value.
     */
    public final static int BANDWIDTH_28KBPS = 0;
    public final static int BANDWIDTH_56KBPS = 1;
    public final static int BANDWIDTH_128KBPS = 2;
    public final static int BANDWIDTH_512KBPS = 3;
    public final static int BANDWIDTH_1MBPS = 4;
    public final static int BANDWIDTH_10MBPS = 5;
    public final static int BANDWIDTH_100MBPS = 6;
    public final static int BANDWIDTH_UNLIMITED = 7;

    private static JComboBox bitrateBox;
    /**
     * showDialog compares the selected mode against these strings. "Serial" gives 0, "8-bit Video"
     * gives 8, and any other entry gives 16.
     */
    public static String BITRATE_8BIT_S = "8-bit Video";
    public static String BITRATE_16BIT_S = "Video";
    public static String BITRATE_SERIAL_S = "Serial";

    /**
     * selectedBandwidth must lie between -1 and 7, or setSelectedIndex throws
     * IllegalArgumentException. A value of -1 leaves nothing selected, which showDialog turns into
     * the default 10 * 1024 * 1024.
     */
    public JPasswordDialog (Frame frame, Component locationComp, String hostname, int selectedBandwidth, String[] bitratechoices, boolean chooseok) {
	// Passing true makes the dialog modal, which is what lets showDialog block inside setVisible.
	super(frame, "Login on " + hostname, true);
	setResizable(false);
	// Create and initialize widgets
	usernameField = new JTextField(20);
	usernameField.getAccessibleContext().setAccessibleName("Username text field");
	usernameField.getAccessibleContext().setAccessibleDescription("Enter the username for video login here");
	usernameField.setPreferredSize(new Dimension(50, 20));
	usernameField.setMaximumSize(new Dimension(50, 20));
	JLabel usernameLabel = new JLabel("Username:");
	usernameLabel.getAccessibleContext().setAccessibleName("Username label");
	usernameLabel.getAccessibleContext().setAccessibleDescription("Username for video login");
	usernameLabel.setLabelFor(usernameField);
	usernameLabel.setDisplayedMnemonic('u');
	passwordField = new JPasswordField(20);
	passwordField.getAccessibleContext().setAccessibleName("Password text field");
	passwordField.getAccessibleContext().setAccessibleDescription("Enter the password for video login here");
	passwordField.setPreferredSize(new Dimension(50, 20));
	passwordField.setMaximumSize(new Dimension(50, 20));
	JLabel passwordLabel = new JLabel("Password:");
	passwordLabel.getAccessibleContext().setAccessibleName("Password label");
	passwordLabel.getAccessibleContext().setAccessibleDescription("Password for video login");
	passwordLabel.setLabelFor(passwordField);
	passwordLabel.setDisplayedMnemonic('p');
	// The label order must match BANDWIDTH_28KBPS through BANDWIDTH_UNLIMITED, because the index
	// alone is turned into a value.
	bandwidthBox = new JComboBox(new String[] { "28kbps", "56kbps", "128kbps", "512kbps", "1Mbps", "10Mbps", "100Mbps", "Unlimited"});
	bandwidthBox.getAccessibleContext().setAccessibleName("Bandwidth maximum combo box");
	bandwidthBox.getAccessibleContext().setAccessibleDescription("Select the maximum bandwidth the client will use");
	bandwidthBox.setSelectedIndex(selectedBandwidth);
	bandwidthBox.setEnabled(true);
	bandwidthBox.setPreferredSize(new Dimension(225, 20));
	bandwidthBox.setMaximumSize(new Dimension(225, 20));
	JLabel bandwidthLabel = new JLabel("Bandwidth Max:");
	bandwidthLabel.getAccessibleContext().setAccessibleName("Bandwidth Maximum");
	bandwidthLabel.getAccessibleContext().setAccessibleDescription("Maximum bandwidth the client will use");
	bandwidthLabel.setLabelFor(bandwidthBox);
	bandwidthLabel.setDisplayedMnemonic('b');
	
	// showDialog calls equals on the selected item, so bitratechoices should hold at least one
	// entry.
	bitrateBox = new JComboBox(bitratechoices);
	bitrateBox.getAccessibleContext().setAccessibleName("Mode selection combo box");
	bitrateBox.getAccessibleContext().setAccessibleDescription("Select the type of redirection");
	bitrateBox.setPreferredSize(new Dimension(225, 20));
	bitrateBox.setMaximumSize(new Dimension(225, 20));
	// When chooseok is false, the user cannot change the mode and the first entry, which JComboBox
	// selects by default, is used.
	bitrateBox.setEnabled(chooseok);
	JLabel bitrateLabel = new JLabel("Redirection Mode");
	bitrateLabel.getAccessibleContext().setAccessibleName("Redirection Mode");
	bitrateLabel.getAccessibleContext().setAccessibleDescription("Select redirection mode the client will use");
	bitrateLabel.setLabelFor(bitrateBox);
	bitrateLabel.setDisplayedMnemonic('r');

	// Now set up panels and add items
	JPanel textPanel = new JPanel();
	textPanel.getAccessibleContext().setAccessibleName("Text Panel");
	textPanel.getAccessibleContext().setAccessibleDescription("Panel that holds username, password, and bandwidth selection options");
	JPanel usernamePanel = new JPanel();
	usernamePanel.getAccessibleContext().setAccessibleName("Username Panel");
	usernamePanel.getAccessibleContext().setAccessibleDescription("Panel containing username login field and label");
	usernamePanel.setLayout(new BoxLayout(usernamePanel, BoxLayout.X_AXIS));
	usernamePanel.add(usernameLabel);
	usernamePanel.add(Box.createRigidArea(new Dimension(10, 0)));
	usernamePanel.add(Box.createHorizontalGlue());
	usernamePanel.add(usernameField);
	JPanel passwordPanel = new JPanel();
	passwordPanel.getAccessibleContext().setAccessibleName("Password Panel");
	passwordPanel.getAccessibleContext().setAccessibleDescription("Panel containing password login field and label");
	passwordPanel.setLayout(new BoxLayout(passwordPanel, BoxLayout.X_AXIS));
	passwordPanel.add(passwordLabel);
	passwordPanel.add(Box.createRigidArea(new Dimension(10, 0)));
	passwordPanel.add(Box.createHorizontalGlue());
	passwordPanel.add(passwordField);
	JPanel bandwidthPanel = new JPanel();
	bandwidthPanel.getAccessibleContext().setAccessibleName("Bandwidth Panel");
	bandwidthPanel.getAccessibleContext().setAccessibleDescription("Panel containing bandwidth combo box and label");
	bandwidthPanel.setLayout(new BoxLayout(bandwidthPanel, BoxLayout.X_AXIS));
	bandwidthPanel.add(bandwidthLabel);
	bandwidthPanel.add(Box.createRigidArea(new Dimension(10, 0)));
	bandwidthPanel.add(Box.createHorizontalGlue());
	bandwidthPanel.add(bandwidthBox);
	JPanel bitratePanel = new JPanel();
	bitratePanel.getAccessibleContext().setAccessibleName("Mode Panel");
	bitratePanel.getAccessibleContext().setAccessibleDescription("Panel containing mode combo box and label");
	bitratePanel.setLayout(new BoxLayout(bitratePanel, BoxLayout.X_AXIS));
	bitratePanel.add(bitrateLabel);
	bitratePanel.add(Box.createRigidArea(new Dimension(10, 0)));
	bitratePanel.add(Box.createHorizontalGlue());
	bitratePanel.add(bitrateBox);
	textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
	textPanel.add(usernamePanel);
	textPanel.add(Box.createRigidArea(new Dimension(0, 5)));
	textPanel.add(passwordPanel);
	textPanel.add(Box.createRigidArea(new Dimension(0, 5)));
	textPanel.add(bandwidthPanel);
	textPanel.add(Box.createRigidArea(new Dimension(0, 5)));
	textPanel.add(bitratePanel);
	textPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

	JButton cancelButton = new JButton("Cancel");
	cancelButton.getAccessibleContext().setAccessibleName("Cancel button");
	cancelButton.getAccessibleContext().setAccessibleDescription("Cancel video login");
	cancelButton.setMnemonic('c');
	cancelButton.setActionCommand("Cancel");
	cancelButton.addActionListener(this);
	JButton okButton = new JButton("OK");
	okButton.getAccessibleContext().setAccessibleName("OK button");
	okButton.getAccessibleContext().setAccessibleDescription("Login with the provided credentials");
	okButton.setMnemonic('o');
	okButton.setActionCommand("OK");
	okButton.addActionListener(this);
	// Making OK the default button lets Enter submit the credentials.
	getRootPane().setDefaultButton(okButton);

	JPanel buttonPanel = new JPanel();
	buttonPanel.getAccessibleContext().setAccessibleName("Button Panel");
	buttonPanel.getAccessibleContext().setAccessibleDescription("Panel to contain OK and Cancel buttons");
	buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
	buttonPanel.add(Box.createHorizontalGlue());
	buttonPanel.add(okButton);
	buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
	buttonPanel.add(cancelButton);
	buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

	Container contentPane = getContentPane();
	contentPane.add(textPanel, BorderLayout.CENTER);
	contentPane.add(buttonPanel, BorderLayout.PAGE_END);

	// pack sizes the dialog first, so setLocationRelativeTo can center it using its real size.
	pack();
	setLocationRelativeTo(locationComp);
    } // PasswordDialog constructor

    /**
     * Modal method that shows the login dialog and collects the entered values.
     *
     * @return A map containing the entered username, password, bandwidth and bitrate, or null
     *	       if the user clicked cancel or closed the box
     */

    public static HashMap showDialog(Component frameComp, Component locationComp, String hostname, int selectedBandwidth, String[] bitratechoices, boolean chooseok) {
	// Uses the frame that owns frameComp, or Swing's shared frame when there is none.
	Frame frame = JOptionPane.getFrameForComponent(frameComp);
	dialog = new JPasswordDialog(frame, locationComp, hostname, selectedBandwidth, bitratechoices, chooseok);
	dialog.getAccessibleContext().setAccessibleName("Login Dialog"+ "for " + hostname);
	dialog.getAccessibleContext().setAccessibleDescription("Login is required to start redirection");
	// Both values are reset before showing, so closing the window without pressing a button leaves
	// username null and is treated as Cancel.
	username = null;
	password = null;
	dialog.setVisible(true);	// This is a modal dialog, so will wait here
	// The static combo boxes stay readable after dispose, because dispose only releases window
	// resources.
	dialog.dispose();
	if (username == null) {
	    return null;
	}
	HashMap outputHash = new HashMap();
	outputHash.put("username", username);
	outputHash.put("password", password);
	// Also stores the raw index, which has the same form that showDialog accepts as
	// selectedBandwidth.
	outputHash.put("bandwidthIndex", new Integer(bandwidthBox.getSelectedIndex()));
	int bandwidth;
	// Each value is the label's number times 1024. For example, index 3 gives 512 * 1024 = 524288,
	// 1Mbps gives 1048576, Unlimited gives 0, and an unmatched index such as -1 falls back to
	// 10485760.
	switch (bandwidthBox.getSelectedIndex()) {
	    case BANDWIDTH_28KBPS:
		bandwidth = 28672;
		break;
	    case BANDWIDTH_56KBPS:
		bandwidth = 57344;
		break;
	    case BANDWIDTH_128KBPS:
		bandwidth = 131072;
		break;
	    case BANDWIDTH_512KBPS:
		bandwidth = 524288;
		break;
	    case BANDWIDTH_1MBPS:
		bandwidth = 1024 * 1024;
		break;
	    case BANDWIDTH_10MBPS:
		bandwidth = 10 * 1024 * 1024;
		break;
	    case BANDWIDTH_100MBPS:
		bandwidth = 100 * 1024 * 1024;
		break;
	    case BANDWIDTH_UNLIMITED:
		bandwidth = 0;
		break;
	    default:
		bandwidth = 10 * 1024 * 1024;
		break;
	}
	outputHash.put("bandwidth", new Integer(bandwidth));
	
	int bitrate;
	// The mode is found by string equality on the selected entry, so a choice whose text matches
	// neither constant counts as 16.
	if (bitrateBox.getSelectedItem().equals(BITRATE_SERIAL_S)) {
	    bitrate = 0;
	} else if (bitrateBox.getSelectedItem().equals(BITRATE_8BIT_S)) {
	    bitrate = 8;
	} else {
	    bitrate = 16;
	}
	outputHash.put("bitrate", new Integer(bitrate));
	return outputHash;
    }

    /**
     * Handler for the cancel and OK buttons
     */

    @Override
    public void actionPerformed(ActionEvent e) {
	// Only the "OK" command keeps the input; any other command, including "Cancel", clears it.
	if (e.getActionCommand().equals("OK")) {
	    username = usernameField.getText();
	    // getPassword returns a char array, which is copied into a String here.
	    password = new String(passwordField.getPassword());
	} else {
	    username = null;
	    password = null;
	}
	// Hiding the modal dialog lets the blocked setVisible call in showDialog return.
	setVisible(false);
    }
}
