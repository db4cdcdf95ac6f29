/*
 * cosu2 for a window's iomod.
 */
package main;

public class cosu extends cosu2 {

	public cosu(iomod m)
	{
		super(m.env,m.useWeb());
	}
}
