/*
 * Serializable reply to a storage redirection request, holding either an exception or the list of
 * active redirections.
 */
package com.fennolio.javarconsole.ui;

import java.io.Serializable;
import java.util.ArrayList;

public class StorageRedirResponse implements Serializable {
	private JRCCLIException exception;
	private ArrayList<String> activeRedir;
	
	public StorageRedirResponse() {
		//blank constructor 
	}
	
	public StorageRedirResponse(JRCCLIException exe) {
		this.exception = exe;
	}
	
	public void setException(JRCCLIException exe) {
		exception = exe;
	}
	
	public JRCCLIException getException() {
		return exception;
	}
	
	/**
	 * A null list leaves any earlier list in place.
	 */
	public void setRedirList(String[] list) {
		if (list != null) {
			activeRedir = new ArrayList<String>(list.length);
			for (String redir : list) {
				activeRedir.add(redir);
			}
		}
	}
	
	/**
	 * Returns null if no list was ever set, otherwise a new array built from the stored list.
	 */
	public String[] getRedirList() {
		String list[] = null;
		if (activeRedir != null) {
			list = new String[activeRedir.size()];
			list = activeRedir.toArray(list);
		}
		return list;
	}
}
