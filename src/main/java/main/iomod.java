/*
 * What a window works with: the environment and its database.
 */
package main;

public class iomod {
	public entorno env=null;

	public iomod(entorno e)
	{
		this.env=e;
	}

	public iors getIODB()
	{
		return env.getIODB(useWeb());
	}

	public boolean useWeb()
	{
		return false;
	}
}
