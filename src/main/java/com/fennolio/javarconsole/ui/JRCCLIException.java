/*
 * Checked exception that carries an integer return value with its message, which can be changed
 * after construction.
 */
package com.fennolio.javarconsole.ui;

public class JRCCLIException extends Exception
{
	
	private int ret_val;
	
	public JRCCLIException() {}
	
	public JRCCLIException(int val,String msg)
	{
		super(msg);
		ret_val = val;
	}

	public void setReturnVal(int val)
	{
		ret_val = val;
	}
	
	public int getReturnVal()
	{
		return ret_val;
	}
}
