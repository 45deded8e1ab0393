package com.fennolio.javarconsole.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog that lets the user pick a value (e.g. a drive) from a list
 * or type one (e.g. a path) into a text field.
 */
public class JListDialog extends JDialog implements ActionListener {

    private JList<String> list;
    private JTextField manualField;
    /**
     * Stays null unless OK or a double click sets it; closing the window leaves it null.
     */
    private String value = null;

    public JListDialog (Frame frame, Component locationComp, String labelText, String title, String manualEntryLabel, String[] values, String initialValue) {
	super(frame, title, true);
	// Closing through the window frame ends the modal wait without calling actionPerformed, so
	// value keeps whatever it held.
	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

	// Create and initialize widgets
	list = new JList<String>(values != null ? values : new String[0]);
	list.getAccessibleContext().setAccessibleName("Selection list");
	list.getAccessibleContext().setAccessibleDescription(labelText);
	list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	list.setVisibleRowCount(6);
	JScrollPane listScroller = new JScrollPane(list);
	listScroller.setPreferredSize(new Dimension(250, 110));
	listScroller.setAlignmentX(LEFT_ALIGNMENT);
	JLabel listLabel = new JLabel(labelText);
	listLabel.setLabelFor(list);
	listLabel.setAlignmentX(LEFT_ALIGNMENT);

	manualField = new JTextField(20);
	manualField.getAccessibleContext().setAccessibleName("Manual entry text field");
	manualField.getAccessibleContext().setAccessibleDescription(manualEntryLabel);
	manualField.setMaximumSize(new Dimension(Integer.MAX_VALUE, manualField.getPreferredSize().height));
	manualField.setAlignmentX(LEFT_ALIGNMENT);
	JLabel manualLabel = new JLabel(manualEntryLabel);
	manualLabel.setLabelFor(manualField);
	manualLabel.setAlignmentX(LEFT_ALIGNMENT);

	// Selecting a list entry fills the text field
	list.addListSelectionListener(new ListSelectionListener() {
	    @Override
	    public void valueChanged(ListSelectionEvent e) {
		String selected = list.getSelectedValue();
		// Adjusting events are skipped so the field updates once per selection. The null check
		// covers a cleared selection.
		if (!e.getValueIsAdjusting() && selected != null) {
		    manualField.setText(selected);
		}
	    }
	});
	// Double click on a list entry chooses it
	list.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mouseClicked(MouseEvent e) {
		// A double click takes the list value directly and ignores anything typed into the text
		// field.
		if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
		    value = list.getSelectedValue();
		    setVisible(false);
		}
	    }
	});

	// Initial selection
	if (initialValue != null) {
	    // The selection listener is registered before this call, so an initial value found in the
	    // list is also copied into the text field.
	    list.setSelectedValue(initialValue, true);
	    // Nothing is selected when the initial value is not in the list; it then goes into the
	    // text field instead.
	    if (list.getSelectedValue() == null) {
		manualField.setText(initialValue);
	    }
	}

	JPanel mainPanel = new JPanel();
	mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
	mainPanel.add(listLabel);
	mainPanel.add(Box.createRigidArea(new Dimension(0, 5)));
	mainPanel.add(listScroller);
	mainPanel.add(Box.createRigidArea(new Dimension(0, 10)));
	mainPanel.add(manualLabel);
	mainPanel.add(Box.createRigidArea(new Dimension(0, 5)));
	mainPanel.add(manualField);
	mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

	JButton cancelButton = new JButton("Cancel");
	cancelButton.getAccessibleContext().setAccessibleName("Cancel button");
	cancelButton.setMnemonic('c');
	cancelButton.setActionCommand("Cancel");
	cancelButton.addActionListener(this);
	JButton okButton = new JButton("OK");
	okButton.getAccessibleContext().setAccessibleName("OK button");
	okButton.setMnemonic('o');
	okButton.setActionCommand("OK");
	okButton.addActionListener(this);
	// Enter triggers OK, which prefers typed text over the selection.
	getRootPane().setDefaultButton(okButton);

	JPanel buttonPanel = new JPanel();
	buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
	buttonPanel.add(Box.createHorizontalGlue());
	buttonPanel.add(okButton);
	buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
	buttonPanel.add(cancelButton);
	buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

	Container contentPane = getContentPane();
	contentPane.add(mainPanel, BorderLayout.CENTER);
	contentPane.add(buttonPanel, BorderLayout.PAGE_END);

	pack();
	setLocationRelativeTo(locationComp);
    }

    /**
     * Modal method that shows the dialog and returns the chosen value.
     *
     * @return The path typed into the text field if it is not empty, else the value
     *	       selected in the list; null if the user cancelled, closed the box or chose nothing
     */
    public static String showDialog(Component frameComp, Component locationComp, String labelText, String title, String manualEntryLabel, String[] values, String initialValue) {
	Frame frame = JOptionPane.getFrameForComponent(frameComp);
	JListDialog dialog = new JListDialog(frame, locationComp, labelText, title, manualEntryLabel, values, initialValue);
	dialog.getAccessibleContext().setAccessibleName(title);
	dialog.getAccessibleContext().setAccessibleDescription(labelText);
	dialog.setVisible(true);	// This is a modal dialog, so will wait here
	// Read after the modal call returns and before dispose.
	String result = dialog.value;
	dialog.dispose();
	return result;
    }

    /**
     * Handler for the cancel and OK buttons
     */
    @Override
    public void actionPerformed(ActionEvent e) {
	if (e.getActionCommand().equals("OK")) {
	    // Typed text overrides the list selection; text of only blanks counts as empty after trim
	    // and falls back to the list.
	    String typed = manualField.getText().trim();
	    if (typed.length() > 0) {
		value = typed;
	    } else {
		// This is null when nothing is selected or the list is empty (a null values array gives an
		// empty list).
		value = list.getSelectedValue();
	    }
	} else {
	    value = null;
	}
	setVisible(false);
    }
}
