package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.VideoEngineConfigs;
import com.fennolio.redirection.VideoRedir;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * <p>
 * Plain dialog showing the video engine configuration of an AST2000 video session.
 * It only displays the configuration received from the card.
 * </p>
 * 
 */
public class AST2000VideoEngineConfigsDlg
{
	private VideoRedir videoSession = null;	// video session the configs belong to

	private VideoEngineConfigs videoConfigs = null;	// last configs received

	private JDialog configsDialog = null;	// non-modal dialog showing the configs

	private JTextArea configsText = null;	// holds the configs text

//This method initializes the AST2000VideoEngineConfigsDlg
	public AST2000VideoEngineConfigsDlg(VideoRedir videoSession)
	{
		this.videoSession = videoSession;
	}

	private JDialog getConfigsDialog()
	{
		if (configsDialog == null)
		{
			configsText = new JTextArea();
			configsText.setName("ConfigsText");
			configsText.setEditable(false);
			JScrollPane scroller = new JScrollPane(configsText);
			scroller.setPreferredSize(new Dimension(360, 240));

			configsDialog = new JDialog();
			configsDialog.setName("VideoEngineConfigsDialog");
			configsDialog.setTitle("Video Engine Configuration");
			configsDialog.setModal(false);
			// Closing only hides the dialog, so the next configs reuse it and show it again.
			configsDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			configsDialog.getContentPane().add(scroller, BorderLayout.CENTER);
			configsDialog.pack();
			configsDialog.setLocationRelativeTo(null);
		}

		return configsDialog;
	}

	/**
	 * Shows the given video engine configuration.
	 * @param configs The video engine configuration; null is ignored.
	 */
	public void setVideoConfigs(VideoEngineConfigs configs)
	{
		// Stored even when null, but the dialog keeps showing the last text.
		videoConfigs = configs;
		if (configs == null)
			return;
		// Converted now, so the Swing thread shows the configs as they were at this call.
		final String text = configs.toString();
		// called from the event dispatcher thread, so update the dialog on the Swing thread
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Must come first, since it creates configsText on first use.
				JDialog dialog = getConfigsDialog();
				configsText.setText(text);
				// Scrolls back to the top after the text is replaced.
				configsText.setCaretPosition(0);
				dialog.setVisible(true);
			}
		});
	}
}
